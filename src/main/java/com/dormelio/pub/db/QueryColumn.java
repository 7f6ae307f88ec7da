/*
 * Mutable bean with a no-argument constructor and a getter and setter per property, so a caller
 * fills it one property at a time. Nothing checks or links the values: unset strings stay null and
 * unset ints stay 0.
 */
package com.dormelio.pub.db;

import java.io.Serializable;

/**
 * Column metadata of a query result (from ResultSetMetaData).
 */
public class QueryColumn implements Serializable {

    private static final long serialVersionUID = 20090527L;
    /**
     * name and label are separate properties; setting one never changes the other.
     */
    private String name;
    private String label;
    /**
     * Numeric type code; typeName and className hold type text and are set separately, so nothing
     * keeps the three in agreement.
     */
    private int type;
    private String typeName;
    private String className;
    /**
     * The size properties default to 0 when never set, which reads the same as a real 0.
     */
    private int displaySize;
    private int precision;
    private int scale;

    public QueryColumn() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public void setDisplaySize(int displaySize) {
        this.displaySize = displaySize;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
