/*
 * Immutable holder for one equality criterion. The property name, Hibernate type and value are
 * fixed in the constructor and exposed only through getters, so an instance can be kept or
 * serialized with the query that uses it.
 */
package com.dormelio.pub.db;

import java.io.Serializable;

import org.hibernate.type.Type;

/**
 * One "varName = ?" criterion of a where clause: property name, type and value.
 */
public class HqlFieldValuePair implements Serializable {

    private static final long serialVersionUID = 20090527L;
    private final String varName;
    private final Type type;
    private final Object val;

    public HqlFieldValuePair(String varName, Type type, Object val) {
        this.varName = varName;
        this.type = type;
        this.val = val;
    }

    public String getVarName() {
        return varName;
    }

    public Type getType() {
        return type;
    }

    public Object getVal() {
        return val;
    }

    @Override
    public String toString() {
        // The type is shown by getName and printed as "null" when absent, so logging a pair
        // without a type does not throw.
        return "HqlFieldValuePair{" + "varName=" + varName + ", type=" + (type == null ? null : type.getName()) + ", val=" + val + '}';
    }
}
