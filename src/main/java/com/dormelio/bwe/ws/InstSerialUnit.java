/*
 * Debug-only holder that pairs a workflow instance with its runtime Java shell so both can be
 * serialized together. It has no behaviour beyond returning the two references it was constructed
 * with.
 */
package com.dormelio.bwe.ws;

import com.dormelio.bwe.WfInstance;
import com.dormelio.kernel.WfRuntimeJavaShell;

import java.io.Serializable;

/**
 * 仅供调试。用来获取序列化过的Instance对象。
 * 使用时,哪一个部分有问题，都可能导致无法序列化成功。此对象仅供调试，线上禁止使用。
 */
public class InstSerialUnit implements Serializable {
    /**
     * A fixed id keeps earlier serialized forms readable as long as the fields stay the same.
     */
    private final static long serialVersionUID = 20090527L;
    private WfInstance instance;

    private WfRuntimeJavaShell runtimeJavaShell;

    /**
     * @param inst WfInstance
     */
    public InstSerialUnit(WfInstance inst, WfRuntimeJavaShell runtimeJavaShell) {
        this.instance = inst;
        this.runtimeJavaShell = runtimeJavaShell;
    }

    /**
     * @return WfInstance
     */
    public WfInstance getInstance() {
        return instance;
    }

    /**
     * @return WfRuntimeJavaShell
     */
    public WfRuntimeJavaShell getRuntimeJavaShell() {
        return runtimeJavaShell;
    }
}
