/*
 * Renders node source code from the code template pool, through a single shared instance and one
 * env map that every render reads. The first getFlowScriptCreator call checks that the required
 * templates exist, and shows an error dialog if any are missing. makeNodeRuntimeBindingPropScript
 * puts the node name and each input binding's values into env, renders the per-input assignment
 * snippets (and temporary functions for multi-statement expressions), and then renders the node
 * Frame and prepareRuntimeBindedProperty templates from the same env.
 */
package com.dormelio.kernel;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.kernel.po.WfNodeRuntimePropBindO;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.collections.CollectionTool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 供流程模型渲染，与特定目标代码相关的生成动作
 */
public class FlowScriptCreator {

    private final static Log log = LogFactory.getLog();


    static CodeTemplatePool sourceTemplatePool = CodeTemplatePool.getPool();


    AbstractApp app = AbstractApp.getApp();


    /**
     * env is never cleared, so keys set while rendering one node, such as internalTempFuncName,
     * are still present when the next node is rendered.
     */
    Map<String, Object> env = new HashMap<String, Object>();


    private WfFlowBuildRt fvb;


    /**
     * 记录模板检查及代码生成的错误信息
     */
    protected StringBuffer errInfo = new StringBuffer();


    private static FlowScriptCreator flowScriptCreator = null;


    private FlowScriptCreator() {
    }


    /**
     * The instance is created on the first call, and only then are the templates checked; the
     * check's result does not stop the instance from being returned.
     */
    public static FlowScriptCreator getFlowScriptCreator() {
        if (flowScriptCreator == null) {
            flowScriptCreator = new FlowScriptCreator();

            // 检查所有由这个类使用的EtlCodeTemplates是否已经在CodeTemplates编码数据库中存在

            flowScriptCreator.checkAllEtlCodeTemplatesExist(true);

        }

        return flowScriptCreator;
    }


    public void setFvb(WfFlowBuildRt fvb) {
        this.fvb = fvb;
    }



    /**
     * 检查所有由本类使用的EtlCodeTemplates是否已经在CodeTemplates编码数据库中存在
     * @param showWarnDialog
     * @return
     */
    boolean checkAllEtlCodeTemplatesExist(boolean showWarnDialog) {

        // Each failed check below adds one, so any nonzero total means at least one required
        // template part is missing.
        int absentContents = 0;

        // Clears earlier messages, so errInfo describes only this check.
        errInfo.setLength(0);

        CollectionTool<String> t = new CollectionTool<String>();
        if (SGlobal.debugLogEnable) {
            log.debug("templates : %s", t.listAllMapKey(sourceTemplatePool.getTemplateRegs().getMapByK2(), "; "));
        }

        absentContents += (sourceTemplatePool.checkContentExist(FlowConst.CodeTempIds.NODE_SOURCE , "Frame", true, errInfo)? 0 : 1);
        absentContents += (sourceTemplatePool.checkContentExist(FlowConst.CodeTempIds.NODE_SOURCE , "onEnter", false, errInfo)? 0 : 1);
        absentContents += (sourceTemplatePool.checkContentExist(FlowConst.CodeTempIds.NODE_SOURCE , "onLeft", false, errInfo)? 0 : 1);
        absentContents += (sourceTemplatePool.checkContentExist(FlowConst.CodeTempIds.NODE_SOURCE , "prepareRuntimeBindedProperty", true, errInfo)? 0 : 1);
        absentContents += (sourceTemplatePool.checkContentExist(FlowConst.CodeTempIds.NODE_VAR_ACTION , "prepareRuntimeBindedProp_TempExternalFunc", true, errInfo)? 0 : 1);
        absentContents += (sourceTemplatePool.checkContentExist(FlowConst.CodeTempIds.NODE_VAR_ACTION , "prepareRuntimeBindedProperty", true, errInfo)? 0 : 1);
        absentContents += (sourceTemplatePool.checkContentExist(FlowConst.CodeTempIds.NODE_VAR_ACTION , "prepareRuntimeBindedProperty_UseTempFunc", true, errInfo)? 0 : 1);


        // Records that this class uses both template groups, whether or not the checks above
        // passed.
        sourceTemplatePool.regTemplateUsing(FlowConst.CodeTempIds.NODE_SOURCE , getClass(), "pxz");
        sourceTemplatePool.regTemplateUsing(FlowConst.CodeTempIds.NODE_VAR_ACTION , getClass(), "pxz");

        // When every part is present, the method returns true without showing a dialog; otherwise
        // the dialog is shown.
        if (absentContents == 0)
            return true;

        assert (app!=null);
        Wftool.messageDialogFmt("错误", 0,
                "缺少模板，无法生成bca流程模型代码。\n请查看日志，并检查模板数据库。\n\n%s", errInfo.toString());

        return false;
    }




