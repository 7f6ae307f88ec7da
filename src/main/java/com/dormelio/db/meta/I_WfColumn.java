package com.dormelio.db.meta;

import java.io.Serializable;

/**
 * Column metadata. getSqlType is a java.sql.Types constant, while getSqlTypeName is the database's
 * own type name. getJavaVarType is the Java type of the entity property. After creation, only the
 * comment and the primary-key flag can be changed.
 */
public interface I_WfColumn extends Serializable {
    /**
     * java.sql.Types
     * @return int
     */
    int getSqlType();

    /**
     * 获取数据类型的数据库命名
     *
     * @return String
     */
    String getSqlTypeName();

    /**
     * Returns the String used by the database to represent this column type,
     * and it's length or precision where applicable.VARCHAR(10), NUMBER(10) or NUMBER(19,5).
     * @return String
     */
    String getSqlTypeNameWithLenInfo();


    /**
     * @return String
     */
    String getSqlName();

    /**
     * Returns the length of the datatype of the column.
     * @return int
     */
    int getSize();

    /**
     * 获取精度位数
     *
     * @return int
     */
    int getDecimalDigits();

    /**
     * @return boolean
     */
    boolean isPk();

    /**
     * @return boolean
     */
    boolean isFk();

    /**
     * @return boolean
     */
    boolean isNullable();

    /**
     * @return boolean
     */
    boolean isIndexed();

    /**
     * @return boolean
     */
    boolean isUnique();

    /**
     * @return String
     */
    String getDefaultValue();

    /**
     * @return String
     */
    String getFlags();

    /**
     * 实体Bean属性 获取java变量类型
     *
     * @return String
     */
    String getJavaVarType();

    /**
     * 描述：列注释
     *
     * @return String
     */
    String getColComment();

    /**
     * @param colComment
     */
    void setColComment(String colComment);

    /**
     * @param pk
     */
    void setPk(boolean pk);

}
