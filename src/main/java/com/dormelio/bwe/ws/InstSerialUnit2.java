/*
 * Debug-only snapshot of a workflow instance together with the current runtime values of its
 * nodes' and subjects' properties. The constructor walks every node and subject of the instance's
 * flow build and asks the runtime flow for each declared property by owner name and key. It stores
 * the non-null results in a two-level map, keyed first by node or subject name and then by
 * property name. The getters return the held references directly.
 */
package com.dormelio.bwe.ws;

import com.dormelio.bwe.WfInstance;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 仅供调试。用来获取序列化过的Instance对象。
 * 使用时,哪一个部分有问题，都可能导致无法序列化成功。此对象仅供调试，线上禁止使用。
 */
public class InstSerialUnit2 implements Serializable {
    private final static long serialVersionUID = 20090527L;

    /**
     * 对应的Instance。
     */
    private final WfInstance instance;

    /**
     * RuntimeFlow的属性
     */
    // [Node|Subject] -> [属性名称 -> 属性值]
    protected final Map<String, Map<String, Object>> runtimeObjPropMap = new ConcurrentHashMap<String, Map<String, Object>>();

    public InstSerialUnit2(WfInstance inst) {
        this.instance = inst;

        // 根据WfFlowBuildRt中节点和主题的属性名，从运行时流程中复制属性值。
        StringBuffer errinfo = new StringBuffer();
        // Iterates over copies of the node collection and of each key set, not over the build's
        // live collections.
        List<WfNodeRt> nodes = new ArrayList<WfNodeRt>(inst.fvb.nodes.values());
        for (WfNodeRt n : nodes) {
            Map<String, Object> nvals = runtimeObjPropMap.get(n.getNodeName());
            // Get-or-create per name: a node and a subject with the same name share one inner map,
            // and a later key overwrites an earlier one.
            if (nvals == null) {
                nvals = new ConcurrentHashMap<String, Object>();
                runtimeObjPropMap.put(n.getNodeName(), nvals);
            }

            Set<String> pkeys = new HashSet<String>(n.properties.keySet());
            for (String key : pkeys) {
                // Cleared before each lookup so every getGlobalField call starts with an empty
                // error buffer.
                errinfo.setLength(0);
                Object val = inst.runtimeJavaShell.runtimeFlow.getGlobalField(n.getNodeName(), key,
                    errinfo);
                // ConcurrentHashMap rejects null values, so a property with no runtime value is
                // left out rather than stored.
                if (val != null) {
                    nvals.put(key, val);
                }
            }
        }

        List<WfSubjectRt> subjects = new ArrayList<WfSubjectRt>(inst.fvb.subjects.values());
        for (WfSubjectRt subj : subjects) {
            Map<String, Object> nvals = runtimeObjPropMap.get(subj.getSubjectName());
            if (nvals == null) {
                nvals = new ConcurrentHashMap<String, Object>();
                runtimeObjPropMap.put(subj.getSubjectName(), nvals);
            }

            Set<String> pkeys = new HashSet<String>(subj.properties.keySet());
            for (String key : pkeys) {
                errinfo.setLength(0);
                Object val = inst.runtimeJavaShell.runtimeFlow.getGlobalField(subj.getSubjectName(),
                    key, errinfo);
                if (val != null) {
                    nvals.put(key, val);
                }
            }
        }
    }

    /**
     * @return WfInstance
     */
    public WfInstance getInstance() {
        return instance;
    }

    /**
     * @return Map
     */
    public Map<String, Map<String, Object>> getRuntimeObjPropMap() {
        return runtimeObjPropMap;
    }
}
