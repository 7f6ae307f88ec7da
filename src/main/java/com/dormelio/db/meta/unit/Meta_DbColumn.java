/*
 * A column description that adds two things to the base column: a column kind, which defaults to a
 * relational-database column, and optional file-column attributes. Construction passes straight
 * through to the base class.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.db.meta.file.model.MF_FileColumnAttr;

import javax.xml.bind.annotation.XmlType;

/**
 * “列”表元
 */

@XmlType
public class Meta_DbColumn extends Meta_AbstractDbColumn {
    private static final long serialVersionUID = 20090527L;

    /**
     * 默认为RDBMS的列对象。
     */
    private String colTypeId = "RDBMS_COL";

    /**
     * 文件列属性
     */
    private MF_FileColumnAttr fileColumnAttr = null;

    /**
     * Uses the same defaults as the base no-argument constructor, including a nullable column with
     * Java type "String".
     */
    public Meta_DbColumn() {
        this(0, "", "", 0, 0, false, true, false, false, "", "String");
    }

    public Meta_DbColumn(int sqlType, String sqlTypeName, String sqlName, int size,
                         int decimalDigits, boolean isPk, boolean isNullable,
                         boolean isIndexed, boolean isUnique, String defaultValue,
                         String javaVarType) {
        super(sqlType, sqlTypeName, sqlName, size, decimalDigits, isPk, isNullable, isIndexed,
                isUnique, defaultValue, javaVarType);
    }

    /**
     * @return the colTypeId
     */
    public String getColTypeId() {
        return this.colTypeId;
    }


    /**
     * @param colTypeId the colTypeId to set
     */
    public void setColTypeId(String colTypeId) {
        this.colTypeId = colTypeId;
    }

    /**
     * @return the fileColumnAttr
     */
    public MF_FileColumnAttr getFileColumnAttr() {
        // Null until it is set or until checkFileColumnAttr runs.
        return this.fileColumnAttr;
    }

    /**
     * @param filColumnAttr the fileColumnAttr to set
     */
    public void setFileColumnAttr(MF_FileColumnAttr filColumnAttr) {
        this.fileColumnAttr = filColumnAttr;
    }


    /**
     * 若不存在，做一个初始化
     */
    public void checkFileColumnAttr() {
        // Creates the attributes only when absent, so existing values survive repeated calls;
        // after this, getFileColumnAttr no longer returns null.
        if (this.fileColumnAttr == null)
            this.fileColumnAttr = new MF_FileColumnAttr();
    }
}
