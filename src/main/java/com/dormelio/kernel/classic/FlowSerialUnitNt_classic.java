/*
 * Bundles a compiled workflow into one object that can be serialized or marshalled with JAXB: the
 * registration, version and build records, plus the flow's pages, subjects, nodes and connections,
 * and per-node maps of properties, custom property views and methods. Every list and map starts
 * empty rather than null. An instance can be made with no arguments and filled through its
 * setters, or made from the three records and then filled.
 */
package com.dormelio.kernel.classic;

import com.dormelio.kernel.po.WfConnection2;
import com.dormelio.kernel.po.WfFlowBuild;
import com.dormelio.kernel.po.WfFlowPage;
import com.dormelio.kernel.po.WfFlowReg;
import com.dormelio.kernel.po.WfFlowVer;
import com.dormelio.kernel.po.WfNode;
import com.dormelio.kernel.po.WfSubject;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.util.WfPropertyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB can marshal this class as a root element; it builds instances through the public
 * no-argument constructor.
 */
@XmlRootElement
public class FlowSerialUnitNt_classic implements Serializable {
    /**
     * A fixed serial version keeps saved units readable after recompiling, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 20090527L;

    private WfFlowReg flow;                   // 注册信息
    private WfFlowVer flowVer;                // 版本信息
    private WfFlowBuild fvb;                  // 编译信息

    private List<WfFlowPage> flowPages = new ArrayList<WfFlowPage>();
    private List<WfSubject> subjects = new ArrayList<WfSubject>();
    private List<WfNode> nodes = new ArrayList<WfNode>();
    private List<WfConnection2> connections = new ArrayList<WfConnection2>();

    /**
     * Keyed by an Integer, with one property set per key.
     */
    private HashMap<Integer, WfProperties> nodeProperties = new HashMap<Integer, WfProperties>();
    /**
     * Two levels: an Integer key, then the name of each custom property view.
     */
    private HashMap<Integer, HashMap<String, WfPropertyView>> nodeCustPropViewLists = new HashMap<Integer, HashMap<String, WfPropertyView>>();
    /**
     * Two levels like nodeCustPropViewLists, but holding method units by name.
     */
    private HashMap<Integer, HashMap<String, WfMethodUnit>> nodeMethods = new HashMap<Integer, HashMap<String, WfMethodUnit>>();

    /**
     * 构造函数
     */
    public FlowSerialUnitNt_classic() {

    }

    /**
     * 构造函数
     *
     * @param flow     注册信息
     * @param flowVer  版本信息
     * @param fvb      编译信息
     */
    public FlowSerialUnitNt_classic(WfFlowReg flow, WfFlowVer flowVer, WfFlowBuild fvb) {
        // Only the three records are set here; every collection keeps its empty initial value.
        this.flow = flow;
        this.flowVer = flowVer;
        setFvb(fvb);
    }


    public WfFlowReg getFlow() {
        return flow;
    }

    public void setFlow(WfFlowReg flow) {
        this.flow = flow;
    }

    public WfFlowVer getFlowVer() {
        return flowVer;
    }

    public void setFlowVer(WfFlowVer flowVer) {
        this.flowVer = flowVer;
    }

    public WfFlowBuild getFvb() {
        return fvb;
    }

    public void setFvb(WfFlowBuild fvb) {
        this.fvb = fvb;
    }


    /**
     * Returns the live list, not a copy, so adding to it changes this unit directly.
     */
    public List<WfFlowPage> getFlowPages() {
        return flowPages;
    }

    /**
     * Replaces the reference outright; passing null makes later getFlowPages calls return null
     * instead of an empty list.
     */
    public void setFlowPages(List<WfFlowPage> flowPages) {
        this.flowPages = flowPages;
    }

    public List<WfSubject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<WfSubject> subjects) {
        this.subjects = subjects;
    }

    public List<WfNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<WfNode> nodes) {
        this.nodes = nodes;
    }

    public List<WfConnection2> getConnections() {
        return connections;
    }

    public void setConnections(List<WfConnection2> connections) {
        this.connections = connections;
    }

    /**
     * Returns the live map, so callers can put entries into it directly.
     */
    public HashMap<Integer, WfProperties> getNodeProperties() {
        return nodeProperties;
    }

    public void setNodeProperties(HashMap<Integer, WfProperties> nodeProperties) {
        this.nodeProperties = nodeProperties;
    }

    public HashMap<Integer, HashMap<String, WfPropertyView>> getNodeCustPropViewLists() {
        return nodeCustPropViewLists;
    }

    public void setNodeCustPropViewLists(HashMap<Integer, HashMap<String, WfPropertyView>> nodeCustPropViewLists) {
        this.nodeCustPropViewLists = nodeCustPropViewLists;
    }

    public HashMap<Integer, HashMap<String, WfMethodUnit>> getNodeMethods() {
        return nodeMethods;
    }

    public void setNodeMethods(HashMap<Integer, HashMap<String, WfMethodUnit>> nodeMethods) {
        this.nodeMethods = nodeMethods;
    }
}
