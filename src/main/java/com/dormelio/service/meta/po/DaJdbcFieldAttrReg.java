/*
 * Holds one mapping rule that ties a database column type and a field data type, each given as a
 * pattern, plus length and decimal-length ranges, to a Java variable type, getter and setter
 * names, a parameter SQL type, extra attributes and a priority. The ten persisted fields drive
 * equals, hashCode and toString, while the four match fields alone form the key hash.
 * compilePattern must run before the compiled patterns, the two eligibility checks or
 * isGroupKeyEnable are used: until then the patterns are null, both ranges accept 0 to
 * Integer.MAX_VALUE and group-key use is off.
 */
package com.dormelio.service.meta.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.SimpleStringMapComposer;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DaJdbcFieldAttrReg implements I_WfPojo {
	protected String dbTypePattern;
	protected String fieldDataTypePattern;
	protected String lenAttr;
	protected String decimalLenAttr;
	protected String javaVarType;
	protected String funcGetName;
	protected String funcSetName;
	protected String paraSqlType;
	protected String additionalAttr;
	protected int priority;
	/**
	 * Neither the compiled patterns nor the parsed bounds below take part in equals, hashCode or
	 * toString, so two equal rules may still differ here when only one of them has been compiled.
	 */
	Pattern compiledDbTypePattern;  		//	not persist only for internal use
	Pattern compiledFieldDataTypePattern;	//	not persist only for internal use
	int minLen=0;//	parsed from lenAttr for internal use
	int maxLen=Integer.MAX_VALUE;//	parsed from lenAttr for internal use
	int minDecimalLen=0;//	parsed from decimalLenAttr for internal use
	int maxDecimalLen=Integer.MAX_VALUE;//	parsed from decimalLenAttr for internal use
	private boolean groupKeyEnable = false;//	the grouped field is eligible to be key of the group 
	
	/**
	 * Fallback rule with empty patterns and ranges that maps to String via getString/setString at
	 * priority 0. The same instance is returned to every caller and its setters are public, so a
	 * change made through one caller is seen by all; compilePattern is not run on it here.
	 */
	private static final DaJdbcFieldAttrReg defaultFieldAttr = new DaJdbcFieldAttrReg("","","","","String","getString","setString","","",0);
	
	public DaJdbcFieldAttrReg() {
	}
	
	/**
	 * Sets only the four match fields; the mapping fields stay null and priority stays 0.
	 */
	public DaJdbcFieldAttrReg(String dbTypePattern, String fieldDataTypePattern, String lenAttr,
			String decimalLenAttr)
	{
		super();
		this.dbTypePattern = dbTypePattern;
		this.fieldDataTypePattern = fieldDataTypePattern;
		this.lenAttr = lenAttr;
		this.decimalLenAttr = decimalLenAttr;
	}
	
	public DaJdbcFieldAttrReg(String dbTypePattern, String fieldDataTypePattern,
			String lenAttr, String decimalLenAttr, String javaVarType,
			String funcGetName, String funcSetName, String paraSqlType, String additionalAttr, int priority) {
		super();
		this.dbTypePattern = dbTypePattern;
		this.fieldDataTypePattern = fieldDataTypePattern;
		this.lenAttr = lenAttr;
		this.decimalLenAttr = decimalLenAttr;
		this.javaVarType = javaVarType;
		this.funcGetName = funcGetName;
		this.funcSetName = funcSetName;
		this.paraSqlType = paraSqlType;
		this.additionalAttr = additionalAttr; 
		this.priority = priority;
	}
	public String getDbTypePattern() {
		return this.dbTypePattern;
	}
	public void setDbTypePattern(String dbTypePattern) {
		this.dbTypePattern = dbTypePattern;
	}
	public String getFieldDataTypePattern() {
		return this.fieldDataTypePattern;
	}
	public void setFieldDataTypePattern(String fieldDataTypePattern) {
		this.fieldDataTypePattern = fieldDataTypePattern;
	}
	public String getLenAttr() {
		return this.lenAttr;
	}
	public void setLenAttr(String lenAttr) {
		this.lenAttr = lenAttr;
	}
	public String getDecimalLenAttr() {
		return this.decimalLenAttr;
	}
	public void setDecimalLenAttr(String decimalLenAttr) {
		this.decimalLenAttr = decimalLenAttr;
	}
	public String getJavaVarType() {
		return this.javaVarType;
	}
	public void setJavaVarType(String javaVarType) {
		this.javaVarType = javaVarType;
	}
	public String getFuncGetName() {
		return this.funcGetName;
	}
	public void setFuncGetName(String funcGetName) {
		this.funcGetName = funcGetName;
	}
	public String getFuncSetName() {
		return this.funcSetName;
	}
	public void setFuncSetName(String funcSetName) {
		this.funcSetName = funcSetName;
	}
	public String getParaSqlType() {
		return this.paraSqlType;
	}
	public void setParaSqlType(String paraSqlType) {
		this.paraSqlType = paraSqlType;
	}
	public String getAdditionalAttr() {
		return this.additionalAttr;
	}
	public void setAdditionalAttr(String additionalAttr) {
		this.additionalAttr = additionalAttr;
	}
	public float getPriority() {
		return this.priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	@Override
	public int hashCode()
	{
		// Covers the same ten fields in the same order as equals, which keeps hashCode consistent
		// with equals.
		return new HashCodeBuilder().append(this.dbTypePattern).append(this.fieldDataTypePattern).append(this.lenAttr).append(this.decimalLenAttr).append(this.javaVarType).append(this.funcGetName).append(this.funcSetName).append(this.paraSqlType).append(this.additionalAttr).append(this.priority).toHashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		if ( !(other instanceof DaJdbcFieldAttrReg) ) { return false; }
		DaJdbcFieldAttrReg castOther = (DaJdbcFieldAttrReg) other;
		return new EqualsBuilder().append(this.dbTypePattern, castOther.dbTypePattern).append(this.fieldDataTypePattern, castOther.fieldDataTypePattern).append(this.lenAttr, castOther.lenAttr).append(this.decimalLenAttr, castOther.decimalLenAttr).append(this.javaVarType, castOther.javaVarType).append(this.funcGetName, castOther.funcGetName).append(this.funcSetName, castOther.funcSetName).append(this.paraSqlType, castOther.paraSqlType).append(this.additionalAttr, castOther.additionalAttr).append(this.priority, castOther.priority).isEquals();
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("dbTypePattern", getDbTypePattern()).append("fieldDataTypePattern", getFieldDataTypePattern()).append("lenAttr", getLenAttr()).append("decimalLenAttr", getDecimalLenAttr()).append("javaVarType", getJavaVarType()).append("funcGetName", getFuncGetName()).append("funcSetName", getFuncSetName()).append("paraSqlType", getParaSqlType()).append("additionalAttr", getAdditionalAttr()).append("priority", getPriority()).toString();
	}
	@Override
	public int getPkHashCode()
	{
		// Key hash over the four match fields only, in the same order as getStaticPkHashCode, so a
		// rule and a criteria string naming the same four values give the same number.
		return new HashCodeBuilder().append(this.dbTypePattern).append(this.fieldDataTypePattern).append(this.lenAttr).append(this.decimalLenAttr).toHashCode();
	}
	@Override
	public int getPkHashCode(String criteria)
	{
		// Each key is looked up by its exact field name; an absent key yields null, which
		// HashCodeBuilder accepts, so the hash still comes out but only matches rules whose field
		// is also null.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		String dbTypePattern = criteriaMap.get("dbTypePattern");
		String fieldDataTypePattern = criteriaMap.get("fieldDataTypePattern");
		String lenAttr = criteriaMap.get("lenAttr");
		String decimalLenAttr = criteriaMap.get("decimalLenAttr");
		return getStaticPkHashCode(dbTypePattern, fieldDataTypePattern, lenAttr, decimalLenAttr);
	}
	public static int getStaticPkHashCode(String dbTypePattern, String fieldDataTypePattern, String lenAttr, String decimalLenAttr) {
		return new HashCodeBuilder().append(dbTypePattern).append(fieldDataTypePattern).append(lenAttr).append(decimalLenAttr).toHashCode();
	}
	
	/**
	 * Must run after the four match strings are set and again after any of them changes; a null
	 * dbTypePattern, fieldDataTypePattern, lenAttr or decimalLenAttr throws NullPointerException
	 * here.
	 */
	public void compilePattern()
	{
		// The pattern text is lower-cased before conversion and compiling, so the stored case of
		// the pattern does not affect the compiled result.
		compiledDbTypePattern= Pattern.compile(Regxtool.getRegularX(this.dbTypePattern.toLowerCase(), true));
		compiledFieldDataTypePattern= Pattern.compile(Regxtool.getRegularX(this.fieldDataTypePattern.toLowerCase(), true));
		// String.split drops trailing empty parts, so "20-" gives one element and leaves maxLen
		// alone; a bare "15" likewise sets only minLen to 15, and "" gives one empty element and
		// changes nothing.
		String[] ss = this.lenAttr.split("-");
		Stringtool.trimStrings(ss);
		//Formula: for field len Range, here defines 3 patterns as example:
		// - "-20" minLen= 0, maxLen=20 ( minimum as default is zero when no 'minLen' in "minLen-maxLen" )
		// - "20-" minLen=20, maxLen=Integer.MAX_VALUE ( maximum as default is 'Integer.MAX_VALUE' when no 'maxLen' in "minLen-maxLen" )
		// - "0-20" minLen=0, maxLen=20
		if( ss.length>0 && ss[0].length()>0 )
			minLen= Numtool.parseInt(ss[0], 0);
		// Bounds are assigned only when their part is present, so a missing part keeps the initial
		// default or whatever an earlier call set.
		if( ss.length>1 && ss[1].length()>0 )
			maxLen= Numtool.parseInt(ss[1], Integer.MAX_VALUE);
		ss = this.decimalLenAttr.split("-");
		Stringtool.trimStrings(ss);
		//Formula: for decimal len Range, here defines 3 patterns as example:
		// - "-20" minDecimalLen= 0, maxDecimalLen=20 ( minimum as default is zero when no 'minDecimalLen' in "minDecimalLen-maxDecimalLen" )
		// - "20-" minDecimalLen=20, maxDecimalLen=Integer.MAX_VALUE ( maximum as default is 'Integer.MAX_VALUE' when no 'maxDecimalLen' in "minDecimalLen-maxDecimalLen" )
		// - "0-20" minDecimalLen=0, maxDecimalLen=20
		if( ss.length>0 && ss[0].length()>0 )
			minDecimalLen= Numtool.parseInt(ss[0], 0);
		if( ss.length>1 && ss[1].length()>0 )
			maxDecimalLen= Numtool.parseInt(ss[1], Integer.MAX_VALUE);
		
		// Extra attributes are read as ';'-separated entries; only groupKeyEnable is taken from
		// them, with "false" used when it is absent.
		SimpleStringMapComposer sm= new SimpleStringMapComposer(additionalAttr, ";", true);
		groupKeyEnable = Numtool.parseBooleanEx( sm.getVal("groupKeyEnable", "false"));
		
	}
	public Pattern getCompiledFieldDataTypePattern() {
		return compiledFieldDataTypePattern;
	}
	public Pattern getCompiledDbTypePattern() {
		return compiledDbTypePattern;
	}
	/**
	 * Both bounds are inclusive: after compiling "10-50", lengths 10 and 50 pass while 9 and 51
	 * fail; before compilePattern every non-negative length passes.
	 */
	public boolean isFieldLenEligible(int len) {
		return len>=this.minLen && len<=this.maxLen;
	}
	public boolean isDecimalLenEligible(int decimalLen) {
		return decimalLen>=this.minDecimalLen && decimalLen<=this.maxDecimalLen;
	}
	public boolean isGroupKeyEnable() {
		return groupKeyEnable;
	}

	public static DaJdbcFieldAttrReg getDefaultFieldAttr() {
		return defaultFieldAttr;
	}

}
