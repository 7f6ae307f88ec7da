/*
 * Immutable holder for one assignment of an HQL UPDATE. All three parts are fixed in the
 * constructor and only read back through the getters, so an instance can be shared or serialized
 * along with the query it belongs to.
 */
package com.dormelio.pub.db;

import java.io.Serializable;

import org.hibernate.type.Type;

/**
 * One "field = ?" of an HQL UPDATE SET clause: field name, type and value.
 */
public class HqlFieldPara implements Serializable {

    private static final long serialVersionUID = 20090527L;
    private final String fieldName;
    private final Type type;
    private final Object val;

    public HqlFieldPara(String fieldName, Type type, Object val) {
        this.fieldName = fieldName;
        this.type = type;
        this.val = val;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Type getType() {
        return type;
    }

    public Object getVal() {
        return val;
    }

    @Override
    public String toString() {
        // Prints the type by its Hibernate name, or "null" when no type was given, so toString
        // never dereferences a missing type.
        return "HqlFieldPara{" + "fieldName=" + fieldName + ", type=" + (type == null ? null : type.getName()) + ", val=" + val + '}';
    }
}
