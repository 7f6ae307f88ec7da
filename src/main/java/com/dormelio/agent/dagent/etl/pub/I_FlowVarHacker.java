package com.dormelio.agent.dagent.etl.pub;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.util.WfProperties;

import java.util.List;

/**
 * DMDFlowVar在不同的场景下使用不同的存取方式。此接口屏蔽底层实现方式。
 *
 */
public interface I_FlowVarHacker {

    /**
     * 获取varName（全名，例如nodeName.id）单一变量的值。 注意ret必须进行错误解析。
     *
     * @param fullVarName
     * @param ret
     * @return
     */
    public Object getFlowVar(String fullVarName, Ret ret);

    /**
     * 获取varFullNames所有的变量组成一个WfProperties返回当前变量值。若有非法varName,ret返回。
     *
     * @param varFullNames
     * @param ret
     * @param varTypes
     * @return
     */
    public WfProperties requestFlowVars(List<String> varFullNames, List<String> varTypes, Ret ret);

    /**
     * 更新一个单个的FlowVar;
     *
     * @param fullVarName
     * @param value(varTypes自动从value推断)
     * @return
     */
    public Ret updateFlowVar(String fullVarName, Object value);


    /**
     * 更新包含varName所包含的成员至flowvar（若是类型不一致，自动转型)
     * @param properties
     * @param listvarFullName
     * @return 
     */
    public Ret updateFlowVars(WfProperties properties, List<String> listvarFullName);
}
