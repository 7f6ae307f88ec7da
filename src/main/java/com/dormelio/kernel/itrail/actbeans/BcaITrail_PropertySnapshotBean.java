/*
 * Trail record that gathers named property values taken at one point of execution, together with a
 * location text. Callers create it, add values with setProperty, and getDesc renders the type
 * text, the whole map and the location in one line.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;
import com.dormelio.kernel.itrail.ITrailTools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用于记录在某个动作时的属性快照；
 */
public class BcaITrail_PropertySnapshotBean extends AbstractBcaITrailBean {

    final String locationInfo;

    /**
     * Insertion order is kept, so getDesc lists properties in the order they were added; setting
     * an existing key replaces its value but keeps its first position.
     */
    private final Map<String, Object> snapshotMap = new LinkedHashMap<String, Object>();

    /**
     * 
     * @param stepSerial
     * @param ilogType
     * @param locationInfo 位置描述
     */
    public BcaITrail_PropertySnapshotBean(int stepSerial, BcaITrailType ilogType, String locationInfo) {
        super(stepSerial, ilogType);
        this.locationInfo = locationInfo;
    }

    public BcaITrailType getILogType() {
        return ilogType;
    }

    public String getDesc() {
        // With two properties a=1 and b=2 added in that order and location "n1", the result is the
        // type text followed by ":({a=1, b=2}) at n1".
        String txt = ITrailTools.getITrailTypeText(ilogType) + ":(" + getSnapshotMap() + ") at " + locationInfo;
        return txt;
    }

    public void setProperty(String key, Object val) {
        getSnapshotMap().put(key, val);
    }

    public Map<String, Object> getSnapshotMap() {
        return snapshotMap;
    }

    public String getFocusObjName() {
        return "PropertySnapshot";
    }
}
