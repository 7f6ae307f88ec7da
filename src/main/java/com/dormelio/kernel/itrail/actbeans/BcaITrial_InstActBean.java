/*
 * Trail record for an action on a flow instance, keeping flow name, instance id, business serial
 * and input arguments. getDesc joins the type text, flow name, instance id and business serial
 * with commas, and the focus object is the instance id as text.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;
import com.dormelio.kernel.itrail.ITrailTools;
import com.dormelio.pub.util.WfProperties;

public class BcaITrial_InstActBean extends AbstractBcaITrailBean {
    final String flowName;

    final int instId;

    final String bserial;

    final WfProperties inArgs;

    public BcaITrial_InstActBean(int stepSerial, BcaITrailType ilogType, String flowName, int instId, String bserial,
            WfProperties inArgs) {
        super(stepSerial, ilogType);
        this.flowName = flowName;
        this.instId = instId;
        this.bserial = bserial;
        this.inArgs = inArgs;
    }

    public BcaITrailType getILogType() {
        return ilogType;
    }

    public String getDesc() {
        // For flow "f1", instance 12 and business serial "b9" this gives the type text followed by
        // ":f1,12,b9".
        String txt = ITrailTools.getITrailTypeText(ilogType) + ":" + flowName + "," + instId + "," + bserial;
        return txt;
    }

    public String getFocusObjName() {
        return Integer.toString(instId);
    }

}
