package com.dormelio.bwe.proxy;

import com.dormelio.bwe.EngineManager;
import com.dormelio.pub.util.NInfo;

/**
 * 引擎向Agent端发出执行请求的代理接口。
 */
public interface I_RemoteActivityProxy {

    /**
     * 初始化代理。
     */
    public void initProxy(EngineManager em) ;

    /**
     * 通知有任务到达。
     */
    public boolean notifyTaskArriving(String host, String app, NInfo ninfo) ;

}
