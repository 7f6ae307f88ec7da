/*
 * Holds one notification template record: domain id, template id, name, content text and help
 * text. Equality and hashCode use all five fields, while the primary-key hash uses only domainId
 * and templateId. The instance getPkHashCode() and getStaticPkHashCode() append those two values
 * in the same order, so a record and a criteria string naming the same key give the same number.
 * NotifyManager loads these records with an HQL query and copies their template id, name, content
 * and help text into NotifyTemplate objects; domainId is not carried over.
 */
package com.dormelio.agent.magent.notify;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class MaNotifyTemplateReg implements I_WfPojo {

	 protected int domainId;

	 protected String templateId;

	 protected String templateName;

	 protected String content;

	 protected String helpInfo;
     
     /**
      * Hibernate builds query results through a no-argument constructor, so this one must stay;
      * all fields keep their defaults (0 and null).
      */
     public MaNotifyTemplateReg() {
     }
     
	/**
	 * Key-only constructor: sets just the two primary-key parts, which is enough for
	 * getPkHashCode(); name, content and help text stay null.
	 */
	public MaNotifyTemplateReg(int domainId,
	 String templateId) {
		this.domainId = domainId;
		this.templateId = templateId;
	}

    public MaNotifyTemplateReg(int domainId,
        String templateId,
        String templateName,
        String content,
        String helpInfo) {
		this.domainId = domainId;
		this.templateId = templateId;
		this.templateName = templateName;
		this.content = content;
		this.helpInfo = helpInfo;
	}

	public int getDomainId() { 
		return this.domainId; 
	}  
	 public void setDomainId( int domainId) { 
		this.domainId = domainId; 
	} 

	public String getTemplateId() { 
		return this.templateId; 
	}  
	 public void setTemplateId( String templateId) { 
		this.templateId = templateId; 
	} 

	public String getTemplateName() { 
		return this.templateName; 
	}  
	 public void setTemplateName( String templateName) { 
		this.templateName = templateName; 
	} 

	public String getContent() { 
		return this.content; 
	}  
	 public void setContent( String content) { 
		this.content = content; 
	} 

	public String getHelpInfo() { 
		return this.helpInfo; 
	}  
	 public void setHelpInfo( String helpInfo) { 
		this.helpInfo = helpInfo; 
	} 


	/**
	 * All five fields feed the hash, matching equals(), so changing content or name on an instance
	 * already stored in a hashed collection leaves it under a stale hash.
	 */
	public int hashCode() {
		return new HashCodeBuilder()
			.append(domainId)
			.append(templateId)
			.append(templateName)
			.append(content)
			.append(helpInfo)
			.toHashCode();
	}
	public boolean equals(Object other) {
		// The instanceof test also rejects null, so equals(null) returns false without a cast.
		if ( !(other instanceof MaNotifyTemplateReg) ) return false;
		MaNotifyTemplateReg castOther = (MaNotifyTemplateReg) other;
		return new EqualsBuilder()
			.append(domainId, castOther.domainId)
			.append(templateId, castOther.templateId)
			.append(templateName, castOther.templateName)
			.append(content, castOther.content)
			.append(helpInfo, castOther.helpInfo)
			.isEquals();
	}

	public String toString() {
		return new ToStringBuilder(this)
                .append("domainId", getDomainId())
                .append("templateId", getTemplateId())
                .append("templateName", getTemplateName())
                .append("content", getContent())
                .append("helpInfo", getHelpInfo())
                .toString();
    }

	// === 对 WfPOJO 接口实现方法
	
	/** 取实例主键HASH值 */
	public int getPkHashCode() {
		// Only the key fields are used here, so two records that differ only in name, content or
		// help text share this value.
		return new HashCodeBuilder()
			.append(domainId)
			.append(templateId)
			.toHashCode();
	} 
	
	/** 取实例主键HASH值,(作为工具，本方法不应被本类自己调用) */
	public int getPkHashCode(String criteria) {
	    // Parses the criteria string into a map and reads domainId through Numtool.parseInt with 0
	    // as the second argument. A missing templateId key yields null, which HashCodeBuilder
	    // accepts. This instance's own fields play no part.
	    Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
	    int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
	    String templateId = criteriaMap.get("templateId");
		return getStaticPkHashCode(domainId, templateId);
	} 
	
	/** 取主键HASH值,(作为工具，本方法不应被本类自己调用) */
	public static int getStaticPkHashCode(int domainId, String templateId) {
		// Appends the same values in the same order as getPkHashCode(), so equal keys give equal
		// hashes; swapping the two appends would change every value.
		return new HashCodeBuilder()
			.append(domainId)
			.append(templateId)
			.toHashCode();
	} 


}
