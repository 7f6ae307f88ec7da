/*
 * Holds the registration of one subject template: public descriptive fields with accessors, an
 * identity made of domainId plus subjectTemplateId, and a two-key map of the template's
 * activities. Lookups of the parent template go through a ResContainer supplied by initEnv, so
 * initEnv must be called before getParentSubject can resolve a non-empty parent.
 * getOrderedActivities turns the activity map into a list sorted by each activity's display
 * serial. equals and hashCode compare the same twelve descriptive fields, while getPkHashCode uses
 * only the two identity fields.
 */
package com.dormelio.kernel.po;

import com.dormelio.kernel.AbstractTemplateView;
import com.dormelio.kernel.ResContainer;
import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfSubjectTemplateReg extends AbstractTemplateView implements I_WfPojo,I_DupKey<String,String>{
	
	/**
	 * Defaults to 1 when the no-argument constructor is used and nothing sets it afterwards.
	 */
	public int domainId = 1;
	public String subjectTemplateId;
	public String namePrefix;
	public String subjectTemplateName;
	public String xpath;
	public String  parent;
	public boolean abstractFlag;
	public int dispSerial;
	public boolean editable;
	public String tempIconPath;
	public String subjectImplementClass;
	public String designPlugin; 
	public String designDrawInfo;
	public String enabledOptionalProps;
	public String runtimeLogClass;
	public String propAuditClass;
	public Timestamp modiTime;
	public String note;
	public String msgOnRename;
	
	/**
	 * Created by the no-argument constructor; if that creation throws, the error is only logged
	 * and this field stays null.
	 */
	public DupKeyMap<String,String,WfActRegRt> activities;
	
	public WfSubjectTemplateReg(){
		try {
			activities = new DupKeyMap<String,String,WfActRegRt>(LinkedHashMap.class);
		} catch (Exception e) {
			log.error(Toolfunc.getCallLocation(e.getStackTrace())+":"+e.getMessage(),e);
		}
	}
	
	/**
	 * Chains to the no-argument constructor first so the activity map exists before the identity
	 * fields are set.
	 */
	public WfSubjectTemplateReg(int domainId,String subjectTemplateId){
		this();
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
	}
	
	/**
	 * Marked transient, so Java serialization leaves it out and a deserialized instance has it
	 * null until initEnv runs again.
	 */
	transient public ResContainer templateContainer = null;
	
	/**
	 * The assert checks only when assertions are enabled with -ea; without them a null container
	 * is stored as given.
	 */
	public void initEnv(ResContainer templateContainer){
		assert templateContainer != null;
		this.templateContainer = templateContainer;
		
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}



	public String getSubjectTemplateId() {
		return subjectTemplateId;
	}



	public void setSubjectTemplateId(String subjectTemplateId) {
		this.subjectTemplateId = subjectTemplateId;
	}



	public String getNamePrefix() {
		return namePrefix;
	}



	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}



	public String getSubjectTemplateName() {
		return subjectTemplateName;
	}



	public void setSubjectTemplateName(String subjectTemplateName) {
		this.subjectTemplateName = subjectTemplateName;
	}



	public String getXpath() {
		return xpath;
	}



	public void setXpath(String xpath) {
		this.xpath = xpath;
	}



	public String getParent() {
		return parent;
	}


	public void setParent(String parent) {
		this.parent = parent;
	}

	
	public boolean isAbstractFlag() {
		return abstractFlag;
	}



	public void setAbstractFlag(boolean abstractFlag) {
		this.abstractFlag = abstractFlag;
	}



	public int getDispSerial() {
		return dispSerial;
	}



	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}



	public boolean isEditable() {
		return editable;
	}



	public void setEditable(boolean editable) {
		this.editable = editable;
	}



	public String getTempIconPath() {
		return tempIconPath;
	}



	public void setTempIconPath(String tempIconPath) {
		this.tempIconPath = tempIconPath;
	}


	public Timestamp getModiTime() {
		return modiTime;
	}


	public void setModiTime(Timestamp modiTime) {
		this.modiTime = modiTime;
	}


	public String getNote() {
		return note;
	}


	public void setNote(String note) {
		this.note = note;
	}


	
	/**
	 * Uses the same twelve fields as equals, so equal objects hash alike. The
	 * implementation-class, design, audit, rename-message fields and activities play no part in
	 * either method.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hb = new HashCodeBuilder();
		return hb.append(this.domainId).append(this.subjectTemplateId).append(this.namePrefix)
						.append(this.subjectTemplateName).append(this.xpath).append(this.parent)
						.append(this.abstractFlag).append(this.dispSerial)
						.append(this.editable).append(this.tempIconPath)
						.append(this.modiTime).append(this.note)
						.toHashCode();
	}


	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so null returns false without a cast; subclass instances
		// are accepted.
		if (!(other instanceof WfSubjectTemplateReg))
			return false;
		WfSubjectTemplateReg castOther = (WfSubjectTemplateReg) other;
		EqualsBuilder eb = new EqualsBuilder();
		return 
		eb.append(this.domainId,castOther.domainId).append(subjectTemplateId,castOther.subjectTemplateId)
		        .append(namePrefix, castOther.namePrefix).append(subjectTemplateName,castOther.subjectTemplateName)
		        .append(xpath, castOther.xpath).append(parent, castOther.parent)
		        .append(abstractFlag, castOther.abstractFlag).append(dispSerial, castOther.dispSerial)
		        .append(editable, castOther.editable).append(tempIconPath, castOther.tempIconPath)
		        .append(modiTime, castOther.modiTime).append(note, castOther.note)
		        .isEquals();
		
	}



	@Override
	public String toString() {
		ToStringBuilder sb = new ToStringBuilder(this);
		return sb.append("domainId",this.getDomainId()).append("subjectTemplateId",this.getSubjectTemplateId())
							.append("namePrefix", this.getNamePrefix()).append("subjectTemplateName",this.getSubjectTemplateName())
							.append("xpath", this.getXpath()).append("parent", this.getParent())
							.append("abstractFlag", this.isAbstractFlag()).append("dispSerial", this.getDispSerial())
							.append("editable", this.isEditable()).append("tempIconPath", this.getTempIconPath())
							.append("modiTime",this.getModiTime()).append("note", this.getNote())
							.toString();
	}

	/**
	 * Hashes only the key fields domainId and subjectTemplateId, in the same order as the static
	 * overload, so both give the same value for the same pair.
	 */
	@Override
	public int getPkHashCode() {
		HashCodeBuilder hb = new HashCodeBuilder();
		return hb.append(this.domainId).append(subjectTemplateId).toHashCode();
	}

	/**
	 * Lets callers compute the key hash from the two identity values without building an instance.
	 */
	public static int getPkHashCode(int domainId,String subjectTemplateId){
		HashCodeBuilder hb = new HashCodeBuilder();
		return hb.append(domainId).append(subjectTemplateId).toHashCode();		
	}
	
	/**
	 * Returns 0 for every criteria value.
	 */
	@Override
	public int getPkHashCode(String criteria){
		return 0;
	}
	
	public Icon getBestIcon(){
		// Falls back to the DefaultSubject.gif subject icon when the template's own icon path
		// yields no icon.
		Icon icon = Wftool.getIcon(this.tempIconPath,Const.WfIconType.Subject);
		if (icon == null)
			icon = Wftool.getIcon("DefaultSubject.gif",Const.WfIconType.Subject);
		return icon;
	}
	
	/**
	 * Template ids that isStaticFlag treats as built-in.
	 */
	final static String[] staticSubjects = {"sys","manual","timer"};
	
	/**
	 * The match is exact and case-sensitive; a null subjectTemplateId gives false because
	 * String.equals(null) is false.
	 */
	public boolean isStaticFlag(){
		for(String s:staticSubjects)
			if(s.equals(this.subjectTemplateId))return true;
		return false;
	}


	@Override
	public String overview(){
		StringBuffer s = new StringBuffer();
		s.append(Wftool.overviewObjectFields(this,"*","    ","; ",false,null));
		// finalPropertyViews is inherited from AbstractTemplateView and is printed after the field
		// dump.
		s.append("finalPropertyViewList = " + finalPropertyViews.values().toString() + "\n");

		return s.toString();
	}
	
	@Override
	public String getKey(){return subjectTemplateId;}

	@Override
	protected AbstractTemplateView getParentTemplate() {
		return this.getParentSubject();
	}
	
	/**
	 * A null or empty parent id means the template has no parent; any other id is resolved through
	 * templateContainer, which is null until initEnv has been called.
	 */
	public WfSubjectTemplateReg getParentSubject(){
		if(parent==null)return null;
		if(parent.length()==0) return null;
		return this.templateContainer.getSubjectTemplateByID(parent);
	}

	/**
	 * getK1 and getK2 supply the two keys of I_DupKey: the template id and the template name.
	 */
	@Override
	public String getK1() {
		return this.subjectTemplateId;
	}

	@Override
	public String getK2() {
		return this.subjectTemplateName;
	}

	public String getSubjectImplementClass() {
		return subjectImplementClass;
	}

	public void setSubjectImplementClass(String subjectImplementClass) {
		this.subjectImplementClass = subjectImplementClass;
	}

	public String getDesignPlugin() {
		return designPlugin;
	}

	public void setDesignPlugin(String designPlugin) {
		this.designPlugin = designPlugin;
	}

	public String getDesignDrawInfo() {
		return designDrawInfo;
	}

	public void setDesignDrawInfo(String designDrawInfo) {
		this.designDrawInfo = designDrawInfo;
	}

	public String getEnabledOptionalProps() {
		return enabledOptionalProps;
	}

	public void setEnabledOptionalProps(String enabledOptionalProps) {
		this.enabledOptionalProps = enabledOptionalProps;
	}

	public String getRuntimeLogClass() {
		return runtimeLogClass;
	}

	public void setRuntimeLogClass(String runtimeLogClass) {
		this.runtimeLogClass = runtimeLogClass;
	}

	public String getPropAuditClass() {
		return propAuditClass;
	}

	public void setPropAuditClass(String propAuditClass) {
		this.propAuditClass = propAuditClass;
	}

	public String getMsgOnRename() {
		return msgOnRename;
	}

	public void setMsgOnRename(String msgOnRename) {
		this.msgOnRename = msgOnRename;
	}
	
	public List<WfActRegRt> getOrderedActivities(){
		// ordered by display serial, ties kept in insertion order
		Map<Long,WfActRegRt> m = new TreeMap<Long,WfActRegRt>();
		int ptr = 1; 
		for(WfActRegRt a:this.activities.values()){
			// The display serial goes in the upper 32 bits and the position counter in the lower
			// bits, so the TreeMap orders by serial first and then by position. Because the
			// position is never repeated, no key is overwritten. Example: serial 2 at position 1
			// gives 8589934593, while serial 1 at position 3 gives 4294967299 and sorts first.
			long key = (((long)a.actReg.getDispSerial())<<32) + ptr ;
			m.put(key, a);
			ptr++;
		}
		return new ArrayList<WfActRegRt>(m.values());
	}
}
