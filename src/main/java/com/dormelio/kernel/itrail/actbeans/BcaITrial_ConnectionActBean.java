/*
 * Trail record for an action on a named connection within one runtime path. The connection name is
 * both the focus object and part of the description, with the path id appended.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;
import com.dormelio.kernel.itrail.ITrailTools;

public class BcaITrial_ConnectionActBean extends AbstractBcaITrailBean {
    final String connectionName;

    private final int runtimePathId;

    public BcaITrial_ConnectionActBean(int stepSerial, BcaITrailType ilogType, String connectionName, int runtimePathId) {
        super(stepSerial, ilogType);
        this.connectionName = connectionName;
        this.runtimePathId = runtimePathId;
    }

    public BcaITrailType getILogType() {
        return ilogType;
    }

    public String getDesc() {
        // For connection "c1" on path 3 this yields the type text followed by ":c1,rou:3".
        String txt = ITrailTools.getITrailTypeText(ilogType) + ":" + connectionName + ",rou:" + runtimePathId;
        return txt;
    }

    public String getFocusObjName() {
        return connectionName;
    }

    public int getRuntimePathId() {
        return runtimePathId;
    }

}
