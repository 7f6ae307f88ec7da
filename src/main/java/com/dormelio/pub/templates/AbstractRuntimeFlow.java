/*
 * Holds the whole state of one running flow instance: nodes, connections and subjects sit in
 * code-keyed maps, and one shared object map backs the object store of every node and subject. The
 * engine drives the flow by name through passCheck, onPassConnection, onEnterNode and onLeftNode,
 * each of which looks the object up and calls its hook. Fields are read or written through
 * "obj.field" names or in batches filtered by name patterns. The actual field access is left to
 * abstract methods a subclass supplies, so the methods here only resolve which object is meant.
 * initRuntimeEnvionment is expected to run first so that getInstanceID returns the real id.
 */
package com.dormelio.pub.templates;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.RdFieldValUnit;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.impl.BcaLog_onFlowScript;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 1 flow进程的全局变量都放在这个类里，所以无论是flow的回滚还是序列化都统一了。
* 2 所有的flow都继承这个类，自动获得可序列化、回滚等能力。
 */
public abstract class AbstractRuntimeFlow implements Serializable {

	/**
	 * Serialized flow state is tied to this value; changing it makes flows serialized earlier fail
	 * to deserialize.
	 */
	public static final long serialVersionUID = 20090527L;
    
    /**
     * Static, so it is not part of any instance's serialized form, and every flow instance logs
     * through the same logger.
     */
    public static final Log log = BcaLog_onFlowScript.getInst();
    /**
     * Names of the identifying fields every AbstractNode carries; setBatchFieldValues skips these,
     * so a batch write cannot overwrite a node's name, label, subject or activity id. The list is
     * public and mutable, so adding to it elsewhere changes what counts as a base variable.
     */
    public static final ArrayList<String> baseNodeVarList;
    /**
     * The static block leaves this empty, so isBaseSubjecteVar returns false for every name and no
     * subject field is skipped in batch writes.
     */
    public static final ArrayList<String> baseSubjectVarList;
    static{
        baseNodeVarList = new ArrayList<>();
        baseNodeVarList.add("nodeName");
        baseNodeVarList.add("nodeLabel");
        baseNodeVarList.add("subjectName");
        baseNodeVarList.add("subjectLabel");
        baseNodeVarList.add("subjectTemplateId");
        baseNodeVarList.add("activityId");
        
        baseSubjectVarList = new ArrayList<>();
    }
    /**
     * Exact, case-sensitive match against the list: "nodeName" is a base variable, "NodeName" is
     * not.
     */
    public static boolean isBaseNodeVar(String varName){
        return baseNodeVarList.contains(varName);
    }
    public static boolean isBaseSubjecteVar(String varName){
        return baseSubjectVarList.contains(varName);
    }
    public static String getAbstractFlowVersion() {
        return "3.5.6";
    }

    public AbstractRuntimeFlow(){}
    
    /**
     * Returns the instance itself, letting subclass code reach the flow under the base type.
     */
    public AbstractRuntimeFlow getRuntimeFlow(){ return this;}
    
    /**
     * 父流程的实例id。
     */
    private int parentInstId = 0;
    public int getParentInstId(){ return parentInstId; }
    public void setParentInstId(int parentInstId){ this.parentInstId = parentInstId; }
    
    /**
     * 用指定的obj刷新公共区的数据。
     * @param tobjName 目标名。
     * @param srcObj 源。如果为null，就把符合前缀的字段全部清空。
     * @param argLeadings 作用域前缀。可以指定多个。只处理名字以其中某个前缀开头的字段。
     * @return 
     */
    public Ret updateObjFieldsInRuntimeFlow(String tobjName,Object srcObj,String[] argLeadings){
        // Lookup order is node, then connection, then subject, so a name present in more than one
        // map resolves to the node.
        Object o = getRuntimeObjFromMaps(tobjName);
        if( o==null)return Ret.getFailureRet("tobj null");
        // Per-field failures inside the copy are only logged, so the success returned here means
        // only that the target object was found.
        copyFieldsX(o,srcObj,argLeadings);
        return Ret.getSuccessRet();
    }
    
