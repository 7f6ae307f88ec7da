/*
 * Turns a node object's properties and method units into Java source text for a generated script
 * class, and offers regex queries and removal over those properties. createPropDefineScript emits
 * the field declarations. createInternalMethodScript emits a constructor that stores the flow
 * frame, plus one method per method unit that forwards to a frame-side method named object_method
 * with the node itself as first argument. createExternalMethodScriptAt emits those frame-side
 * methods and can also split the text into pre, main and post segments of a SrcPositionInfo.
 * flowBuild must be set before the first two script methods run, because both call
 * getFlowClassName on it.
 */
package com.dormelio.kernel;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.pif.I_ComplexNodeProp;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.InArgItem;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public abstract class BcaSuperBean implements Serializable, I_WfObjInfo {

    private static final long serialVersionUID = 20090527L;

    public static Log log = LogFactory.getLog();


    /**
     * Being transient, this field is not serialized and is null after deserialization until it is
     * reassigned; the script builders dereference it directly.
     */
    public transient WfFlowBuildRt flowBuild;

    /**
     * Holds the node's property table: createPropDefineScript declares one field per entry, and
     * listMyVars matches against its keys.
     */
    public WfProperties properties = new WfProperties();

    // 场景变量表
    public LinkedHashMap<String, WfPropertyView>custPropViewList = new LinkedHashMap<String, WfPropertyView>();

    /**
     * LinkedHashMap keeps insertion order, so the delegating methods and the frame-side methods
     * are generated in the order the units were added.
     */
    public LinkedHashMap<String, WfMethodUnit>methods = new LinkedHashMap<String, WfMethodUnit>();

    public LinkedHashMap objContainer = new LinkedHashMap();



    public static final String BPN_activityId = "activityId";
    public static final String BPN_subjectTemplateId = "subjectTemplateId";
    public static final String BPN_subjectName = "subjectName";


    public static final String BPN_nodeName = "nodeName";
    public static final String BPN_flowId = "flowId";
    public static final String BPN_flowName = "flowName";
    public static final String BPN_version = "version";
    public static final String BPN_saveSerial = "saveSerial";

    public static final String BPN_imports = "imports";
    public static final String BPN_iclassDeclare = "iclassDeclare";
    public static final String BPN_business = "business";
    public static final String BPN_auxiScript = "auxiScript";
    public static final String BPN_bserial = "bserial";

    public static final String BPN_staticFlag = "staticFlag";
    public static final String BPN_note = "note";



    /**
     * These three strings are appended verbatim, in turn, after the field declarations, after the
     * internal methods, and after the external methods; all are empty by default.
     */
    protected String additionalDeclareCode = "";
    protected String additionalInternalFuncCode = "";
    protected String additionalExternalFuncCode = "";


    public abstract String getName();

    public abstract boolean isBaseVar(String varName);

    public abstract void setBasicProperties();

    public abstract String getScriptClassName(); //获得脚本中用于定义建立内部变量的类名

    public abstract void createGlobalMapsScript(String indent, StringBuffer scriptBuf);

    public abstract String getObjBindedInterfaces();

    public abstract void createAdditionalCode(String indent);

    public abstract String getSuperClass();

    // 取得节点对应动态程序框架中的视图代码模板索引API
    public abstract AbstractTemplateView getTemplateView();

    public ArrayList<WfPropUnit>notifyBindedProperties = new ArrayList<WfPropUnit>();//记录与通知程序绑定的属性


    /**
     * Starts with a final _frame field typed as the flow class, then adds one public field per
     * property, initialised with the literal that WfRuntimeJavaShell renders from the stored
     * value; a key "cnt" becomes "<indent>public <type> cnt = <literal>;".
     */
    public String createPropDefineScript(String indent) {
        StringBuilder script = new StringBuilder();
        script.append(String.format("%sfinal %s _frame;\n", indent, flowBuild.getFlowClassName()));

        for (WfPropUnit pu : properties.values()) {
            // Properties with an empty key, and names the subclass reports as base variables, get
            // no field here.
            if (Stringtool.isStringEmpty(pu.key, false) || isBaseVar(pu.key))
                continue;

            script.append(String.format("%spublic %s %s = %s;\n", indent,
                    WfRuntimeJavaShell.getVarTypeStringFromChar(pu.getVarType()),
                    pu.key,
                    WfRuntimeJavaShell.getDescStringFromPropVal(pu.getVarType(), pu.getValAsString())));
        }

        // Extra declarations go after every property field, so they can refer to those fields.
        script.append(additionalDeclareCode);

        return script.toString();
    }

    protected abstract String getSuperSourceInConstructor(String indent);

    /**
     * A unit with args (a, b), method "calc", on object "n1" yields a method calc(<type> a, <type>
     * b) whose body is "_frame.n1_calc(this, a, b);". The frame-side method is produced by
     * createExternalMethodScriptAt.
     */
    public String createInternalMethodScript(String indent) {
        String script = "";

        script += (indent + getScriptClassName() + "(final " + flowBuild.getFlowClassName() + "  _frame) {\n");
        // The subclass's super-call source goes before the _frame assignment, since Java requires
        // any super(...) call to be the constructor's first statement.
        script += getSuperSourceInConstructor(indent + "  ");
        script += (indent + "  this._frame = _frame;\n");
        script += (indent + "}\n");

        for (WfMethodUnit m : methods.values()) {
            String inArgString = "";
            // Starting with "this" makes the node instance the first argument, which matches the
            // leading "me" parameter of the frame-side methods.
            String deliverArg = "this";
            boolean firstArg = true;
            for (InArgItem arg : m.inArgsList) {
                if (firstArg) {
                    inArgString += WfRuntimeJavaShell.getVarTypeStringFromChar(arg.varType) + " " + arg.argName;
                    firstArg = false;
                } else {
                    inArgString += ", " + WfRuntimeJavaShell.getVarTypeStringFromChar(arg.varType) + " " + arg.argName;
                }
                deliverArg += ", ";
                deliverArg += arg.argName;
            }


            script += String.format("%spublic %s %s(%s) {\n", indent,
                    WfRuntimeJavaShell.getVarTypeStringFromChar(m.retType),
                    m.methodName,
                    inArgString);
            // Void methods ('v') just call through; other return types return the frame method's
            // result.
            String retStr = (m.retType == 'v') ? "" : "return ";
            String body;

            // An empty body produces a stub instead of a delegation, returning the default literal
            // for the return type, or doing nothing for void. createExternalMethodScriptAt skips
            // empty bodies, so no frame method exists for these to call.
            if (m.body.trim().length() == 0) { // 没有方法体就认为是虚函数
                String defRetVal = WfRuntimeJavaShell.getDescStringFromPropVal(m.retType, "");
                if (m.retType != 'v')
                    body = String.format("%s  return %s;", indent, defRetVal);
                else
                    body = "";
            } else {
                body =
                        String.format("%s  %s_frame.%s(%s);", indent,
                                retStr, getWholeMethodName(m.methodName), deliverArg);
            }

            script += (body + "\n" + indent + "}\n");
        }


        StringBuffer getSpt = new StringBuffer();
        StringBuffer setSpt = new StringBuffer();
        StringBuffer ovSpt = new StringBuffer();
        StringBuffer dynVarsSpt = new StringBuffer();

        // Uses a fixed two-space indent rather than the indent argument.
        createGetSetScript("  ", getSpt, setSpt, ovSpt, dynVarsSpt);

        // Output order is getters, setters, overview, dynamic fields, and then the extra internal
        // code.
        script += getSpt;
        script += setSpt;
        script += ovSpt;
        script += dynVarsSpt;
        script += additionalInternalFuncCode;


        return script;
    }

    /**
     * Does nothing in this class, so unless a subclass overrides it, nothing is added between the
     * delegating methods and additionalInternalFuncCode.
     */
    public void createGetSetScript(String indent, StringBuffer get, StringBuffer set, StringBuffer fieldOverviewScript, StringBuffer listDynamicFields) {

    }


    /**
     * Builds fragments of generated if-chains, which expect node_prop, val and s in scope. For
     * object "n1", key "cnt" of type 'i', the getter fragment is "if (node_prop.equals("n1.cnt"))
     * return Integer.toString(n1.cnt);" and the setter fragment is "if
     * (node_prop.equals("n1.cnt")) n1.cnt = Integer.parseInt(val);".
     */
    public void createGlobalGetSetScript(String indent, StringBuffer get, StringBuffer set, StringBuffer fieldOverviewScript) {
        for (WfPropUnit pu : this.properties.values()) {

            // Empty keys are skipped; a null key would throw NullPointerException here.
            if (pu.key.length() == 0)
                continue;

            pu.getValAsString();
            WfRuntimeJavaShell.getVarTypeStringFromChar(pu.getVarType());


            // Void properties get no if-prefix, and their case below leaves vget and vset empty,
            // so they add nothing to any buffer.
            if (pu.getVarType() != 'v') {
                get.append(indent + "if (node_prop.equals(\""+getScriptObjectName()+"." + pu.key + "\")) return ");
                set.append(indent + "if (node_prop.equals(\""+getScriptObjectName()+"." + pu.key + "\")) "+getScriptObjectName()+"." + pu.key + " = ");

                fieldOverviewScript.append(indent + "s+= \"\\n"+getScriptObjectName()+"." + pu.key + " = \" + ");
            }


            String vget = "";
            String vset = "";
            switch (pu.getVarType()) {
                case 'i':
                    vget = "Integer.toString("+getScriptObjectName()+"." + pu.key + ");\n";
                    vset = "Integer.parseInt(val);\n";
                    break;

                case 't':
                    vget = ""+getScriptObjectName()+"." + pu.key + ".toString();\n";
                    vset = "Timetool.getTimestamp(val);\n";
                    break;

                case 'b':
                    vget = "Boolean.toString("+getScriptObjectName()+"." + pu.key + ");\n";
                    vset = "val.equals(\"true\");\n";
                    break;

                case 'l':
                    vget = "Long.toString("+getScriptObjectName()+"." + pu.key + ");\n";
                    vset = "Long.parseLong(val);\n";
                    break;

                case 'f':
                    vget = "Float.toString("+getScriptObjectName()+"." + pu.key + ");\n";
                    vset = "Float.parseFloat(val);\n";
                    break;

                case 'd':
                    vget = "Double.toString("+getScriptObjectName()+"." + pu.key + ");\n";
                    vset = "Double.parseDouble(val);\n";
                    break;

                case 's':
                    vget = getScriptObjectName()+"." + pu.key + ";\n";
                    vset = "val;\n";
                    break;

                case 'v':
                    vget = "";
                    vset = "";
                    break;

                // Any other type code is treated as a reference type: the getter returns the field
                // itself, and the setter casts the String val through Object to the declared type.
                default: // for all reference types
                    vget = getScriptObjectName()+"." + pu.key + ";\n";
                    vset = "(" + WfRuntimeJavaShell.getVarTypeStringFromChar(pu.getVarType()) + ") (Object) val;\n";
                    break;
            }

            // vget also finishes the "s+= ..." expression opened in the overview buffer, so the
            // overview line shows the same text the getter returns.
            get.append(vget);
            set.append(vset);
            fieldOverviewScript.append(vget);
        }
    }




    /**
     * Each method with a body becomes "public <ret> obj_method(<ScriptClass> me, args) { try {
     * body } catch ... }". When pinfo targets one of this object's methods, preSrc receives all
     * text before that method's body. mainSrc receives that body and, from then on, every later
     * body. postSrc receives the closing text of the target and of everything after it.
     */
    public String createExternalMethodScriptAt(String indent, SrcPositionInfo pinfo) {
        StringBuffer script = new StringBuffer();

        for (WfMethodUnit m : this.methods.values()) {
            // Only true when a pinfo is given, this object is its focusObj, and the method's name
            // equals srcId.
            boolean srcSegmentable = (pinfo!=null && this.equals(pinfo.focusObj) && m.methodName.equals(pinfo.srcId));

            if (srcSegmentable) { // 开始识别函数代码
                log.info("createExternalMethodScriptAt:%s", this.getName());
            }

            StringBuilder head1 = new StringBuilder();

            String inArgString = String.format("%s me", getScriptClassName());

            for (InArgItem arg : m.inArgsList) {
                inArgString += ", " + WfRuntimeJavaShell.getVarTypeStringFromChar(arg.varType) + " " + arg.argName;
            }

            String body = m.body.trim();
            // An empty body is skipped unless it is the target, so the target always gets a method
            // frame and its segments are filled even when it has no code.
            if (body.length() == 0 && !srcSegmentable) { // 没有方法体就认为是虚函数
                if (m.retType != 'v') {
                }
                continue;
            }

            head1.append(indent + "public " + WfRuntimeJavaShell.getVarTypeStringFromChar(m.retType) + " " + getWholeMethodName(m.methodName) + "(" + inArgString + ") {\n");


            // Ensures a non-empty body ends with a newline, so the catch line starts on a line of
            // its own; an empty body stays empty.
            if (!body.isEmpty() && !body.endsWith("\n"))
                body += "\n";

            // Every Exception thrown by the user body is caught and logged as
            // "<getName()>.<method> error:" instead of propagating to the caller.
            head1.append(indent).append("  try {\n");
            script.append(head1);
            if (srcSegmentable) {
                // script already contains this method's header, so preSrc gets every earlier
                // method plus the header of the target.
                pinfo.preSrc.append(script);
            }else if (pinfo!=null && pinfo.mainMatchedFlag) {
                pinfo.preSrc.append(head1);
            }

            body =  (!body.isEmpty() && !body.endsWith("\n")) ? (body + "\n") : body;
            script.append(body);
            if (srcSegmentable) {
                pinfo.mainSrc.append(body);
                // Once this flag is set it stays set on the pinfo, so headers, bodies and tails of
                // later methods, including ones generated for other objects with the same pinfo,
                // are routed into the three segments.
                pinfo.mainMatchedFlag = true;//触发后期全捕获
            }else if (pinfo != null && pinfo.mainMatchedFlag) {//是触发后捕获
                pinfo.mainSrc.append(body);
            }



            StringBuilder sc2 = new StringBuilder();
            sc2.append(indent).append("} catch(Exception ex) {\n");
            sc2.append(indent).append("    log.error(\""+getName()+"."+m.methodName+" error:\" + ex.getMessage(), ex);\n");
            sc2.append(indent).append("  }\n");
            sc2.append(indent).append("}\n");

            script.append(sc2);

            // The continue prevents the post-match branch below from appending the same closing
            // text to postSrc a second time.
            if (srcSegmentable) {
                pinfo.postSrc.append(sc2);
                continue;
            }

            if (pinfo != null && pinfo.mainMatchedFlag) {
                pinfo.postSrc.append(sc2);
            }
        }

        // The extra external code always ends the script, and it is also added to postSrc once a
        // match has occurred.
        script.append(additionalExternalFuncCode);
        if (pinfo != null && pinfo.mainMatchedFlag)
            pinfo.postSrc.append(additionalExternalFuncCode);

        return script.toString();
    }





    /**
     * Yields the dotted form, e.g. "n1" + "cnt" gives "n1.cnt", as used in the getter and setter
     * keys.
     */
    public String getWholePropName(String inName) {
        return getScriptObjectName() + "." + inName;
    }

    /**
     * Uses an underscore, e.g. "n1_calc", so the name is a valid Java identifier for the
     * frame-side method that the delegating calls target.
     */
    public String getWholeMethodName(String inName) {
        return getScriptObjectName() + "_" + inName;
    }

    /**
     * By default this is getName(); an override renames every generated field reference and frame
     * method together.
     */
    public String getScriptObjectName() {
        return this.getName();
    }



    public void setPropVal(String propName, Object val) {
        properties.setProp(propName, val);
    }

    public Object getPropVal(String propName) {
        return properties.getPropVal(propName);
    }

    /**
     * A missing or null value becomes "" rather than "null".
     */
    public String getPropValAsString(String propName) {
        Object o = properties.getPropVal(propName);
        if (o == null)
            return "";
        else
            return o.toString();
    }

    private I_ComplexNodeProp complexData; // 复杂节点特性数据

    public void setComplexData(I_ComplexNodeProp complexData) {
        this.complexData = complexData;
    }

    public I_ComplexNodeProp getComplexData() {
        return complexData;
    }



    // 根据节点匹配到的图形视图代码模板(记载属性描述)，检查节点中未记录的需完整记录的属性，列示返回
    public List<String> getAbsentProperties() {
        // If there is no template view, the result is an empty list. Otherwise it lists "name.key"
        // for each template property that the view marks as integrant but the node's properties do
        // not contain.
        List<String> absentProperties = new ArrayList<String>();

        AbstractTemplateView tv = getTemplateView();
        if (tv != null) {
            for (WfPropertyView pv : tv.finalPropertyViews.values()) {
                if (!properties.containsKey(pv.getPropKey()) // 关键模板视图属性在节点属性中未定义
                        && tv.isWfPropertyViewIntegrant(pv)  // 模板属性需要完整记录入节点属性
                        ) {
                    absentProperties.add(getName() + "."+pv.getPropKey()); // 记载缺失的属性Key字符串
                }
            }
        }

        return absentProperties;
    }


    /**
     * 列示节点的场景变量<br>
     * 缺省结果不带对象名前缀
     * @param regx
     * @return 满足匹配条件的属性列表（已经去掉对象名前缀）
     */
    public List<String> listSceneVars(String regx) {
        // Delegates with prefixWithObjName false, so the names come back bare.
        return listSceneVars(regx, false);
    }


    /**
     * 列示节点的场景变量
     * @param regx
     * @param prefixWithObjName
     * @return 满足匹配条件的属性列表
     */
    public List<String> listSceneVars(String regx, boolean prefixWithObjName) {
        // The assert only runs when assertions are enabled; otherwise a null pattern fails at
        // p.matcher with a NullPointerException.
        Pattern p = Regxtool.compileRegularX(regx, true, false);
        assert(p!=null);

        List<String> vars = new ArrayList<String>();
        for (WfPropertyView pv : custPropViewList.values()) {
            // matches() requires the whole key to fit the pattern; the keys tested are the views'
            // getPropKey values, not the property table's keys.
            if (p.matcher(pv.getPropKey()).matches()) {
                vars.add(prefixWithObjName ? (getName() + "." + pv.getPropKey()) : pv.getPropKey());
            }
        }

        return vars;
    }


    /**
     * 删除节点的动态属性(场景变量)
     * @param regx
     * @return 删除的属性个数
     */
    public int removeSceneVars(String regx) {
        // The names are gathered before any removal, so the loop never changes custPropViewList
        // while listSceneVars is iterating it.
        List<String> removeOrders = listSceneVars(regx);

        // 执行删除属性动作
        for (String key : removeOrders) {
            custPropViewList.remove(key);
            properties.remove(key);// 调整属性表
        }

        // Returns the number of matched scene-variable names, whether or not each one was also
        // present in the property table.
        return removeOrders.size();
    }


    /**
     * 根据正则表达式删除自身对应属性
     * @param regx
     * @return 删除的属性个数
     */
    public int removeVarByPattern(String regx) {
        // Unlike removeSceneVars, this matches against the property table's keys, so it also finds
        // properties that have no scene-variable view.
        List<String> removeOrders = listMyVars(regx);

        // 执行删除属性动作
        for (String key : removeOrders) {
            custPropViewList.remove(key);
            properties.remove(key);// 调整属性表
        }

        return removeOrders.size();
    }



    /**
     * 删除节点的动态属性(场景变量)
     * @param varName
     * @return true for succ
     */
    public boolean removeSceneVar(String varName) {
        //属性视图调整
        custPropViewList.remove(varName);

        // 属性表调整
        Object o1 = properties.remove(varName);

        // Only the property table decides the result: a name found only in custPropViewList is
        // still removed there, but the method returns false.
        return (o1 != null);
    }




    /**
     * 列示节点的自身属性
     * 缺省结果不带对象名前缀
     * @param regx
     * @return 满足匹配条件的属性列表（已经去掉对象名前缀）
     */
    public List<String> listMyVars(String regx) {
        // Bare names, matching the keys that removeVarByPattern removes.
        return listMyVars(regx, false);
    }

    /**
     * 列示节点的自身属性
     * @param regx
     * @param prefixWithObjName
     * @return 满足匹配条件的属性列表（可以去掉对象名前缀）
     */
    private List<String> listMyVars(String regx, boolean prefixWithObjName) {
        // Same pattern handling as listSceneVars, but iterates properties.keySet().
        Pattern p = Regxtool.compileRegularX(regx, true, false);
        assert(p!=null);

        List<String> vars = new ArrayList<String>();
        for (String vn : properties.keySet()) {
            if (p.matcher(vn).matches()) {
                vars.add(prefixWithObjName ? (getName() + "." + vn) : vn);
            }
        }

        return vars;
    }


}
