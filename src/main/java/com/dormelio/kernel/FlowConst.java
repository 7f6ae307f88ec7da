package com.dormelio.kernel;

/**
 * 与流程相关的常量列表。<br>
 * 主要用于扩展编码模式中的代码模板id传递
 */
public class FlowConst {

    /**
     * 配合扩展编码使用的代码模板id
     */
    public static class CodeTempIds {
        /**
         * 流程对象成型框架的代码模板id
         */
        public static final String FLOW_FRAME = "bca.Flow.Frame";
        /**
         * 节点的对象化脚本的代码模板id
         */
        public static final String NODE_SOURCE = "bca.DynamicNode.Source";

        /**
         * 针对节点中变量赋值提供的可附加代码模板:变量相关的流程操作行为代码
         */
        public static final String NODE_VAR_ACTION = "bca.DynamicNode.VarAction";
    }

}
