/*
 * Bundles a flow's registration, version and build objects into one Serializable, JAXB-rooted
 * unit. The build's page map is kept in its own field so getFlowPages can return it directly. That
 * field is filled only by setFvb, so the pages always follow the most recently set build.
 */
package com.dormelio.kernel.util;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVerRt;

import java.io.Serializable;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FlowSerialUnit implements Serializable {
    private static final long serialVersionUID = 20090527L;
    private WfFlowRegRt flow;
    private WfFlowVerRt flowVer;
    private WfFlowBuildRt fvb;
    private Map<String, WfFlowPageRt> flowPages;
    
    /**
     * Leaves every field null; getFlowPages returns null until setFvb is called.
     */
    public FlowSerialUnit(){}
    
    public FlowSerialUnit(WfFlowRegRt flow, WfFlowVerRt flowVer, WfFlowBuildRt fvb) {
        this.flow = flow;
        this.flowVer = flowVer;
        // Goes through setFvb rather than plain assignment so flowPages is filled as well; a null
        // build throws NullPointerException here.
        this.setFvb(fvb);
    }

    public WfFlowRegRt getFlow() {
        return flow;
    }

    public void setFlow(WfFlowRegRt flow) {
        this.flow = flow;
    }

    public WfFlowVerRt getFlowVer() {
        return flowVer;
    }

    public void setFlowVer(WfFlowVerRt flowVer) {
        this.flowVer = flowVer;
    }

    public WfFlowBuildRt getFvb() {
        return fvb;
    }

    public void setFvb(WfFlowBuildRt fvb) {
        this.fvb = fvb;
        // Copies the reference, not the contents, so later changes to the build's map show up here
        // too.
        flowPages = fvb.flowPages;
    }
    
    public Map<String, WfFlowPageRt> getFlowPages() {
        return flowPages;
    }
}
