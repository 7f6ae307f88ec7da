/*
 * Describes one aggregation-function entry with type patterns, length minimums, a domain and call
 * metadata, and decides whether it applies to a column. compilePatterns turns the two pattern
 * strings into regex lists, and isFieldDataTypeMatches then requires a database-type hit and a
 * field-type hit against those lists. Matching must therefore run after compilePatterns, and
 * compilePatterns must run again after either pattern setter. Equality, hashing and toString cover
 * all twelve properties but not the compiled lists. getPkHashCode and getStaticPkHashCode hash
 * only the first seven, so an instance and a criteria string carrying the same seven values give
 * the same key hash.
 */
package com.dormelio.pub.data.dc.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DcAggregationFunction  
        	implements I_WfPojo {

	 /**
	  * The fields down to inArgs form the key hashed by the getPkHashCode methods; javaVarType
	  * through helpInfo take part only in equals, hashCode and toString.
	  */
	 protected String fieldDataTypePattern;

    protected String  dbTypePattern;

    protected int minLen;

    protected int minFractionLen;

    protected int  domainId;

    protected String funcName;
    
    protected String inArgs;

    protected String javaVarType;

    protected String funcGetName;

    protected String funcSetName;

    protected int priority;

    protected String helpInfo;

    /**
     * Leaves every string null and every int 0; both pattern strings must be set before
     * compilePatterns, which calls split on them with no null check.
     */
    public DcAggregationFunction() {
    }

    /**
     * Fills only the seven key fields; javaVarType, funcGetName, funcSetName and helpInfo stay
     * null and priority stays 0.
     */
    public DcAggregationFunction(
		 String fieldDataTypePattern,
		 String   dbTypePattern,
		 int minLen,
		 int minFractionLen,
		 int  domainId,
		 String funcName,
		 String inArgs
        ) {
		this.fieldDataTypePattern = fieldDataTypePattern;
		this.dbTypePattern = dbTypePattern;
		this.minLen = minLen;
		this.minFractionLen = minFractionLen;
		this.domainId = domainId;
		this.funcName = funcName;
		this.inArgs = inArgs;
    }

    public DcAggregationFunction(
    		 String fieldDataTypePattern,
    		 String   dbTypePattern,
    		 int minLen,
    		 int minFractionLen,
    		 int  domainId,
    		 String funcName,
    		 String inArgs, 
    		 String javaVarType, 
    		 String funcGetName, 
    		 String funcSetName, 
    		 int priority, 
    		 String helpInfo
        ) {
		this.fieldDataTypePattern = fieldDataTypePattern;
		this.dbTypePattern = dbTypePattern;
		this.minLen = minLen;
		this.minFractionLen = minFractionLen;
		this.domainId = domainId;
		this.funcName = funcName;
		this.inArgs = inArgs;
		this.javaVarType = javaVarType;
		this.funcGetName = funcGetName;
		this.funcSetName = funcSetName;
		this.priority = priority;
		this.helpInfo = helpInfo;
    }

	public String getFieldDataTypePattern() {
		return fieldDataTypePattern;
	}

	/**
	 * Does not refresh the compiled lists; call compilePatterns afterwards or matching keeps using
	 * the old patterns.
	 */
	public void setFieldDataTypePattern(String fieldDataTypePattern) {
		this.fieldDataTypePattern = fieldDataTypePattern;
	}

	public String getDbTypePattern() {
		return   dbTypePattern;
	}

	/**
	 * Like setFieldDataTypePattern, this needs a later compilePatterns call before matching sees
	 * the new value.
	 */
	public void setDbTypePattern(String dbTypePattern) {
		this.dbTypePattern = dbTypePattern;
	}

	public int getMinLen() {
		return minLen;
	}

	public void setMinLen(int minLen) {
		this.minLen = minLen;
	}

	public int getMinFractionLen() {
		return minFractionLen;
	}

	public void setMinFractionLen(int minFractionLen) {
		this.minFractionLen = minFractionLen;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getInArgs() {
		return inArgs;
	}

	public void setInArgs(String inArgs) {
		this.inArgs = inArgs;
	}

	public String getJavaVarType() {
		return javaVarType;
	}

	public void setJavaVarType(String javaVarType) {
		this.javaVarType = javaVarType;
	}

	public String getFuncGetName() {
		return funcGetName;
	}

	public void setFuncGetName(String funcGetName) {
		this.funcGetName = funcGetName;
	}

	public String getFuncSetName() {
		return funcSetName;
	}

	public void setFuncSetName(String funcSetName) {
		this.funcSetName = funcSetName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	/**
	 * Appends the same twelve values, in the same order, that equals compares, so equal objects
	 * hash alike; the compiled pattern lists stay out of both.
	 */
	@Override
	public int hashCode() {
        return new HashCodeBuilder()
            .append(this.fieldDataTypePattern)
            .append(this.dbTypePattern)
            .append(this.minLen)
            .append(this.minFractionLen)
            .append(this.domainId)
            .append(this.funcName)
            .append(this.inArgs)
            .append(this.javaVarType)
            .append(this.funcGetName)
            .append(this.funcSetName)
            .append(this.priority)
            .append(this.helpInfo)
            .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if ( !(other instanceof DcAggregationFunction) ) return false;
        DcAggregationFunction castOther = (DcAggregationFunction) other;
        return new EqualsBuilder()
            .append(this.fieldDataTypePattern, castOther.fieldDataTypePattern)
            .append(this.dbTypePattern, castOther.dbTypePattern)
            .append(this.minLen, castOther.minLen)
            .append(this.minFractionLen, castOther.minFractionLen)
            .append(this.domainId, castOther.domainId)
            .append(this.funcName, castOther.funcName)
            .append(this.inArgs, castOther.inArgs)
            .append(this.javaVarType, castOther.javaVarType)
            .append(this.funcGetName, castOther.funcGetName)
            .append(this.funcSetName, castOther.funcSetName)
            .append(this.priority, castOther.priority)
            .append(this.helpInfo, castOther.helpInfo)
            .isEquals();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
        		.append("fieldDataTypePattern", getFieldDataTypePattern())
                .append("dbTypePattern", getDbTypePattern())
                .append("minLen", getMinLen())
                .append("minFractionLen", getMinFractionLen())
                .append("domainId", getDomainId())
                .append("funcName", getFuncName())
                .append("inArgs", getInArgs())
                .append("javaVarType", getJavaVarType())
                .append("funcGetName", getFuncGetName())
                .append("funcSetName", getFuncSetName())
                .append("priority", getPriority())
                .append("helpInfo", getHelpInfo())
                .toString();
    }

	/**
	 * Hashes the key fields in exactly the order getStaticPkHashCode uses; changing either order
	 * alone breaks the match between an object's key hash and a criteria lookup.
	 */
	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder()
        .append(this.fieldDataTypePattern)
        .append(this.dbTypePattern)
        .append(this.minLen)
        .append(this.minFractionLen)
        .append(this.domainId)
        .append(this.funcName)
        .append(this.inArgs)
        .toHashCode();
	}
	

	@Override
	public int getPkHashCode(String criteria) {
		 // Rebuilds the key from a criteria string: a missing text key becomes null through
		 // Map.get, so it only matches an instance whose field is also null, and numeric keys go
		 // through Numtool.parseInt with 0 passed as the fallback.
		 Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
	        String fieldDataTypePattern = criteriaMap.get("fieldDataTypePattern");
	        String dbTypePattern =  criteriaMap.get("dbTypePattern");
	        int minLen = Numtool.parseInt(criteriaMap.get("minLen"),0);
	        int minFractionLen = Numtool.parseInt(criteriaMap.get("minFractionLen"),0);
	        int domainId = Numtool.parseInt(criteriaMap.get("domainId"),0);
	        String funcName = criteriaMap.get("funcName");
	        String inArgs = criteriaMap.get("inArgs");
	        return getStaticPkHashCode(fieldDataTypePattern, dbTypePattern, minLen, minFractionLen,
	        		domainId, funcName, inArgs);
	}
	
	/**
	 * Static so a key hash can be built without an instance; HashCodeBuilder mixes each value in
	 * turn, so argument order matters as much as the values.
	 */
	public static int getStaticPkHashCode(String fieldDataTypePattern, String dbTypePattern, int minLen, int minFractionLen,
    		int domainId, String funcName, String inArgs){
		return new HashCodeBuilder()
        .append(fieldDataTypePattern)
        .append(dbTypePattern)
        .append(minLen)
        .append(minFractionLen)
        .append(domainId)
        .append(funcName)
        .append(inArgs)
        .toHashCode();
	}

	// domain 0 is the shared base domain
	public boolean isPublic() {
		return domainId == 0;
	}

	/**
	 * Filled only by compilePatterns; until then both lists are empty and isFieldDataTypeMatches
	 * returns false.
	 */
	private List<Pattern> compiledDbTypePatterns = new ArrayList<> ();
	private List<Pattern> compiledFieldTypePatterns = new ArrayList<> ();
	
	// both pattern fields hold ';'-separated lists of wildcard patterns
	public void compilePatterns ()
	{
		// Clearing first makes a repeated call replace rather than append, so recompiling after a
		// setter leaves no stale patterns.
		compiledDbTypePatterns.clear();
		// Each entry is trimmed and blanks are dropped: "int;; bigint" splits into "int", "" and "
		// bigint", the empty one is skipped and the last is trimmed, giving two patterns.
		String[] ss = this.dbTypePattern.split(";");
		for (String s : ss)
		{
			s = s.trim();
			if(s.length() == 0)
				continue;
			// Regxtool.getRegularX produces the regex text; if that text is not valid,
			// Pattern.compile throws PatternSyntaxException, which propagates to the caller.
			Pattern p = Pattern.compile( Regxtool.getRegularX (s, true) );
			compiledDbTypePatterns.add( p);
		}
		
		compiledFieldTypePatterns.clear();
		ss = this.fieldDataTypePattern.split(";");
		for (String s : ss)
		{
			s = s.trim();
			if(s.length() == 0)
				continue;
			Pattern p = Pattern.compile( Regxtool.getRegularX (s, true) );
			compiledFieldTypePatterns.add( p);
		}
	}
	
	/**
	 * Both tests use matches(), so a pattern must cover the whole type string, not just part of
	 * it. The database type is checked first and a miss returns false at once; e.g. a db list for
	 * A and a field list for B and C accept inputs A and C, but reject D as the database type
	 * without looking at field patterns.
	 */
	public boolean isFieldDataTypeMatches (String dbType, String fieldDataType)
	{
		boolean dbMatch = false;
		for (Pattern p : compiledDbTypePatterns)
		{
			if(p.matcher(dbType).matches())
			{
				dbMatch = true;
				break;
			}
		}
		if(dbMatch == false)
			return false;
		
		// One matching field pattern is enough; an empty field list returns false even when the
		// database type matched.
		for (Pattern p : compiledFieldTypePatterns)
		{
			if(p.matcher(fieldDataType).matches())
			{
				return true;
			}
		}
		
		return false;
	}

}
