/*
 * Stores one Hibernate-mapped row (described by XDoclet tags) holding the value used for a
 * variable's true state, the value used for its false state, and a description, scoped to a
 * domain, subject template and activity. The id tags on four getters make domainId,
 * subjectTemplateId, activityId and varName a composite assigned key. hashCode and equals cover
 * all seven fields. getPkHashCode, getPkHashCode(String) and getStaticPkHashCode hash only the
 * four key fields, in the same order, so a key built from an instance, a criteria string or loose
 * values hashes alike.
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
 * @hibernate.class table="wf_prop_val_enums_on_checkbox"
 *                  dynamic-update="true"
 */
public class WfPropValEnumsOnCheckbox implements I_WfPojo{

	/**
	 * The first four fields are the composite key and are never generated, so the caller must set
	 * them before saving; the last three are plain columns.
	 */
	protected int domainId;
	protected String subjectTemplateId;
	protected String activityId;
	protected String varName;
	protected String trueValue;
	protected String falseValue;
	protected String text;


	/**
	 * Hibernate creates mapped objects through a no-arg constructor, then fills them through the
	 * setters.
	 */
	public WfPropValEnumsOnCheckbox() {
	}

	/**
	 * Key-only constructor; trueValue, falseValue and text stay null until set.
	 */
	public WfPropValEnumsOnCheckbox(
        
	        int domainId, String subjectTemplateId, String activityId, String varName
	) {
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.varName = varName;
	}
	/**
	 * Sets every field, key and non-key, in declaration order.
	 */
	public WfPropValEnumsOnCheckbox(
        
	        int domainId, String subjectTemplateId, String activityId, String varName, String trueValue, String falseValue, String text
	) {
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.varName = varName;
		this.trueValue = trueValue;
		this.falseValue = falseValue;
		this.text = text;
	}

	/**
      * @hibernate.id generator-class="assigned"
      * @hibernate.column name="domain_id" not-null="true" index="wf_prop_val_en_que_var" column-comment="" column-when-validate=""
      */
    public int getDomainId() {
        return this.domainId;
    }

	public void setDomainId(int domainId) {
        this.domainId = domainId;
    }



	/**
      * @hibernate.id generator-class="assigned"
      * @hibernate.column name="subject_template_id" not-null="true" length="8" index="wf_prop_val_en_que_var" column-comment="主题模板" column-when-validate=""
      */
    public String getSubjectTemplateId() {
        return this.subjectTemplateId;
    }

	public void setSubjectTemplateId(String subjectTemplateId) {
        this.subjectTemplateId = subjectTemplateId;
    }



	/**
      * @hibernate.id generator-class="assigned"
      * @hibernate.column name="activity_id" not-null="true" length="20" index="wf_prop_val_en_que_var" column-comment="" column-when-validate=""
      */
    public String getActivityId() {
        return this.activityId;
    }

	public void setActivityId(String activityId) {
        this.activityId = activityId;
    }



	/**
      * @hibernate.id generator-class="assigned"
      * @hibernate.column name="var_name" not-null="true" length="30" index="wf_prop_val_en_que_var" column-comment="属性名" column-when-validate=""
      */
    public String getVarName() {
        return this.varName;
    }

	public void setVarName(String varName) {
        this.varName = varName;
    }



	/**
      * @hibernate.property
      * @hibernate.column name="true_value" length="30" column-comment="真值" column-when-validate=""
      */
    public String getTrueValue() {
        return this.trueValue;
    }

	public void setTrueValue(String trueValue) {
        this.trueValue = trueValue;
    }



	/**
      * @hibernate.property
      * @hibernate.column name="false_value" length="30" column-comment="假值" column-when-validate=""
      */
    public String getFalseValue() {
        return this.falseValue;
    }

	public void setFalseValue(String falseValue) {
        this.falseValue = falseValue;
    }



	/**
      * @hibernate.property
      * @hibernate.column name="text" length="30" column-comment="描述" column-when-validate=""
      */
    public String getText() {
        return this.text;
    }

	public void setText(String text) {
        this.text = text;
    }



    /**
     * The non-key fields are part of the hash, so changing trueValue, falseValue or text changes
     * the result; an instance held in a hashed collection must not be mutated, or lookups will
     * miss it.
     */
    public int hashCode() {
        return new HashCodeBuilder()
        
            .append(domainId)
        
            .append(subjectTemplateId)
        
            .append(activityId)
        
            .append(varName)
        
            .append(trueValue)
        
            .append(falseValue)
        
            .append(text)
            .toHashCode();
    }

    /**
     * instanceof rejects null and other types, and also accepts subclasses; EqualsBuilder compares
     * the strings with equals and treats two nulls as equal.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof WfPropValEnumsOnCheckbox) ) return false;
        WfPropValEnumsOnCheckbox castOther = (WfPropValEnumsOnCheckbox) other;
        return new EqualsBuilder()
            
                .append(this.domainId, castOther.domainId)
            
                .append(this.subjectTemplateId, castOther.subjectTemplateId)
            
                .append(this.activityId, castOther.activityId)
            
                .append(this.varName, castOther.varName)
            
                .append(this.trueValue, castOther.trueValue)
            
                .append(this.falseValue, castOther.falseValue)
            
                .append(this.text, castOther.text)
            .isEquals();
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("domainId", getDomainId())
            .append("subjectTemplateId", getSubjectTemplateId())
            .append("activityId", getActivityId())
            .append("varName", getVarName())
            .append("trueValue", getTrueValue())
            .append("falseValue", getFalseValue())
            .append("text", getText())
            .toString();
    }

	/**
	 * Hashes only the key fields, so two rows with the same key but different values share this
	 * number even though equals says they differ.
	 */
	public int getPkHashCode() {
	        return new HashCodeBuilder().append(domainId).append(subjectTemplateId).append(activityId).append(varName).toHashCode();
	}

	public int getPkHashCode(String criteria) {
	    // The criteria string is turned into a name-to-value map whose entries are looked up by
	    // the key field names.
	    final Map<String, String> criteriaMap =  Stringtool.getCriteriaMapFromString(criteria);
	    
		// domainId is parsed by Numtool.parseInt, with 1 passed as the second argument; the three
		// string keys are taken as they are, and an absent name gives null, which HashCodeBuilder
		// accepts.
		final int domainId = Numtool.parseInt( criteriaMap.get("domainId"), 1);
		final String subjectTemplateId = criteriaMap.get("subjectTemplateId");
		final String activityId = criteriaMap.get("activityId");
		final String varName = criteriaMap.get("varName");
		

		return getStaticPkHashCode(domainId , subjectTemplateId ,activityId ,varName );
	}

	
	/**
	 * Static, so a key hash can be built without an instance; getStaticPkHashCode(d, s, a, v)
	 * gives the same number as new WfPropValEnumsOnCheckbox(d, s, a, v).getPkHashCode().
	 */
	public static int getStaticPkHashCode(
	    
	        int domainId, String subjectTemplateId, String activityId, String varName
	 ) {
		
		return new HashCodeBuilder().append(domainId).append(subjectTemplateId).append(activityId).append(varName).toHashCode();
	}
}
