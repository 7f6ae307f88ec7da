/*
 * Records a snapshot of a flow definition, as the existing comment says. The constructor takes the
 * current value of Timetool.nowTime. It stores the main flow's name and files a FlowSerialUnit for
 * the main flow under that name. The subflows map is a TreeMap, so its units iterate in name
 * order. getSubflows returns the live map itself, and it is the only way to add more units, since
 * the field has no setter.
 */
package com.dormelio.kernel.util;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.pub.tools.Timetool;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 流程定义快照。
 * 表示在生成期的一个时间点，流程定义的快照。
 *
 */
@XmlRootElement
public class FlowSerialUnitX implements Serializable {
    private static final long serialVersionUID = 20090527L;

    /**
     * 主流程名称
     */
    private String mainFlowName ="";
    /**
     * 快照生成时间
     */
    private long expTime;
    /**
     * 按流程名索引的流程序列化单元
     */
    private final Map<String, FlowSerialUnit> subflows;
    
    public Map<String, FlowSerialUnit> getSubflows() {
        return subflows;
    }

    /**
     * No-arg constructor required by JAXB.
     */
    private FlowSerialUnitX() {
        // Used when JAXB rebuilds the object; mainFlowName then stays "" and expTime stays 0 until
        // the unmarshaller fills them.
        this.subflows = new TreeMap<String, FlowSerialUnit>();
    }

    public FlowSerialUnitX(WfFlowRegRt flow, WfFlowVerRt flowVer, WfFlowBuildRt flowBuild) { 
        this.subflows = new TreeMap<String, FlowSerialUnit>();
        // Reads the field's value at the moment of construction; later changes to Timetool.nowTime
        // do not affect this snapshot.
        expTime = Timetool.nowTime;
        mainFlowName = flow.getFlowName();
        
        FlowSerialUnit u = new FlowSerialUnit(flow, flowVer, flowBuild);
        // The main flow's own unit goes into subflows under its own name, so it can be looked up
        // the same way as any other unit.
        subflows.put(mainFlowName, u);
    }

    public String getMainFlowName() {
        return mainFlowName;
    }

    public long getExpTime() {
        return expTime;
    }
}
