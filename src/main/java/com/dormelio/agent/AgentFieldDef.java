/*
 * Holds string constants shared by agent plugins: the app config key for the plugin class,
 * variable names used when encoding and decoding activity fields, and the return-value strings an
 * activity reports. getNormalActRetVal turns a numeric Ret code into one of those return strings.
 */
package com.dormelio.agent;

import com.dormelio.api.pub.Ret;

/**
 * 插件的一些通用字段的encode/decode字段
 */
public class AgentFieldDef {


    /**
     * app配置中准备运行的插件类
     */
    public final static String AC_Plugin = "ActPlugin";




    /**
     * 主要变量名常数
     */
    public static class VarName {

        //系统账务的字段名
        public final static String VN_engagedApp = "engagedApp";
        public final static String VN_engagedHost = "engagedHost";

        /**
         * 采集的插件的ID字段名
         */
        public static final String VN_activityId = "activityId";
        public static final String VN_subjectTemplateId = "subjectTemplateId";


        public static final String VN_subjectId = "subjectId";

        public static final String VN_nodeId = "nodeId";


        /**
         * 插件配置了轮询线程，加载线程的休眠时间(ms)。
         */
        public final static String VN_threadSleep = "threadSleep";
        public final static String VN_maxWorkTimeLen = "maxWorkTimeLen";
        public final static String VN_expectRunLen = "expectRunLen";
        public final static String VN_maxRunLen = "maxRunLen";
        public final static String VN_minRunLen = "minRunLen";
        public final static String VN_maxSeizeWait = "maxSeizeWait";
        public final static String VN_maxCommitWait = "maxCommitWait";
        /**
         * The flow-level field names share the "flow." prefix, unlike the plain activity field
         * names above.
         */
        public final static String VN_flow_name = "flow.flowName";
        public final static String VN_flow_version = "flow.version";
        public final static String VN_flow_saveSerial = "flow.saveSerial";
        public final static String VN_flow_bserial = "flow.bserial";

        public final static String VN_runInfo = "runInfo";
        public final static String VN_runRet = "runRet";
        public final static String VN_className = "className";
        public final static String VN_pluginFunc = "pluginFunc";
    }

    /**
     * 主任务返回值：
     */
    public static class RetVal {
        /**
         * TIMEOUT, CANCELED and ResultEmpty are never returned by getNormalActRetVal; only
         * SUCCESS, SUCCESS_WITH_WARN and FAILURE come out of it.
         */
        public static final String TIMEOUT = "timeout";
        public final static String SUCCESS = "success";
        public final static String SUCCESS_WITH_WARN = "successWithWarn";
        public final static String FAILURE = "failure";
        public final static String CANCELED = "canceled";

        /**
         * 表示数据采集结果为空。
         */
        public final static String ResultEmpty = "ResultEmpty";


    }


    /**
     * Maps only codes 0 and 1 to success values; any other code, for example -1 or 2, yields
     * "failure".
     */
    public static String getNormalActRetVal(Ret ret) {
        switch (ret.getRetVal()) {
            case 0:
                return RetVal.SUCCESS;
            case 1:
                return RetVal.SUCCESS_WITH_WARN;
        }
        return RetVal.FAILURE;
    }
}
