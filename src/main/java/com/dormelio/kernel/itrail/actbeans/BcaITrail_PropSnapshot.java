/*
 * Fixed holder pairing an object name and property name with one captured value; the constructor
 * parameter oldValue is stored as value, and all three fields are public and final.
 */
package com.dormelio.kernel.itrail.actbeans;

import java.io.Serializable;

/**
 * 对属性做快照
 */
public class BcaITrail_PropSnapshot implements Serializable {
    private static final long serialVersionUID = 20090527L;

    public final String objName;
    public final String propName;
    public final Object value;

    public BcaITrail_PropSnapshot(String objName, String propName, Object oldValue) {
        this.objName = objName;
        this.propName = propName;
        this.value = oldValue;
    }
}