    /**
     * 对于设置了运行时属性捆绑的脚本对象，与之关联生成最终对象渲染模板生成最终生成结果代码
     * @param wfNode - 节点对象
     * @param nodeFrame - 返回节点成型代码，包括对象创建定义，输入参数、输出设置等
     * @param prepareRuntimeBindedProperty - 返回节点的所有输入（流程读取值键值对）赋值脚本
     * @param externalTempFuncSource - 返回外部变量取值用临时函数脚本
     */
    public void makeNodeRuntimeBindingPropScript(WfNodeRt wfNode, StringBuffer nodeFrame, StringBuffer prepareRuntimeBindedProperty, StringBuffer externalTempFuncSource) {

        // A node with no input or output bindings returns immediately, leaving the buffers and env
        // untouched.
        if (wfNode.runtimePropBindList_Input.isEmpty() && wfNode.runtimePropBindList_Output.isEmpty())
            return;

        // The counter restarts at zero for each node, so temporary functions are named
        // BindPropInp_1, BindPropInp_2 and so on within that node's output.
        int tempFuncSerial = 0;// 用于生成临时函数名（供方法体内生成最终引用时同步，不要调整）

        env.put("nodeVarName", wfNode.getNodeName());// 脚本中节点的实例名称

        StringBuffer externalPrepareBody = new StringBuffer();
        StringBuffer externalUpdateBody = new StringBuffer(); // 用于节点输出的外部属性赋值脚本

        for (WfNodeRuntimePropBindI bp : wfNode.runtimePropBindList_Input.values()) {
            env.put("runtimePropName", bp.getRuntimePropKey());
            env.put("bindedInputExpress", bp.getInputBindingTargetExpress());
            env.put("destVarType", bp.getMappedJavaType());

            // This is a plain substring test, so any expression containing "return" anywhere takes
            // the temporary-function path. With two such inputs, the second one gets
            // BindPropInp_2.
            if (bp.getInputBindingTargetExpress().contains("return")) {//表达式为多语句以return结束，需导致临时过程生成
                tempFuncSerial++;// 计数

                // 在节点外函数环境，根据输入属性赋值需求，生成临时函数与调用点
                String internalTempFuncName = "BindPropInp_" + tempFuncSerial;

                env.put("internalTempFuncName", internalTempFuncName);
                env.put("tempExtFuncBody", bp.getInputBindingTargetExpress());

                // The temporary function goes to the caller's externalTempFuncSource, and the call
                // that uses it goes into externalPrepareBody; both are rendered from the same env,
                // so the name matches.
                externalTempFuncSource.append(sourceTemplatePool.makeSource(FlowConst.CodeTempIds.NODE_VAR_ACTION, "prepareRuntimeBindedProp_TempExternalFunc", env, true, errInfo));
                externalPrepareBody.append(sourceTemplatePool.makeSource(FlowConst.CodeTempIds.NODE_VAR_ACTION, "prepareRuntimeBindedProperty_UseTempFunc", env, true, errInfo));
            } else {
                externalPrepareBody.append(sourceTemplatePool.makeSource(FlowConst.CodeTempIds.NODE_VAR_ACTION, "prepareRuntimeBindedProperty", env, true, errInfo));
            }
        }


        // Each iteration overwrites the same env keys, so after the loop they hold the last output
        // binding's values; when that binding names a target variable, destVarType becomes the
        // packed form of its mapped type.
        for (WfNodeRuntimePropBindO bp : wfNode.runtimePropBindList_Output.values()) {
            env.put("runtimePropName", bp.getRuntimePropKey());
            env.put("destVarType", bp.getMappedJavaType());

            if (!Stringtool.isStringEmpty(bp.getOutputBindingTargetVar(), true)) {
                env.put("updateDestVarName", bp.getOutputBindingTargetVar());
                env.put("destVarType", Toolfunc.getPackedTypeBySimpleType(bp.getMappedJavaType()));

            }
        }


        // The collected input assignments are placed in env so the Frame and prepare templates
        // below can embed them.
        env.put("prepareRuntimeBinderPropBody", externalPrepareBody.toString());

        env.put("updateRuntimeBinderPropBody", externalUpdateBody.toString()); //针对节点输出的外部属性赋值脚本


        // 根据编写的内嵌节点属性赋值方法渲染内嵌方法
        nodeFrame.append(sourceTemplatePool.makeSource(FlowConst.CodeTempIds.NODE_SOURCE , "Frame", env, true, errInfo));

        // Rendered after Frame from the same env, so both outputs see the same node name and
        // binding bodies.
        prepareRuntimeBindedProperty.append(sourceTemplatePool.makeSource(FlowConst.CodeTempIds.NODE_SOURCE , "prepareRuntimeBindedProperty", env, true, errInfo));
    }
}
