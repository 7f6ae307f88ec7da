/*
 * Holds one stored-procedure parameter as plain values, which only the constructor or same-package
 * code can set because there are no setters. Two methods translate the integer parameter kind and
 * nullability into DbConst enum values.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_ProcPara;

public class Meta_ProcPara implements I_ProcPara {

	/** the SQL type from java.sql.Types */
	int dataType;
	/** Data source specific type name */
	String sqlTypeName;
	
	/** column name */
	String columnName;
	/** kind of parameter */
	int columnType;
	/** precision */
	int precision;
	/** length in bytes of data */
	int length;
	/** scale */
	int scale;
	/** radix */
	int radix;
	/** can it contain NULL */
	int nullable;
	/** comment describing column */
	String remarks;

	/**
	 * Leaves every field at 0 or null, so the name getters return null and the DbConst lookups
	 * receive 0.
	 */
	public Meta_ProcPara() {
	}

    public Meta_ProcPara(int dataType, String typeName,
			String columnName, int columnType, int precision, int length,
			int scale, int radix, int nullable, String remarks) {
		this.dataType 	= dataType;
		this.sqlTypeName 	= typeName;
		this.columnName = columnName;
		this.columnType = columnType;
		this.precision = precision;
		this.length = length;
		this.scale = scale;
		this.radix = radix;
		this.nullable = nullable;
		this.remarks = remarks;
	}

	/**
	 * getName and getSqlName both return the same column name.
	 */
	public String getName() {
		return columnName;
	}

	public String getSqlName() {
		return columnName;
	}

	public int getParaType() {
		return columnType;
	}
	
	/**
	 * The raw columnType is passed unchanged to DbConst.getProcParaType, which decides how each
	 * value maps.
	 */
	public DbConst.ProcParaType getParaTypeName() {
		return DbConst.getProcParaType(columnType);
	}

	public int getDataType() {
		return dataType;
	}

	public String getDataTypeName() {
		return sqlTypeName;
	}

	public int getPrecision() {
		return precision;
	}

	public int getLength() {
		return length;
	}

	public int getScale() {
		return scale;
	}

	public int getRadix() {
		return radix;
	}

	public int getNullable() {
		return nullable;
	}
	
	public DbConst.ProcParaNullable getParaNullableName() {
		return DbConst.getProcParaNullable(nullable);
	}

	public String getRemarks() {
		return remarks;
	}
	
}
