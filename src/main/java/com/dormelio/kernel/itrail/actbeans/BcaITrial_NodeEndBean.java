/*
 * Node trail record that adds the node's run length, which replaces the base description so the
 * length appears between the node name and the path id.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;
import com.dormelio.kernel.itrail.ITrailTools;

public class BcaITrial_NodeEndBean extends BcaITrial_NodeActBean {

    public final int nodeRunLen;

    public BcaITrial_NodeEndBean(int stepSerial, BcaITrailType ilogType, String nodeName, int runtimePathId,
            int nodeRunLen) {
        super(stepSerial, ilogType, nodeName, runtimePathId);
        this.nodeRunLen = nodeRunLen;
    }

    public String getDesc() {
        // For node "n1", run length 250 and path 4 this gives the type text followed by ":n1
        // rlen:250 (rou:4)".
        String txt = ITrailTools.getITrailTypeText(ilogType) + ":" + nodeName + " rlen:" + nodeRunLen + " (rou:"
                + runtimePathId + ")";
        return txt;
    }

}
