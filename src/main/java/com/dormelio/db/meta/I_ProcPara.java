package com.dormelio.db.meta;

import com.dormelio.db.DbConst;

import java.io.Serializable;

/**
 * One stored-procedure parameter. getParaType and getParaTypeName give the same fact twice, as an
 * int and as a DbConst enum. getNullable and getParaNullableName do the same.
 */
public interface I_ProcPara extends Serializable {

	/**
	 * 列名
	 */
	String getName();

	/**
	 * 列的SQL名称
	 */
	String getSqlName();

	/**
	 * 得到列的类型 Type#IN(1） Type#INOUT(2) , Type#OUT(4)
	 */
	int getParaType();

    /**
     * 返回列的类型，in，out，inout
     */
    DbConst.ProcParaType getParaTypeName();


	/**
	 * 返回列的数据类型常量
	 */
	int getDataType();

	/**
	 * 返回列数据类型的可读形式
	 */
	String getDataTypeName();

    /**
     * 返回列的精度
     */
	int getPrecision();

	/**
     * 	列长
     */
	int getLength();

	/**
	 * 获取此参数的小数位
	 */
	int getScale();

	/**
	 * Radix (may be 10) or unknown
	 */
	int getRadix();

	/**
	 * 描述： 参数是否为空
	 */
	int getNullable();

    /**
     * 描述： 参数是否为空
     */
    DbConst.ProcParaNullable getParaNullableName();
	/**
	 * Comment describing the column or blank if none.
	 */
	String getRemarks();

}
