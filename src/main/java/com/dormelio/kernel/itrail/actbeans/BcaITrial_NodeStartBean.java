/*
 * Node trail record that adds nothing to its base, so it describes a node by name and path only.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;

public class BcaITrial_NodeStartBean extends BcaITrial_NodeActBean {

    public BcaITrial_NodeStartBean(int stepSerial, BcaITrailType ilogType, String nodeName, int runtimePathId) {
        super(stepSerial, ilogType, nodeName, runtimePathId);
    }

}
