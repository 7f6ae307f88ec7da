/*
 * Describes a single database column in memory: SQL type code and name, column name, size and
 * decimal digits, key, nullability, index and uniqueness flags, default value, a Java type name
 * and a remark. Values arrive through the long constructor or the setters, except the foreign-key
 * flag, which only setFk changes. Two helpers format the data for display: a type name with its
 * length, and a short string of flag letters.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.db.meta.I_WfColumn;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

@XmlType
public abstract class Meta_AbstractDbColumn implements I_WfColumn,
		Serializable {
	
    private static final long serialVersionUID = 20090527L;
	private int sqlType;

	private String sqlTypeName;

	private String sqlName;

	private boolean pk;
	private boolean fk;
	
	private int size;

	// numeric 数据类型的精度
	private int decimalDigits;

	private boolean nullable;

	private boolean indexed;

	private boolean unique;


	/** e.g.
	  	getDatabaseProductName() = 'Oracle'
				    COLUMN_DEF        VARCHAR2(255)  Default argument for the column (Note O8 returns COLUMN_DEFAULT)
				    DATA_DEFAULT      LONG           Default value for column, or NULL if not applicable
	 */
	private String defaultValue;
	
	//TODO: to datatype 
	private String javaVarType;
	
    public Meta_AbstractDbColumn(){
    	// Defaults: type code 0, empty names and default value, size and digits 0, not a key,
    	// nullable, not indexed or unique, Java type "String".
    	this(0,"","",0,0,false,true,false,false,"","String");
    }
	public Meta_AbstractDbColumn(int sqlType , String sqlTypeName
			, String sqlName ,int size ,  int decimalDigits ,
			 boolean isPk,  boolean isNullable,boolean isIndexed, boolean isUnique,
			String defaultValue,String javaVarType) {
		this.sqlType = sqlType;
		this.sqlName = sqlName;
		this.sqlTypeName = sqlTypeName;
		this.size = size;
		this.decimalDigits = decimalDigits;
		this.pk = isPk;
		this.nullable = isNullable;
		this.indexed = isIndexed;
		this.unique = isUnique;
		this.defaultValue = defaultValue;
		this.javaVarType = javaVarType;
	}

	public int getSqlType() {
		return this.sqlType;
	}
	
	public int getSize() {
		return this.size;
	}
	public int getDecimalDigits() {
		return decimalDigits;
	}

	public String getSqlTypeName () {
		return sqlTypeName;
	}
	
	/**
	 * Size is always written and decimal digits only when nonzero. NUMBER with size 4 and 2 digits
	 * gives "NUMBER(4,2)", and NVARCHAR2 with size 255 and 0 digits gives "NVARCHAR2(255)".
	 */
	public String getSqlTypeNameWithLenInfo() {
		//比如 NVARCHAR2(255) ； NUMBER(4,2)
		StringBuffer sb = new StringBuffer();
		sb.append(sqlTypeName).append('(').append(size);
		if (decimalDigits != 0)
			sb.append(',').append(decimalDigits);
		sb.append(')');
		return sb.toString();
	}

	public String getSqlName() {
		return this.sqlName;
	}
	
	public boolean isPk()    { return this.pk; }
	public boolean isFk()    { return this.fk; }
	public boolean isNullable()  { return this.nullable; }
	public boolean isIndexed()   { return this.indexed; }
	public boolean isUnique()  { return this.unique; }

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean equals(Object o) {
		// Equality is by identity, so two columns with identical data are still different;
		// hashCode is inherited from Object, which matches this.
		return this == o;
	}

	public String toString() {
		return this.getSqlName();
	}

	public void setFk(boolean flag) {
		this.fk = flag;

	}

	/**
	 * Letters come in the fixed order P, F, U, I, N, each followed by a space, and N marks a
	 * column that is not nullable. A nullable primary key that is also unique gives "P U ", and a
	 * nullable column with no flags gives an empty string.
	 */
	public String getFlags() {
		StringBuilder s = new StringBuilder();
		if (isPk())
			s.append("P ");
		if (isFk())
			s.append("F ");
		if (isUnique())
			s.append("U ");
		if (isIndexed())
			s.append("I ");
		if (!isNullable())
			s.append("N ");
		return s.toString();
	}

	public String getJavaVarType() {
		return javaVarType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public void setSqlTypeName(String sqlTypeName) {
		this.sqlTypeName = sqlTypeName;
	}

	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}

	public void setPk(boolean pk) {
		this.pk = pk;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setJavaVarType(String javaVarType) {
		this.javaVarType = javaVarType;
	}

    
	/**
	 * Starts empty rather than null, so getColComment returns "" until it is set.
	 */
	private String colRemarks="";
    public String getColComment()
    {
        return this.colRemarks;
    }

    public void setColComment(String newValue)
    {
        this.colRemarks = newValue;
    }
}
