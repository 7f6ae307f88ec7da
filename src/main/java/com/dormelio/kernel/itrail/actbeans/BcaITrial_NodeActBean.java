/*
 * Shared base for node trail records, keeping the node name and its runtime path id. Subclasses
 * reuse the node name as focus object and may override getDesc.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;
import com.dormelio.kernel.itrail.ITrailTools;

public abstract class BcaITrial_NodeActBean extends AbstractBcaITrailBean {
    final int runtimePathId;

    final String nodeName;

    public BcaITrial_NodeActBean(int stepSerial, BcaITrailType ilogType, String nodeName, int runtimePathId) {
        super(stepSerial, ilogType);
        this.nodeName = nodeName;
        this.runtimePathId = runtimePathId;
    }

    public BcaITrailType getILogType() {
        return ilogType;
    }

    public String getDesc() {
        // For node "n1" on path 4 this gives the type text followed by ":n1(rou:4)".
        String txt = ITrailTools.getITrailTypeText(ilogType) + ":" + nodeName + "(rou:" + runtimePathId + ")";
        return txt;
    }

    public String getFocusObjName() {
        return nodeName;
    }
}
