/*
 * Trail record for a runtime path, keeping its own path id, the node where it begins and a parent
 * path id. The description names the starting node and path id, and the path id as text is the
 * focus object.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;
import com.dormelio.kernel.itrail.ITrailTools;

public class BcaITrial_RouteActBean extends AbstractBcaITrailBean {
    private final int runtimePathId;

    final String nodeName;

    /**
     * Held as a long while the path's own id is an int; getDesc does not include it.
     */
    final long parentPathId;

    public BcaITrial_RouteActBean(int stepSerial, BcaITrailType ilogType, int pathId, String nodeName, long parentPathId) {
        super(stepSerial, ilogType);
        this.runtimePathId = pathId;
        this.nodeName = nodeName;
        this.parentPathId = parentPathId;
    }

    public BcaITrailType getILogType() {
        return ilogType;
    }

    public String getDesc() {
        // For node "n1" and path 5 this gives the type text followed by ":开始于（n1）, rou:5".
        String txt = ITrailTools.getITrailTypeText(ilogType) + ":开始于（" + nodeName + "）, rou:" + runtimePathId;
        return txt;
    }

    public String getFocusObjName() {
        return Integer.toString(runtimePathId);
    }

    public int getRuntimePathId() {
        return runtimePathId;
    }
}
