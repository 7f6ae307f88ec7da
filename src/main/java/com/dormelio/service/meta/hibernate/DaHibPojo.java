/*
 * Holds the settings for one mapped class, identified by the triple domainId, dataId and
 * buildSerial. It also holds three insertion-ordered maps: column-to-variable entries keyed by
 * column name, variable registrations keyed by variable name, and variable-to-variable entries
 * keyed by variable name. Callers fill the maps through the add methods or through the live maps
 * the getters return. getMappedVar resolves a column to its registered variable by going through
 * the first map and then the second, and getPrimaryKeyVars filters the registrations by their
 * primary-key flag. Equality and hashing use only the identifying triple, so two instances with
 * different maps or settings compare equal.
 */
package com.dormelio.service.meta.hibernate;

import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This is a class of metadata of Database wrapped table. 
 * Dapojo is an abbriviation of database wrapped POJO in case of using 
 * Hibernate for POJO.
 * 
 */
public class DaHibPojo implements Serializable 
{
	private static final long serialVersionUID = 20090527L;
	/**
	 * Static, so it is shared by every instance and left out of serialized state; getMappedVar
	 * writes its warnings here.
	 */
	public static Log log = LogFactory.getLog();

	/**
	 * domainId, dataId and buildSerial together form the identity used by equals, hashCode and
	 * toString; the other fields are plain settings copied in by the constructors or setters.
	 */
	private int domainId;
	private String dataId;
	private int buildSerial;
	private String alias;
	private String selectMode;
	private String auth;
	private String queryXml;
	private String keyGenerator;
	private String schemaName;
	private String persister;
	private int batchSize;
	private String whereCondition;
	private boolean plainCompoundKey;
	private boolean enableProxies;
	private boolean mutable;
	private boolean dynamicUpdate;
	private boolean dynamicInsert;
	private boolean selectBeforeUpdate;
	private String classDescription;
	private String extends_Field;
	private String classScope;
	private boolean lifeCycleInterface;
	private boolean validatableInterface;
	private boolean generateEqualsHash;
	private String helpInfo;

	/**
	 * Column-to-variable entries keyed by each entry's column name; LinkedHashMap keeps the order
	 * in which keys were first added, and re-adding an existing key replaces the value without
	 * moving it.
	 */
	private LinkedHashMap<String, DaColVarMapHib> colVarMapHibList = new LinkedHashMap<String, DaColVarMapHib>();
	/**
	 * Variable registrations keyed by variable name, in first-insertion order; getMappedVar and
	 * getPrimaryKeyVars read from here.
	 */
	private LinkedHashMap<String, DaVarRegHib> varsRegHibList = new LinkedHashMap<String, DaVarRegHib>();
	/**
	 * Variable-to-variable entries keyed by variable name, in first-insertion order.
	 */
	private LinkedHashMap<String, DaVarVarMapHib> varVarMapHibList = new LinkedHashMap<String, DaVarVarMapHib>();

	/**
	 * Copies every argument as given, including queryXml, which here does not pass through the
	 * call made in setQueryXml; the three maps start empty from their initialisers.
	 */
	public DaHibPojo(int domainId, String dataId, int buildSerial, String alias,
			String selectMode, String auth, String queryXml, String keyGenerator, String schemaName, 
			String persister, int batchSize, String whereCondition, boolean plainCompoundKey, 
			boolean enableProxies, boolean mutable, boolean dynamicUpdate, boolean dynamicInsert, boolean selectBeforeUpdate, 
			String classDescription, String extends_Field, 
			String classScope, boolean lifeCycleInterface, boolean validatableInterface, 
			boolean generateEqualsHash, String helpInfo) 
	{
		this.domainId = domainId;
		this.dataId = dataId;
		this.buildSerial = buildSerial;
		this.alias = alias;
		this.selectMode = selectMode;
		this.auth = auth;
		this.queryXml = queryXml;
		this.keyGenerator = keyGenerator;
		this.schemaName = schemaName;
		this.persister = persister;
		this.batchSize = batchSize;
		this.whereCondition = whereCondition;
		this.plainCompoundKey = plainCompoundKey;
		this.enableProxies = enableProxies;
		this.mutable = mutable;
		this.dynamicUpdate = dynamicUpdate;
		this.dynamicInsert = dynamicInsert;
		this.selectBeforeUpdate = selectBeforeUpdate;
		this.classDescription = classDescription;
		this.extends_Field = extends_Field;
		this.classScope = classScope;
		this.lifeCycleInterface = lifeCycleInterface;
		this.validatableInterface = validatableInterface;
		this.generateEqualsHash = generateEqualsHash;
		this.helpInfo = helpInfo;
	}

