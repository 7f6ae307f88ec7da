/*
 * Stores one Hibernate-mapped row (described by XDoclet tags) that holds one selectable value for
 * a variable in a domain, subject template and activity, together with its text and a display
 * serial. The id tags make five fields the assigned composite key: domainId, subjectTemplateId,
 * activityId, varName and value. This lets one variable hold many rows, one for each value.
 * hashCode and equals cover all seven fields, while the three key-hash methods hash only the five
 * key fields in one fixed order.
 */
package com.dormelio.kernel.templ;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * @hibernate.class table="wf_prop_val_enums_on_combox"
 *                  dynamic-update="true"
 */
public class WfPropValEnumsOnCombox implements I_WfPojo{

	/**
	 * The first five fields form the key, and value is part of it; text and dispSerial are plain
	 * columns.
	 */
	protected int domainId;
	protected String subjectTemplateId;
	protected String activityId;
	protected String varName;
	protected String value;
	protected String text;
	protected int dispSerial;


	/**
	 * Hibernate uses this constructor to create the object before it fills the fields through the
	 * setters.
	 */
	public WfPropValEnumsOnCombox() {
	}
	
	/**
	 * Key-only constructor; text stays null and dispSerial stays 0.
	 */
	public WfPropValEnumsOnCombox(
        
	        int domainId, String subjectTemplateId, String activityId, String varName, String value
	) {
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.varName = varName;
		this.value = value;
	}
	/**
	 * Sets every field in declaration order; dispSerial is stored as given and is not checked.
	 */
	public WfPropValEnumsOnCombox(
        
	        int domainId, String subjectTemplateId, String activityId, String varName, String value, String text, int dispSerial
	) {
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.varName = varName;
		this.value = value;
		this.text = text;
		this.dispSerial = dispSerial;
	}

	/**
      * @hibernate.id generator-class="assigned"
      * @hibernate.column name="domain_id" not-null="true" index="wf_prop_val_en_com_var" column-comment="" column-when-validate=""
      */
    public int getDomainId() {
        return this.domainId;
    }

	public void setDomainId(int domainId) {
        this.domainId = domainId;
    }



	/**
      * @hibernate.id generator-class="assigned"
      * @hibernate.column name="subject_template_id" not-null="true" length="8" index="wf_prop_val_en_com_var" column-comment="主题模板" column-when-validate=""
      */
    public String getSubjectTemplateId() {
        return this.subjectTemplateId;
    }

	public void setSubjectTemplateId(String subjectTemplateId) {
        this.subjectTemplateId = subjectTemplateId;
    }



	/**
      * @hibernate.id generator-class="assigned"
      * @hibernate.column name="activity_id" not-null="true" length="20" index="wf_prop_val_en_com_var" column-comment="" column-when-validate=""
      */
    public String getActivityId() {
        return this.activityId;
    }

	public void setActivityId(String activityId) {
        this.activityId = activityId;
    }



	/**
      * @hibernate.id generator-class="assigned"
      * @hibernate.column name="var_name" not-null="true" length="30" index="wf_prop_val_en_com_var" column-comment="属性名" column-when-validate=""
      */
    public String getVarName() {
        return this.varName;
    }

	public void setVarName(String varName) {
        this.varName = varName;
    }



	/**
      * @hibernate.id generator-class="assigned"
      * @hibernate.column name="value" not-null="true" length="30" column-comment="下拉枚举值" column-when-validate=""
      */
    public String getValue() {
        return this.value;
    }

	public void setValue(String value) {
        this.value = value;
    }



	/**
      * @hibernate.property
      * @hibernate.column name="text" length="30" column-comment="" column-when-validate=""
      */
    public String getText() {
        return this.text;
    }

	public void setText(String text) {
        this.text = text;
    }



	/**
      * @hibernate.property
      * @hibernate.column name="disp_serial" column-comment="下拉项序号" column-when-validate=""
      */
    public int getDispSerial() {
        return this.dispSerial;
    }

	public void setDispSerial(int dispSerial) {
        this.dispSerial = dispSerial;
    }



    /**
     * Because text and dispSerial are part of the hash, mutating them changes the result; an
     * instance must not be mutated while it sits in a hashed collection.
     */
    public int hashCode() {
        return new HashCodeBuilder()
        
            .append(domainId)
        
            .append(subjectTemplateId)
        
            .append(activityId)
        
            .append(varName)
        
            .append(value)
        
            .append(text)
        
            .append(dispSerial)
            .toHashCode();
    }

    /**
     * null and unrelated types fail instanceof and return false; a subclass instance passes the
     * test and is compared field by field.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof WfPropValEnumsOnCombox) ) return false;
        WfPropValEnumsOnCombox castOther = (WfPropValEnumsOnCombox) other;
        return new EqualsBuilder()
            
                .append(this.domainId, castOther.domainId)
            
                .append(this.subjectTemplateId, castOther.subjectTemplateId)
            
                .append(this.activityId, castOther.activityId)
            
                .append(this.varName, castOther.varName)
            
                .append(this.value, castOther.value)
            
                .append(this.text, castOther.text)
            
                .append(this.dispSerial, castOther.dispSerial)
            .isEquals();
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("domainId", getDomainId())
            .append("subjectTemplateId", getSubjectTemplateId())
            .append("activityId", getActivityId())
            .append("varName", getVarName())
            .append("value", getValue())
            .append("text", getText())
            .append("dispSerial", getDispSerial())
            .toString();
    }

	/**
	 * Key-only hash; rows that differ only in text or dispSerial share it, even though equals
	 * tells them apart.
	 */
	public int getPkHashCode() {
	        return new HashCodeBuilder().append(domainId).append(subjectTemplateId).append(activityId).append(varName).append(value).toHashCode();
	}

	public int getPkHashCode(String criteria) {
	    // The criteria string is parsed into a name-to-value map keyed by the field names used
	    // below.
	    final Map<String, String> criteriaMap =  Stringtool.getCriteriaMapFromString(criteria);
	    
		// domainId is parsed by Numtool.parseInt with 0 as the second argument; a name missing
		// from the map gives null for the string keys, and HashCodeBuilder hashes a null without
		// failing.
		final int domainId = Numtool.parseInt( criteriaMap.get("domainId"), 0);
		final String subjectTemplateId = criteriaMap.get("subjectTemplateId");
		final String activityId = criteriaMap.get("activityId");
		final String varName = criteriaMap.get("varName");
		final String value = criteriaMap.get("value");

		return getStaticPkHashCode(domainId , subjectTemplateId ,activityId ,varName ,value );
	}

	
	/**
	 * Static, so callers can compute a key hash without creating an instance;
	 * getStaticPkHashCode(d, s, a, v, x) equals new WfPropValEnumsOnCombox(d, s, a, v,
	 * x).getPkHashCode().
	 */
	public static int getStaticPkHashCode(
	    
	        int domainId, String subjectTemplateId, String activityId, String varName, String value
	 ) {		
		return new HashCodeBuilder().append(domainId).append(subjectTemplateId).append(activityId).append(varName).append(value).toHashCode();
	}
}