    /**
     * 把orig中名字符合前缀的同名同类型public字段复制到dest里。
     * orig为null时，把dest中符合前缀的字段重置为默认值。
     */
    public void copyFieldsX(Object dest, Object orig,String ...argLeadings) {
        // Works only on public fields, including inherited public ones, and pairs dest and orig
        // fields by name and exact declared type.
        Class dcls = dest.getClass();
        Class scls = (orig==null)?null:(orig.getClass());
        if(dcls == null )return;
        Field f;
        // Each field has its own try, so one failing field, such as a final identity field of a
        // node, is logged and the remaining fields are still processed.
        for(Field field : dcls.getFields()){
            try{ 
                f = field;
                // With prefixes {"cust","ord"}, a field named custName is handled and one named
                // amount is skipped; an empty prefix "" matches every field, since every name
                // starts with "".
                if(isLeadingFrom(f.getName(),argLeadings)){
                    if(scls==null){
                        // With no source, fields are reset by type: a String becomes "" rather
                        // than null, the listed primitives become zero or false, and every other
                        // type, including byte and char, is handed null.
                        if(f.getType().equals(String.class))f.set(dest, "");
                        else if(f.getGenericType().equals(int.class))f.set(dest, 0);
                        else if(f.getGenericType().equals(long.class))f.set(dest, 0L);
                        else if(f.getGenericType().equals(boolean.class))f.set(dest, false);
                        else if(f.getGenericType().equals(short.class))f.set(dest, (short) 0);
                        else if(f.getGenericType().equals(float.class))f.set(dest, 0.0f);
                        else if(f.getGenericType().equals(double.class))f.set(dest, 0.0);
                        else f.set(dest, null);
                    }else{
                        // Looked up by name on the source's class; a source lacking that public
                        // field makes getField throw NoSuchFieldException, which the catch below
                        // logs before the loop moves to the next field.
                        Field sf = scls.getField(f.getName());
                        if(sf == null )continue;
                        // Types must match exactly, so an int field is not filled from an Integer
                        // or long field of the same name.
                        if(!sf.getType().equals(f.getType()))continue;
                        f.set(dest, sf.get(orig));
                    }
                }
            }catch(Exception ex){
                // The log line starts with the call location taken from the exception's stack
                // trace, followed by the message.
                log.error( Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            }
        }
    }
    
    /**
     * Returns true at the first prefix the name starts with; an empty prefix array matches
     * nothing, so copyFieldsX then changes no field.
     */
    private boolean isLeadingFrom(String name,String[] argLeadings){
        for(String s: argLeadings){
            if(name.startsWith(s))return true;
        }
        return false;
    }
    
    /**
     * A non-static inner class: each instance belongs to one enclosing flow, can only be created
     * through it, and carries that flow along when serialized. Nodes and subjects both inherit the
     * binding hooks and the object store below.
     */
    public abstract class AbstractRuntimeObjWithFields implements Serializable{
        /**
         * 默认不做任何事，供子类覆盖。
         * @param runtimeBindedPropertyValues 
         */
        public void prepareRuntimeBindedProperty(Map<String,Object> runtimeBindedPropertyValues){
            
        }

        /**
         * 接prepareRuntimeBindedProperty。默认不做任何事，供子类覆盖。
         * @param runtimeBindedPropertyValues 
         */
        public void updateRuntimeBindedProperty(Map<String,Object> runtimeBindedPropertyValues){
            
        }
        public AbstractRuntimeObjWithFields(){}
        // 对象存放在外部flow共用的objMaps_byCode里
        public Object getObject(String key){
            // The store is one map for the whole flow, not one per object: after node A calls
            // setObject("k", x), node B's getObject("k") also returns x.
            return objMaps_byCode.get(key);
        }
        public void setObject(String key,Object obj){
            objMaps_byCode.put(key, obj);
        }
    }
    
    /**
     * Business data pool kept in subjectMaps_byCode. Pattern-based listings match on the
     * subjectCode field, while direct lookups such as getRuntimeSubject use the map key.
     */
    public abstract class AbstractSubject extends AbstractRuntimeObjWithFields {
        public final String subjectCode; //通用语义的业务池，由变量名命名。
        public final String subjectFunc; //类型。逻辑语义。比如姓名，这个可以重复的各处都有，这是为什么要给它取名
        public final String subjectTemplateId;

        public AbstractSubject(String subjectCode, String subjectFunc,String subjectTemplateId) {
            this.subjectCode = subjectCode;
            this.subjectFunc = subjectFunc;
            this.subjectTemplateId = subjectTemplateId;
        }

        /**
         * 进程被检查点等情况回滚时，由容器调用该函数。用户想保留上下文，在此函数内部补救。
         */
        public abstract void onLoad();
        /**
         * 进程走完后被销毁前，由容器调用该函数
         */
        public abstract void onDestroy();
    }

    /**
     * 业务池接口，需要继承AbstractSubject类。
     */
    public interface I_WfRowData{
        /**
         * Class of the data this row-bound subject holds; rebindDataSubjectPojo reaches rebindData
         * through this interface.
         */
        public Class getDataClass();
        /**
         * 关联一个child是指类型和字段对得上。
         * @param po 
         */
        public boolean rebindData(I_WfPojo po,StringBuffer errInfo);
    }
    
    /**
     * 这只是就是一个接口声明，需要继承AbstractSubject类。
     */
    public interface I_WfTableData{
        /**
         * Each query has a variant taking a StringBuffer, letting a caller collect a reason
         * alongside a false or zero answer.
         */
        public Class getDataClass();
        public int getRows();
        public boolean isEmpty();
        public boolean isReady();
        public int getRows(StringBuffer errInfo);
        public boolean isEmpty(StringBuffer errInfo);
        public boolean isReady(StringBuffer errInfo);
    }
    
    /**
     * State-machine node whose onEnter and onLeft run through onEnterNode and onLeftNode. Its five
     * identity fields are final and appear in baseNodeVarList, so batch writes leave them
     * untouched.
     */
    public abstract class AbstractNode extends AbstractRuntimeObjWithFields {
        public final String nodeName;
        public final String nodeLabel;
        public final String subjectName;
        public final String subjectTemplateId;
        public final String activityId;

        /**
         * The subjectCode argument is stored in the field named subjectName.
         */
        public AbstractNode(String nodeName, String nodeLabel, String subjectCode, String subjectTemplateId,String activityId) {
            this.nodeName = nodeName;
            this.nodeLabel = nodeLabel;
            this.subjectName = subjectCode;
            this.subjectTemplateId = subjectTemplateId;
            this.activityId = activityId;
        }

        /**
         * 状态机进入的时候动作
         */
        public abstract void onEnter();
        /**
         * 状态机离开的时候动作
         */
        public abstract void onLeft();
    }
    
    /**
     * Adds no members; it and CNmanual differ from AbstractNode only in type.
     */
    public abstract class CNagent extends AbstractNode{
        public CNagent(String nodeName, String nodeLabel, String subjectCode,String subjectTemplateId, String activityId) {
            super(nodeName, nodeLabel, subjectCode, subjectTemplateId, activityId);
        }
    }
    public abstract class CNmanual extends CNagent{
        public CNmanual(String nodeName, String nodeLabel, String subjectCode,String subjectTemplateId, String activityId) {
            super(nodeName, nodeLabel, subjectCode, subjectTemplateId, activityId);
        }
    }

    /**
     * Edge between nodes: passCheck decides whether it may be taken, and onPass runs when it is.
     */
    public abstract class AbstractConnection implements Serializable{
        public abstract boolean passCheck();
        public abstract void onPass();
    }


    /**
     * Every lookup below reads these public maps directly; a missing key is reported as "not
     * found" text in errInfo rather than as an exception.
     */
    public Map<String, AbstractSubject> subjectMaps_byCode = new HashMap<>();
    public Map<String, AbstractNode> nodeMaps_byCode = new HashMap<>();
    public Map<String, AbstractConnection> connectionMaps_byCode = new HashMap<>();
    /**
     * Backing store for getObject and setObject of every node and subject; getRuntimeObjFromMaps
     * does not search it.
     */
    public Map<String, Object> objMaps_byCode = new HashMap<>();
    
    /**
     * 记录flow实例的instance id。
     * @param instanceId 
     */
    public void initRuntimeEnvionment(int instanceId) {
        this.instanceId = instanceId;
        // The assertion runs after the assignment and only when assertions are enabled, so without
        // them a zero or negative id is stored as given.
        assert instanceId>0;
    }

    /**
     * Returns false both for a missing connection and for a connection whose check fails; only the
     * first case writes to errInfo, which is how a caller tells them apart.
     */
    public boolean passCheck(String connectionName,StringBuffer errInfo) {
        assert errInfo!=null;
        AbstractConnection cn = connectionMaps_byCode.get(connectionName);
        if(cn==null){
            errInfo.append("connection "+connectionName+" not found");
            return false;
        }
        return cn.passCheck();
    }
    
    /**
     * True here only means the connection existed and onPass ran; passCheck is not called from
     * this method.
     */
    public boolean onPassConnection(String connectionName,StringBuffer errInfo) {
        assert errInfo!=null;
        AbstractConnection cn = connectionMaps_byCode.get(connectionName);
        if(cn==null){
            errInfo.append("connection "+connectionName+" not found");
            return false;
        }
        cn.onPass();
        return true;
    }

    /**
     * Searches nodes only, not subjects or connections; returns true once onEnter has run.
     */
    public boolean onEnterNode(String nodeName,StringBuffer errInfo) {
        assert errInfo!=null;
        AbstractNode node = nodeMaps_byCode.get(nodeName);
        if(node==null){
            errInfo.append("node "+nodeName+" not found");
            return false;
        }
        node.onEnter();
        return true;
    }

    /**
     * Same lookup and reporting as onEnterNode, but calls onLeft.
     */
    public boolean onLeftNode(String nodeName,StringBuffer errInfo) {
        assert errInfo!=null;
        AbstractNode node = nodeMaps_byCode.get(nodeName);
        if(node==null){
            errInfo.append("node "+nodeName+" not found");
            return false;
        }
        node.onLeft();
        return true;
    }
    
    /**
     * @param objName
     * @param propName
     * @return 
     */
    public String getGlobalFieldAsString(String objName,String propName,StringBuffer errInfo) {
        assert errInfo!=null;
        Object o = getGlobalField(objName,propName,errInfo);
        if(o==null)return null;
        return o.toString();
    }
    
    /**
     * Returns 0 both for a field holding 0 and for a missing object, in which case errInfo holds
     * the reason.
     */
    public int getGlobalFieldAsInt(String objName,String propName,StringBuffer errInfo) {
        assert errInfo!=null;
        Object o = getGlobalField(objName,propName,errInfo);
        if(o==null)return 0;
        if(o instanceof Integer)return (Integer)o;
        // Values other than Integer, such as a Long or a String, are handed to Numtool.parseInt.
        return Numtool.parseInt(o);
    }

    public String getGlobalFieldAsString(String wholeName,StringBuffer errInfo){
        assert errInfo!=null;
        Object o = getGlobalField(wholeName,errInfo);
        if(o==null)return null;
        return o.toString();
    }
    
    public int getGlobalFieldAsInt(String wholeName,StringBuffer errInfo){
        assert errInfo!=null;
        Object o = getGlobalField(wholeName,errInfo);
        if(o==null)return 0;
        if(o instanceof Integer)return (Integer)o;
        return Numtool.parseInt(o);
    }
    
    /**
     * Splits at the first dot: "order.item.qty" addresses object "order" and field "item.qty".
     */
    public Object getGlobalField(String wholeName,StringBuffer errInfo){
        assert errInfo!=null;
        int dotPos = wholeName.indexOf('.');
        // dotPos must be positive, so a name with no dot, or one starting with a dot such as
        // ".qty", is rejected as a format error.
        if(dotPos>0){
            String nodeName = wholeName.substring(0, dotPos);
            String propName = wholeName.substring(dotPos+1);
            return getGlobalField(nodeName, propName,errInfo);
        }else{
            if(errInfo!=null)errInfo.append("format error. should be obj.field type.");
            return null;
        }
    }

    /**
     * Returns null when the name is in none of the three maps.
     */
    public Object getRuntimeObjFromMaps(String objName) {
        Object obj = nodeMaps_byCode.get(objName);
        if(obj!=null)return obj;
        obj = connectionMaps_byCode.get(objName);
        if(obj!=null)return obj;
        obj = subjectMaps_byCode.get(objName);
        return obj;
    }
    
    public AbstractNode getRuntimeNode(String nodeName) {
        return nodeMaps_byCode.get(nodeName);
    }

    public AbstractConnection getRuntimeConnection(String connectionName) {
        return connectionMaps_byCode.get(connectionName);
    }
    
    public AbstractSubject getRuntimeSubject(String subjectCode) {
        return subjectMaps_byCode.get(subjectCode);
    }

    /**
     * The node lookup only checks that the name exists; because the store is flow-wide, the key
     * alone decides the value returned.
     */
    public Object getGlobalObject(String nodeName,String key, StringBuffer errInfo) {
        assert errInfo!=null;
        AbstractNode n = nodeMaps_byCode.get(nodeName);
        if(n == null){
            if(errInfo!=null)errInfo.append("node "+nodeName+" not found.");
            return null;
        }else{
            return n.getObject(key);
        }
    }
    
    /**
     * There is no assert here and errInfo is null-checked, so a null buffer is accepted; writing
     * key "k" through any node replaces the value every node sees.
     */
    public boolean setGlobalObject(String nodeName,String key, Object obj,StringBuffer errInfo) {
        AbstractNode n = nodeMaps_byCode.get(nodeName);
        if(n == null){
            if(errInfo!=null)errInfo.append("node "+nodeName+" not found.");
            return false;
        }else{
            n.setObject(key,obj);
            return true;
        }
    }

    /**
     * Same first-dot split as getGlobalField: "a.b.c" writes field "b.c" of object "a".
     */
    public boolean setGlobalField(String wholeName,Object val,StringBuffer errInfo){
        assert errInfo!=null;
        int dotPos = wholeName.indexOf('.');
        if(dotPos>0){
            String nodeName = wholeName.substring(0, dotPos);
            String propName = wholeName.substring(dotPos+1);
            return setGlobalField(nodeName, propName, val, errInfo);
        }else{
            if(errInfo!=null)errInfo.append("format error. should be obj.field type.");
            return false;
        }
    }
    
    /**
     * Searches subjects only; errInfo is used without a null check, so it must be non-null.
     */
    public boolean rebindDataSubjectPojo(String subjName,I_WfPojo po,StringBuffer errInfo){
        AbstractSubject subj = subjectMaps_byCode.get(subjName);
        if(subj==null){
            errInfo.append("subject "+ subjName +" does not exist, rebindDataSubjectPojo failed.");
            return false;
        }
        // A subject that exists but does not implement I_WfRowData fails with its own message,
        // distinct from the not-found one.
        if(subj instanceof I_WfRowData){
           I_WfRowData datasubj = (I_WfRowData)subj;
           // The result is that of rebindData, so true means the subject was found and the rebind
           // succeeded.
           return datasubj.rebindData(po, errInfo);
        }else{
            errInfo.append("subject "+ subjName +" does not implement I_WfRowData, rebindDataSubjectPojo failed.");
            return false;
        }
    }

    /**
     * ** this method will be rewritten by wfc**
     * @param o
     * @param varRegular
     * @param errInfo
     * @return
     */
    protected abstract String listFieldVal(Object o,String varRegular,StringBuffer errInfo);



    /**
     * 把obj中满足varRegular的所有字段追加到fieldsValues里
     * ** this method will be rewritten by wfc**
     * @param objType
     * @param objName
     * @param obj
     * @param varRegular
     * @param fieldsValues
     * @param errInfo
     */
    protected abstract void getObjFields(char objType, String objName, Object obj, String varRegular, ArrayList<RdFieldValUnit> fieldsValues, StringBuffer errInfo);


    /**
     * ** this method will be rewritten by wfc**
     * @param o
     * @param fieldName
     * @param val
     * @param errInfo
     * @return flag : failure or success
     */
    protected abstract boolean setObjFieldVal(Object o,String fieldName,Object val,StringBuffer errInfo);

    /**
     * Public wrappers expose the protected abstract accessors to callers outside subclasses and
     * the package.
     */
    public boolean setObjFieldValEx(Object o,String fieldName,Object val,StringBuffer errInfo){
        return setObjFieldVal(o, fieldName, val, errInfo);
    }
    
    /**
     * Chosen when val's static type is String; a null String is passed on as "", so the field is
     * set to empty rather than to null.
     */
    public boolean setObjFieldValEx(Object o,String fieldName,String val,StringBuffer errInfo){
        return setObjFieldVal(o, fieldName, (val==null)?"":val, errInfo);
    }

    /**
     * ** this method will be rewritten by wfc**
     * @param o
     * @param fieldName
     * @param errInfo
     * @return the value of object's field
     */
    protected abstract Object getObjFieldVal(Object o, String fieldName, StringBuffer errInfo);
    
    public Object getObjFieldValEx(Object o, String fieldName, StringBuffer errInfo){
        return getObjFieldVal(o,fieldName,errInfo);
    }

    /**
     * get a string representation of the fields of matching nodes and subjects, each followed by separator
     * @param subjectRegular objRegular
     * @param varRegular
     * @param separator
     * @param errInfo
     * @return
     */
     public String listFields(String subjectRegular,String varRegular,String separator,StringBuffer errInfo){
         // Nodes are listed before subjects; within each group the order follows HashMap iteration
         // and is not predictable.
         assert errInfo != null;
         StringBuffer sb = new StringBuffer();
         for( AbstractNode n : nodeMaps_byCode.values()){
             if(Regxtool.matchRegularEx(n.nodeName, subjectRegular, true,false)){
                 // The separator follows every entry, including the last: two matches with ";"
                 // give "A;B;", and no match gives "".
                 sb.append(listFieldVal(n, varRegular, errInfo)).append(separator);
             }
         }
         for( AbstractSubject subj : subjectMaps_byCode.values()){
             if(Regxtool.matchRegularEx(subj.subjectCode, subjectRegular, true,false)){
                 sb.append(listFieldVal(subj, varRegular, errInfo)).append(separator);
             }
         }
         return sb.toString();
     }

    /**
     * set the specified field of node or subject
     * @param objName nodeName or subjectCode
     * @param propName
     * @param val
     * @return
     */
    public boolean setGlobalField(String objName,String propName,Object val,StringBuffer errInfo){
        // The node lookup comes first, so when a node and a subject share a code, the node is
        // written and the subject is never reached.
        assert errInfo!=null;
        try {
            AbstractNode n = getRuntimeNode(objName);
            Object node_or_subj = n;
            if(node_or_subj == null){
                AbstractSubject s = getRuntimeSubject(objName);
                node_or_subj = s;
            }
            if(node_or_subj == null){
                errInfo.append("node_or_subj not found:"+objName).append("\n");
                return false;
            }
            // Any exception from the subclass setter is caught below, turned into an
            // "obj.prop:exception" line in errInfo, and reported as false.
            return setObjFieldVal(node_or_subj, propName, val,errInfo);
        } catch(Exception ex){
            errInfo.append(objName+"."+propName+":"+ex.toString()).append("\n");
            return false;
        }
    }
    
    /**
     * 取得某个属性的值。
     * @param objName nodeName or subjectCode
     * @param propName
     * @return
     */
    public Object getGlobalField(String objName,String propName,StringBuffer errInfo){
        // Same node-then-subject order as setGlobalField, but there is no try here, so exceptions
        // from getObjFieldVal reach the caller.
        AbstractNode n = getRuntimeNode(objName);
        Object node_or_subj = n;
        if(node_or_subj == null){
            AbstractSubject s = getRuntimeSubject(objName);
            node_or_subj = s;
        }
        if(node_or_subj == null){
            errInfo.append("node_or_subj not found:"+objName).append("\n");
            return null;
        }
        return getObjFieldVal(node_or_subj, propName,errInfo);
    }
        
    /**
     * 不需要知道对象是什么(节点或业务池等)，也不用知道对象属于什么类，
     * 把满足objRegular和varRegular的所有字段都列出来
     * @param objNameRegular
     * @param varRegular
     * @return an array list containing the operation result
     */
    public ArrayList<RdFieldValUnit> getBatchFieldValues(String objNameRegular,String varRegular,StringBuffer errInfo){
        assert errInfo != null;
        ArrayList<RdFieldValUnit> fieldsValues = new ArrayList<>();
        // Nodes are tagged 'n' and subjects 's', so setBatchFieldValues can route each unit back
        // to the matching map.
        Iterator objKeys = nodeMaps_byCode.values().iterator();
        while(objKeys.hasNext()){
            AbstractNode o = (AbstractNode)objKeys.next();
            if(Regxtool.matchRegularEx(o.nodeName, objNameRegular, true,false)){
                // getObjFields appends into the one shared list, so all matches end up together,
                // node fields before subject fields.
                getObjFields('n', o.nodeName, o,varRegular,fieldsValues,errInfo);
            }
        }
        
        objKeys = subjectMaps_byCode.values().iterator();
        while(objKeys.hasNext()){
            AbstractSubject o = (AbstractSubject)objKeys.next();
            if(Regxtool.matchRegularEx(o.subjectCode, objNameRegular, true,false)){
                getObjFields('s', o.subjectCode, o,varRegular,fieldsValues,errInfo);
            }
        }
        return fieldsValues;
        
    }
    
    /**
     * Returns the whole names of fields that were not written; an empty list means every unit was
     * either written or skipped as a base variable.
     */
    public List<String> setBatchFieldValues(List<RdFieldValUnit> fieldsList, StringBuffer errInfo){
        assert errInfo != null;
        List<String> failedList = new ArrayList<>();
        for(RdFieldValUnit fu : fieldsList){
            Object obj = null;
            // Both cases end in continue, so only an objType other than 'n' or 's' falls through
            // the switch to the unknown-type error below.
            switch(fu.objType){
                case 'n':
                    obj = nodeMaps_byCode.get(fu.objName);
                    if(obj == null){
                        errInfo.append("obj " + fu.objName + " not found." +"\n");
                        failedList.add(fu.getWholeFieldName());
                        continue;
                    }
                    // Base node variables are skipped silently: a unit for field nodeLabel on an
                    // existing node neither changes it nor lands in failedList. The existence
                    // check comes first, so the same unit on a missing node still fails.
                    if(isBaseNodeVar(fu.fieldName))continue;
                    if(!setObjFieldVal(obj, fu.fieldName, fu.value, errInfo)){
                        failedList.add(fu.getWholeFieldName());
                    }
                    continue;
                case 's':
                    obj = subjectMaps_byCode.get(fu.objName);
                    if(obj == null){
                        errInfo.append("obj " + fu.objName + " not found." +"\n");
                        failedList.add(fu.getWholeFieldName());
                        continue;
                    }
                    // With baseSubjectVarList empty, no subject field is skipped here.
                    if(isBaseSubjecteVar(fu.fieldName))continue;
                    if(!setObjFieldVal(obj, fu.fieldName, fu.value, errInfo)){
                        failedList.add(fu.getWholeFieldName());
                    }
                    continue;
            }
            // Reached only for an unrecognised objType; the unit is reported and counted as
            // failed.
            errInfo.append(fu.getWholeFieldName()+" has unknown objType: " + fu.objType +"\n");
            failedList.add(fu.getWholeFieldName());
        }
        return failedList;
    }
    
    /**
     *  通过nodeName获取单个节点的所有变量。
     * @param nodeName 节点编码
     * @return 单个节点中的所有变量
     */
     public String listFields(String nodeName,StringBuffer errInfo) {
         // Lists every field of one node using the pattern "*"; returns null rather than "" when
         // the node is absent.
         assert errInfo!=null;
         AbstractNode n = nodeMaps_byCode.get(nodeName);
         if(n==null){
             if(errInfo!=null)errInfo.append("node "+nodeName+" not found.");
             return null;
         }else{
             return listFieldVal(n,"*",errInfo);
         }
    }

    /**
     * 列出所有节点的全部变量。
     */
    public String listAllFields() {
        // Errors go into a local buffer that is not returned; entries are concatenated without a
        // separator, and subjects are not included.
        String s = "";
        StringBuffer errInfo = new StringBuffer();
        for( AbstractNode n : nodeMaps_byCode.values()){
            s += listFieldVal(n, "*", errInfo);
        }
        return s;
    }

    /**
     * Set only by initRuntimeEnvionment, so getInstanceID reads 0 until that runs.
     */
    private int instanceId;
    public int getInstanceID() {
        return instanceId;
    }
   
    
}
