/*
 * Describes one column of an alias-based table: its index, its title, the bean property it reads,
 * and its pixel width. The values are only stored and returned.
 */
package com.dormelio.pub.gui.jtablex;

/**
 * 表格列别名描述：列号、列名、bean属性名、列宽
 */
public class TableColumnAliasUtil {

    /**
     * 列号
     */
    private int columnNo;
    /*
     * 列名
     */
    private String title;
    /*
     * getXXXX 或者 isXXXX 的属性名
     */
    private String columnAliasName;
    /**
     * 列宽，未指定时按每个字符 18 像素计算
     */
    private int width;

    public TableColumnAliasUtil(int columnNo, String title,
            String columnAliasName, int width) {
        this.columnNo = columnNo;
        this.title = title;
        this.columnAliasName = columnAliasName;
        this.width = width;
    }

    public TableColumnAliasUtil(int columnNo, String title, String columnAliasName) {
        // The default width is 18 pixels per title character, so a four-character title gives 72;
        // the title must be non-null for this overload.
        this(columnNo, title, columnAliasName, title.length() * 18);
    }

    public int getColumnNo() {
        return columnNo;
    }

    public void setColumnNo(int columnNo) {
        this.columnNo = columnNo;
    }

    /**
     * Returns the title field, which setColumnName also writes.
     */
    public String getColumnName() {
        return title;
    }

    public void setColumnName(String columnName) {
        this.title = columnName;
    }

    public String getColumnAliasName() {
        return columnAliasName;
    }

    public void setColumnAliasName(String columnAliasName) {
        this.columnAliasName = columnAliasName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