	/**
	 * Leaves numbers at 0, strings null and flags false, for callers that fill the object through
	 * setters.
	 */
	public DaHibPojo() {
	}

	/**
	 * Sets only the identifying triple, which is all that equals, hashCode and toString read.
	 */
	public DaHibPojo(int domainId, String dataId, int buildSerial) {
		this.domainId = domainId;
		this.dataId = dataId;
		this.buildSerial = buildSerial;
	}

	public int getDomainId() {
		return this.domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getDataId() {
		return this.dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public int getBuildSerial() {
		return this.buildSerial;
	}

	public void setBuildSerial(int buildSerial) {
		this.buildSerial = buildSerial;
	}

	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getSelectMode() {
		return this.selectMode;
	}

	public void setSelectMode(String selectMode) {
		this.selectMode = selectMode;
	}

	public String getAuth() {
		return this.auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getQueryXml() {
		return this.queryXml;
	}

	public void setQueryXml(String queryXml) {
		// Unlike the full constructor, the setter stores the value returned by
		// Wftool.getSafeStringOnText rather than the raw argument.
		this.queryXml = Wftool.getSafeStringOnText(queryXml);
	}

	public String getKeyGenerator() {
		return this.keyGenerator;
	}

	public void setKeyGenerator(String keyGenerator) {
		this.keyGenerator = keyGenerator;
	}

	public String getSchemaName() {
		return this.schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	
	public String getPersister() {
		return persister;
	}

	public void setPersister(String persister) {
		this.persister = persister;
	}

	public int getBatchSize() {
		return this.batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public String getWhereCondition() {
		return this.whereCondition;
	}

	public void setWhereCondition(String whereCondition) {
		this.whereCondition = whereCondition;
	}
	
	public boolean isPlainCompoundKey() {
		return this.plainCompoundKey;
	}

	public void setPlainCompoundKey(boolean plainCompoundKey) {
		this.plainCompoundKey = plainCompoundKey;
	}
	
	public boolean isEnableProxies() {
		return this.enableProxies;
	}

	public void setEnableProxies(boolean enableProxies) {
		this.enableProxies = enableProxies;
	}
	
	public boolean isMutable() {
		return this.mutable;
	}

	public void setMutable(boolean mutable) {
		this.mutable = mutable;
	}
	
	public boolean isDynamicUpdate() {
		return this.dynamicUpdate;
	}

	public void setDynamicUpdate(boolean dynamicUpdate) {
		this.dynamicUpdate = dynamicUpdate;
	}

	public boolean isDynamicInsert() {
		return this.dynamicInsert;
	}

	public void setDynamicInsert(boolean dynamicInsert) {
		this.dynamicInsert = dynamicInsert;
	}

	public boolean isSelectBeforeUpdate() {
		return this.selectBeforeUpdate;
	}

	public void setSelectBeforeUpdate(boolean selectBeforeUpdate) {
		this.selectBeforeUpdate = selectBeforeUpdate;
	}

	public String getClassDescription() {
		return this.classDescription;
	}

	public void setClassDescription(String classDescription) {
		this.classDescription = classDescription;
	}

	public String getExtends_Field() {
		return this.extends_Field;
	}

	public void setExtends_Field(String extends_Field) {
		this.extends_Field = extends_Field;
	}

	public String getClassScope() {
		return this.classScope;
	}

	public void setClassScope(String classScope) {
		this.classScope = classScope;
	}

	public boolean isLifeCycleInterface() {
		return this.lifeCycleInterface;
	}

	public void setLifeCycleInterface(boolean lifeCycleInterface) {
		this.lifeCycleInterface = lifeCycleInterface;
	}

	public boolean isValidatableInterface() {
		return this.validatableInterface;
	}

	public void setValidatableInterface(boolean validatableInterface) {
		this.validatableInterface = validatableInterface;
	}

	public boolean isGenerateEqualsHash() {
		return this.generateEqualsHash;
	}

	public void setGenerateEqualsHash(boolean generateEqualsHash) {
		this.generateEqualsHash = generateEqualsHash;
	}

	public String getHelpInfo() {
		return this.helpInfo;
	}

	/**
	 * Returns the live map, not a copy, so changes a caller makes to it are changes to this
	 * object.
	 */
	public LinkedHashMap<String, DaColVarMapHib> getColVarMapHibList() {
		return this.colVarMapHibList;
	}

	public LinkedHashMap<String, DaVarRegHib> getVarRegHibList() {
		return this.varsRegHibList;
	}

	/**
	 * Builds a new map on each call from registrations whose isPK is true, keyed by variable name;
	 * editing the result does not touch the registry, though its values are the same objects. For
	 * registrations added as a, b, c with only a and c flagged, the result holds a then c.
	 */
	public LinkedHashMap<String, DaVarRegHib> getPrimaryKeyVars() {
		LinkedHashMap<String, DaVarRegHib> pkvars = new LinkedHashMap<String, DaVarRegHib>();
		for (DaVarRegHib v : varsRegHibList.values())			// keep originally order in the list.
			if (v.isPK())
				pkvars.put(v.getVarName(), v);
		return pkvars;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	public String toString() {
		return new ToStringBuilder(this)
				.append("domainId", getDomainId())
				.append("dataId", getDataId()).append("buildSerial", getBuildSerial())
				.toString();
	}

	/**
	 * Compares only domainId, dataId and buildSerial, with EqualsBuilder treating two null dataIds
	 * as equal and one null as unequal; the maps and other settings play no part. Any object that
	 * is not a DaHibPojo, null included, gives false.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof DaHibPojo))
			return false;
		DaHibPojo castOther = (DaHibPojo) other;
		return new EqualsBuilder().append(this.domainId, castOther.domainId)
				.append(this.dataId, castOther.dataId)
				.append(this.buildSerial, castOther.buildSerial).isEquals();
	}

	/**
	 * Hashes the same three fields equals compares, so equal objects get equal hash codes.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.domainId).append(this.dataId)
				.append(this.buildSerial).toHashCode();
	}

	/**
	 * The key is read from the entry once, at add time; an entry whose column name matches an
	 * existing key replaces it in place.
	 */
	public void addColVarMapHib(DaColVarMapHib colVarMapHib) { 
		this.colVarMapHibList.put(colVarMapHib.getColName(), colVarMapHib);
	}

	public DaColVarMapHib getColVarMapHib(String colName) {
		return this.colVarMapHibList.get(colName);
	}

	public DaColVarMapHib removeColVarMapHib(String colName) {
		return this.colVarMapHibList.remove(colName);
	}

	/**
	 * Keyed by the registration's variable name as read at add time, so a later setVarName on the
	 * registration leaves it filed under the old key, and getDaVarRegHib and getMappedVar will not
	 * find it by the new name.
	 */
	public void addDaVarRegHib(DaVarRegHib colVarMapHib) {
		this.varsRegHibList.put(colVarMapHib.getVarName(), colVarMapHib);
	}

	public DaVarRegHib getDaVarRegHib(String varName) {
		return this.varsRegHibList.get(varName);
	}

	/**
	 * Returns the live variable-to-variable map, as the other map getters do.
	 */
	public LinkedHashMap<String, DaVarVarMapHib> getvarVarMapHibList() {
		return this.varVarMapHibList;
	}
	
	public DaVarRegHib removeDaVarRegHib(String varName) {
		return this.varsRegHibList.remove(varName);
	}
	
	/**
	 * Keyed by the entry's variable name at add time; a second entry with the same name replaces
	 * the first.
	 */
	public void addVarVarMapHib(DaVarVarMapHib varVarMap) {
		this.varVarMapHibList.put(varVarMap.getVarName(), varVarMap);
	}
	
	public DaVarVarMapHib getVarVarMapHib(String varName) {
		return this.varVarMapHibList.get(varName);
	}
	
	public DaVarVarMapHib removeVarVarMapHib(String varName) {
		return this.varVarMapHibList.remove(varName);
	}
	
	/**
	 * Looks the column up in colVarMapHibList, then looks up the variable name that entry carries
	 * in varsRegHibList, and returns the registration or null. On each failure a message is
	 * appended to errInfo, which is never cleared here, and if logWarn is set the whole buffer is
	 * logged, so any earlier text in it is logged too. With column ID mapped to variable id but no
	 * registration named id, the first lookup succeeds, the second returns null, and errInfo ends
	 * with the var-not-found message.
	 */
	public DaVarRegHib getMappedVar(String colName, StringBuffer errInfo, boolean logWarn) {
		DaColVarMapHib m = colVarMapHibList.get(colName);
		// errInfo is dereferenced only on this and the next failure path.
		if (m == null) {
			errInfo.append(String.format("col %s not found on colVarMapHibList. getMappedVar failed.", colName));
			if (logWarn)
				log.warn(errInfo.toString());
			return null;
		}
		DaVarRegHib var = varsRegHibList.get(m.getVarName());
		// Unlike the first failure, this path does not return early; var is null and falls through
		// to the shared return.
		if (var == null) {
			errInfo.append(String.format("var %s not found on varsRegHibList. getMappedVar failed.", m.getVarName()));
			if (logWarn)
				log.warn(errInfo.toString());			
		}
		return var;
	}
}
