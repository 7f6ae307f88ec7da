package com.dormelio.pub.tools;

/**
 * 可取消的进展处理过程
 */
public interface I_ProgressAct {
    /**
     * 取消当前操作
     */
    public void cancelProgress();
}
