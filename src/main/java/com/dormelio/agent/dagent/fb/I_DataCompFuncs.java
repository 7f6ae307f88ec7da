package com.dormelio.agent.dagent.fb;

import com.dormelio.pub.util.MethodAttr;

/**
 * 数据比较函数的提供者。
 */
public interface I_DataCompFuncs {

    /**
     * 列出提供的所有函数。
     *
     * @return
     */
    public MethodAttr[] listFunctions();
}
