/*
 * Holds one node's month-level scheduling settings, identified by the triple flowId, saveSerial
 * and nodeId, with domainId carried alongside. Values arrive through either constructor or the
 * setters and are read back through the getters; no method here validates or relates them to one
 * another. equals and hashCode cover the key triple plus all eight settings, while the I_WfPojo
 * methods hash only the key triple, so two records for the same node share a getPkHashCode value
 * even when their settings differ. getPkHashCode(String) and getStaticPkHashCode let a caller
 * compute that key hash from a criteria string or from raw ints without building an instance.
 */
package com.dormelio.pub.sch;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ShMonthAttr implements I_WfPojo
  {
    /**
     * Together with saveSerial and nodeId this forms the key hashed by getPkHashCode; the three
     * are also the first fields compared in equals.
     */
    protected int flowId;
    protected int saveSerial;
    protected int nodeId;
    protected boolean monthControlEnable;
    protected String monthEnableString;
    protected boolean monthDateEnable;
    protected String monthDateControlMode;
    protected boolean runAtDayEnable;
    protected String runAtDayInMonth;
    protected String runAtWeekIdx; 
    protected String runAtWeekDateName;
    /**
     * Set by both constructors and its setter, but not part of equals, hashCode, toString or
     * either key hash, so two instances differing only here compare equal.
     */
    protected int domainId;
    
    /**
     * Leaves every int at 0, every boolean false and every String null; callers then fill fields
     * through the setters.
     */
    public ShMonthAttr()
      {
      }
    
    /**
     * Sets only the four ids; every setting keeps its default of false or null, and equals and
     * hashCode compare those defaults like any other value.
     */
    public ShMonthAttr(int domainId,int flowId,int saveSerial,int nodeId)
      {
      this.domainId=domainId;
      this.flowId=flowId;
      this.saveSerial=saveSerial;
      this.nodeId=nodeId;
      }
    
    /**
     * Assigns every field as given, storing the String arguments by reference.
     */
    public ShMonthAttr
      (
      int domainId,
      int flowId,
      int saveSerial,
      int nodeId,
      boolean monthControlEnable,
      String monthEnableString,
      boolean monthDateEnable,
      String monthDateControlMode,
      boolean runAtDayEnable,
      String runAtDayInMonth,
      String runAtWeekIdx,
      String runAtWeekDateName
      )
      {
      this.domainId=domainId;
      this.flowId=flowId;
      this.saveSerial=saveSerial;
      this.nodeId=nodeId;
      this.monthControlEnable=monthControlEnable;
      this.monthEnableString=monthEnableString;
      this.monthDateEnable=monthDateEnable;
      this.monthDateControlMode=monthDateControlMode;
      this.runAtDayEnable=runAtDayEnable;
      this.runAtDayInMonth=runAtDayInMonth;
      this.runAtWeekIdx=runAtWeekIdx; 
      this.runAtWeekDateName=runAtWeekDateName;
      }

    /**
     * @return the flowId
     */
    public int getFlowId()
      {
      return flowId;
      }

    /**
     * @param flowId the flowId to set
     */
    public void setFlowId(int flowId)
      {
      // Changing any of the three key fields changes both hashCode and getPkHashCode, so an
      // instance held in a hash-based collection has to be removed before the change and
      // reinserted after it.
      this.flowId = flowId;
      }

    /**
     * @return the saveSerial
     */
    public int getSaveSerial()
      {
      return saveSerial;
      }

    /**
     * @param saveSerial the saveSerial to set
     */
    public void setSaveSerial(int saveSerial)
      {
      this.saveSerial = saveSerial;
      }

    /**
     * @return the nodeId
     */
    public int getNodeId()
      {
      return nodeId;
      }

    /**
     * @param nodeId the nodeId to set
     */
    public void setNodeId(int nodeId)
      {
      this.nodeId = nodeId;
      }

    /**
     * @return the monthControlEnable
     */
    public boolean isMonthControlEnable()
      {
      return this.monthControlEnable;
      }

    /**
     * @param monthControlEnable the monthControlEnable to set
     */
    public void setMonthControlEnable(boolean monthControlEnable)
      {
      this.monthControlEnable = monthControlEnable;
      }

    /**
     * @return the monthEnableString
     */
    public String getMonthEnableString()
      {
      return monthEnableString;
      }

    /**
     * @param monthEnableString the monthEnableString to set
     */
    public void setMonthEnableString(String monthEnableString)
      {
      this.monthEnableString = monthEnableString;
      }

    /**
     * @return the monthDateEnable
     */
    public boolean isMonthDateEnable()
      {
      return this.monthDateEnable;
      }

    /**
     * @param monthDateEnable the monthDateEnable to set
     */
    public void setMonthDateEnable(boolean monthDateEnable)
      {
      this.monthDateEnable = monthDateEnable;
      }

    /**
     * @return the monthDateControlMode
     */
    public String getMonthDateControlMode()
      {
      return monthDateControlMode;
      }

    /**
     * @param monthDateControlMode the monthDateControlMode to set
     */
    public void setMonthDateControlMode(String monthDateControlMode)
      {
      this.monthDateControlMode = monthDateControlMode;
      }

    /**
     * @return the runAtDayEnable
     */
    public boolean isRunAtDayEnable()
      {
      return this.runAtDayEnable;
      }

    /**
     * @param runAtDayEnable the runAtDayEnable to set
     */
    public void setRunAtDayEnable(boolean runAtDayEnable)
      {
      this.runAtDayEnable = runAtDayEnable;
      }

    /**
     * @return the runAtDayInMonth
     */
    public String getRunAtDayInMonth()
      {
      return runAtDayInMonth;
      }

    /**
     * @param runAtDayInMonth the runAtDayInMonth to set
     */
    public void setRunAtDayInMonth(String runAtDayInMonth)
      {
      this.runAtDayInMonth = runAtDayInMonth;
      }

    /**
     * @return the runAtWeekIdx
     */
    public String getRunAtWeekIdx()
      {
      return runAtWeekIdx;
      }

    /**
     * @param runAtWeekIdx the runAtWeekIdx to set
     */
    public void setRunAtWeekIdx(String runAtWeekIdx)
      {
      this.runAtWeekIdx = runAtWeekIdx;
      }

    /**
     * @return the runAtWeekDateName
     */
    public String getRunAtWeekDateName()
      {
      return runAtWeekDateName;
      }

    /**
     * @return the domainId
     */
    public int getDomainId()
      {
      return domainId;
      }

    /**
     * @param runAtWeekDateName the runAtWeekDateName to set
     */
    public void setRunAtWeekDateName(String runAtWeekDateName)
      {
      this.runAtWeekDateName = runAtWeekDateName;
      }

    /**
     * @param domainId the domainId to set
     */
    public void setDomainId(int domainId)
      {
      this.domainId = domainId;
      }
    
    /**
     * Appends the same eleven fields in the same order as equals, which keeps hashCode consistent
     * with it; HashCodeBuilder accepts null Strings, so an instance from the key-only constructor
     * hashes without error.
     */
    @Override
    public int hashCode()
      {
      return new HashCodeBuilder().append(flowId)
                                  .append(saveSerial)
                                  .append(nodeId)
                                  .append(this.monthControlEnable)
                                  .append(this.monthEnableString) 
                                  .append(this.monthDateEnable)
                                  .append(this.monthDateControlMode)
                                  .append(this.runAtDayEnable)
                                  .append(this.runAtDayInMonth)
                                  .append(this.runAtWeekIdx) 
                                  .append(this.runAtWeekDateName)
                                  .toHashCode();
      }

    @Override
    public boolean equals(Object other)
      {
      // Also returns false for null, since instanceof is false for null; an instance of a subclass
      // can still compare equal field by field.
      if (!(other instanceof ShMonthAttr))
        {
        return false;
        }
      ShMonthAttr castOther=(ShMonthAttr) other;
      // EqualsBuilder compares ints and booleans by value and Strings with equals, treating two
      // nulls as equal and a null against a non-null as unequal.
      return new EqualsBuilder().append(flowId,castOther.flowId)
                                .append(saveSerial,castOther.saveSerial)
                                .append(nodeId,castOther.nodeId)
                                .append(this.monthControlEnable,castOther.monthControlEnable) 
                                .append(this.monthEnableString,castOther.monthEnableString)
                                .append(this.monthDateEnable,castOther.monthDateEnable)
                                .append(this.monthDateControlMode,castOther.monthDateControlMode)
                                .append(this.runAtDayEnable,castOther.runAtDayEnable)
                                .append(this.runAtDayInMonth,castOther.runAtDayInMonth)
                                .append(this.runAtWeekIdx,castOther.runAtWeekIdx) 
                                .append(this.runAtWeekDateName,castOther.runAtWeekDateName)
                                .isEquals();
      }

    @Override
    public String toString()   
      {
      // Reads through the getters, so a subclass overriding them changes the output; domainId is
      // not printed.
      return new ToStringBuilder(this).append("flowId",getFlowId())
                                      .append("saveSerial",getSaveSerial())
                                      .append("nodeId",getNodeId())
                                      .append("monthControlEnable",isMonthControlEnable())
                                      .append("monthEnableString",getMonthEnableString())
                                      .append("monthDateEnable",isMonthDateEnable())
                                      .append("monthDateControlMode",getMonthDateControlMode())
                                      .append("runAtDayEnable",isRunAtDayEnable())
                                      .append("runAtDayInMonth",getRunAtDayInMonth())
                                      .append("runAtWeekIdx",getRunAtWeekIdx())
                                      .append("runAtWeekDateName",getRunAtWeekDateName())
                                      .toString();
      }


    /**
     * Appends the key fields in the same order as getStaticPkHashCode, so an instance and a
     * criteria string naming the same key produce the same number.
     */
    @Override
    public int getPkHashCode()
      {
      return new HashCodeBuilder().append(this.flowId)
                                  .append(this.saveSerial)
                                  .append(this.nodeId)
                                  .toHashCode();
      }
    
    @Override
    public int getPkHashCode(String criteria)
      {
      // Only the entries named flowId, saveSerial and nodeId are read from the parsed map; any
      // other entries in the criteria are ignored.
      Map<String,String> criteriaMap=Stringtool.getCriteriaMapFromString(criteria);
      // Each name is looked up on its own, and an absent name gives null from Map.get, which is
      // passed to Numtool.parseInt together with 0.
      int flowId=Numtool.parseInt(criteriaMap.get("flowId"),0);
      int saveSerial=Numtool.parseInt(criteriaMap.get("saveSerial"),0);
      int nodeId=Numtool.parseInt(criteriaMap.get("nodeId"),0);
      // This overload ignores the instance's own fields entirely; its result equals
      // getPkHashCode() of any instance whose key fields hold the three parsed values.
      return getStaticPkHashCode(flowId,saveSerial,nodeId); 
      }
    
    /**
     * With HashCodeBuilder's default start of 17 and multiplier of 37 the result is
     * ((17*37+flowId)*37+saveSerial)*37+nodeId; for the key 1, 2, 3 that runs 630, then 23312,
     * then 862547. Appending in any other order would break agreement with getPkHashCode().
     */
    public static int getStaticPkHashCode(int flowId,int saveSerial,int nodeId)
       {
       return new HashCodeBuilder().append(flowId)
                                   .append(saveSerial)
                                   .append(nodeId)
                                   .toHashCode();
       }
  }
