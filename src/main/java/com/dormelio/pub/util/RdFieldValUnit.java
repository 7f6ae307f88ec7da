/*
 * Plain holder for one field value plus the object type, object name, field name and variable type
 * that identify it.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;

public class RdFieldValUnit {
    public char      objType;
    public String    objName;
    public String    fieldName;
    public String    varType;
    public Object    value;

    public RdFieldValUnit(char objType, String objName, String fieldName, String varType, Object value) {
        this.objType = objType;
        this.objName = objName;
        this.fieldName = fieldName;
        this.varType = varType;
        this.value = value;
    }

    public String getWholeFieldName() {
        return objName + "." + fieldName;
    }

    public boolean isValueNull() {
        // Only a String can count as null here, via Stringtool's emptiness check; a null reference
        // or any other type gives false.
        if (value instanceof String) return Stringtool.isStringEmpty((String) value, false);
        else return false;
    }

    @Override
    public String toString() {
        return Wftool.overviewObjectFields(this, "*", "    ", "; ", true, null);
    }
}
