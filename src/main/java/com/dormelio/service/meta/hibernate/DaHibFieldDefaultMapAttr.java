/*
 * Serializable record pairing an int jdbcType with a type name, a default Java type name and a
 * note, with no logic beyond its accessors.
 */
package com.dormelio.service.meta.hibernate;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Does not override equals or hashCode, so instances compare by reference even when their jdbcType
 * values match.
 */
public class DaHibFieldDefaultMapAttr implements Serializable {
    private static final long serialVersionUID = 20090527;

    /** identifier field */
    private int jdbcType;

    /** nullable persistent field */
    private String jdbcTypeName;

    /** persistent field */
    private String defaultJavaType;

    /** persistent field */
    private String note;

    /** full constructor */
    public DaHibFieldDefaultMapAttr ( int jdbcType, String jdbcTypeName, String defaultJavaType, String note ) {
        this.jdbcType = jdbcType;
        this.jdbcTypeName = jdbcTypeName;
        this.defaultJavaType = defaultJavaType;
        this.note = note;
    }

    /** default constructor */
    public DaHibFieldDefaultMapAttr (  ) {
    }

    /** minimal constructor */
    public DaHibFieldDefaultMapAttr ( int jdbcType ) {
        // Sets only jdbcType; the three strings stay null.
        this.jdbcType = jdbcType;
    }

    public int getJdbcType (  ) {
        return this.jdbcType;
    }

    public void setJdbcType ( int jdbcType ) {
        this.jdbcType = jdbcType;
    }

    public String getDefaultJavaType (  ) {
        return this.defaultJavaType;
    }

    public void setDefaultJavaType ( String defaultJavaType ) {
        this.defaultJavaType = defaultJavaType;
    }

    public String getNote (  ) {
        return this.note;
    }

    public String getJdbcTypeName (  ) {
        return this.jdbcTypeName;
    }

    public void setNote ( String note ) {
        this.note = note;
    }

    public void setJdbcTypeName ( String jdbcTypeName ) {
        this.jdbcTypeName = jdbcTypeName;
    }

    public String toString (  ) {
        // Prints only jdbcType, so records with different names look the same in logs.
        return new ToStringBuilder(this).append("jdbcType", this.getJdbcType()).toString();
    }

}
