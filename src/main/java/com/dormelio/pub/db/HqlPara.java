/*
 * Immutable pair of a Hibernate type and a value. It is set once in the constructor and only read
 * afterwards, so it can be queued and serialized with its query.
 */
package com.dormelio.pub.db;

import java.io.Serializable;

import org.hibernate.type.Type;

/**
 * One typed HQL value, bound as qry.setParameter(i, getVal(), getType()).
 */
public class HqlPara implements Serializable {

    private static final long serialVersionUID = 20090527L;
    private final Type type;
    private final Object val;

    public HqlPara(Type type, Object val) {
        this.type = type;
        this.val = val;
    }

    public Type getType() {
        return type;
    }

    public Object getVal() {
        return val;
    }

    @Override
    public String toString() {
        // A missing type prints as "null" instead of throwing.
        return "HqlPara{" + "type=" + (type == null ? null : type.getName()) + ", val=" + val + '}';
    }
}
