/*
 * Wraps one stored workflow node record (WfNode) as the node object used while a flow is edited
 * and turned into script. The identity getters read the record, and subject and connection lookups
 * go through the owning flowBuild. It keeps the ids of outgoing and incoming connections, plus a
 * map of outgoing ids ordered by priority key. It fills the node's basic properties, and for the
 * root node named "flow" it also fills flow-level properties. It generates Java source for a
 * nested class "CN_<nodeName>" whose superclass depends on the activity template. That template is
 * transient and is resolved lazily by checkActivityTemplate; methods that need it log a warning
 * and return an empty or false result while it is null.
 */
package com.dormelio.kernel.po;

import com.dormelio.kernel.AbstractTemplateView;
import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.ResContainer;
import com.dormelio.kernel.sum.WfNodeSummary;
import com.dormelio.pub.I_HasPojo;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.templates.AbstractRuntimeFlow;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.templ.pub.I_hasResContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.Icon;

public class WfNodeRt extends BcaSuperBean implements I_DupKey, I_HasPojo<WfNode>{
	private static final long serialVersionUID = 20090527L;
	public boolean visiable =true;///本节点显示/隐藏
	/**
	 * Transient, so it is not serialized; after deserialization it stays null until
	 * checkActivityTemplate or other code sets it again.
	 */
	public transient WfActRegRt activityTemplate;
	public final List<Integer> outgoingConnections = new UniqueArrayList<Integer>();/// connectionId 本节点输出的所有连接id。
	public final List<Integer> incommingConnections = new UniqueArrayList<Integer>();/// 本节点输入的所有连接id。
	/**
	 * Keyed by flowBuild.getConnectionPriorityKey, so iteration follows that long key's natural
	 * order, and two connections with equal keys overwrite each other. It is not final because
	 * checkConnectionMaps recreates it when it is null.
	 */
	public Map<Long, Integer> outgoingConnections_ByPriorityDesc = new TreeMap<Long, Integer>();//本节点输出的连接，按照优先级排序。
	/**
	 * These four static lists are filled once in the static initializer below and are shared by
	 * every node.
	 */
	public static final List<String> unEditableProperties = new ArrayList<String>(); // 不能编辑的属性。
	public static final List<String> virtualNodes = new ArrayList<String>();// 虚拟节点，包括流程节点，入参出参节点，不含子流程节点。
	public static final List<String> basicPropNames = new ArrayList<String>();
	private static final List<String> startNodeActIDList = new ArrayList<String>();// 起始节点的活动定义id列表。

	public final Map<String, WfNodeRuntimePropBindI> runtimePropBindList_Input = new LinkedHashMap<String, WfNodeRuntimePropBindI>();
			//// PropKey->WfNodeRuntimePropBindI，本节点的输入参数的属性key的绑定。
	public final Map<String, WfNodeRuntimePropBindO> runtimePropBindList_Output = new LinkedHashMap<String, WfNodeRuntimePropBindO>();//// PropKey->WfNodeRuntimePropBindO，本节点的输出参数的属性key的绑定。

	public static boolean isUnEditableProperties(String key) {
		return unEditableProperties.contains(key);
	}
	static {
		startNodeActIDList.add("Start");
		startNodeActIDList.add("Schedule");
		startNodeActIDList.add("TimerAct_Start");
		startNodeActIDList.add("TimerAct_Quartz");

	unEditableProperties.add("activityId");	
	unEditableProperties.add("subjectTemplateId");
	unEditableProperties.add("subjectName");
	unEditableProperties.add("nodeName");
	unEditableProperties.add("flowId");
	unEditableProperties.add("version");
	unEditableProperties.add("saveSerial");

	virtualNodes.add("flow");
	virtualNodes.add("outArgs");
	virtualNodes.add("inArgs");
	
	basicPropNames.add("activityId");
	basicPropNames.add("subjectName");
	basicPropNames.add("nodeName");
}
	/**
	 * Registers void onEnter and onLeft methods with empty bodies in the inherited methods map,
	 * keyed by getIdentifier. checkBasicFunctions re-adds them if they are later removed.
	 */
	public WfNodeRt() {
		WfMethodUnit m ;
		m = new WfMethodUnit("onEnter",'v',"");
			methods.put(m.getIdentifier(), m);
			m = new WfMethodUnit("onLeft",'v',"");
			methods.put(m.getIdentifier(), m);
	
	
	}

	private WfNode pojo ;
	/**
	 * pojo is set only here, and most getters call it directly, so a node built with the no-arg
	 * constructor alone cannot answer getNodeId, getNodeName and similar calls.
	 */
	public WfNodeRt(WfFlowBuildRt fvb,WfNode n) {
		this();
		flowBuild = fvb;
		pojo = n;
	}
	
	public int getDomainId() {
		return pojo.getDomainId();
	}
	
	public int getFlowId() {
		return pojo.getFlowId();
	}

	/**
	 * Returns an empty string when no flowBuild is attached.
	 */
	public String getFlowName() {
		return flowBuild == null?"":flowBuild.getFlowName();
	}
	
	public byte[] getJaxbText() {
		return pojo.getJaxbText();
	}
	
	public int getSaveSerial() {
		return pojo.getSaveSerial();
	}
	
	public int getNodeId() {
		return pojo.getNodeId();
	}
	
	public String getNodeName() {
		return pojo.getNodeName();
	}
	
	/**
	 * Returns null when no flowBuild is attached; otherwise looks the subject up by the record's
	 * subject id.
	 */
	public WfSubjectRt getSubject() {
		if( flowBuild == null)
			return null;
		return flowBuild.getSubject(pojo.getSubjectId() );
	}
	
	/**
	 * Needs flowBuild to be set; gives an empty string when the subject id matches no subject.
	 */
	public String getSubjectName() {
		WfSubjectRt s = flowBuild.getSubject(this.getSubjectId());
		return s == null ? "" : s.getSubjectName();
	}
	
	public String getSubjectLabel() {
		WfSubjectRt s = flowBuild.getSubject(this.getSubjectId());
		return s == null ? "" : s.properties.getPropValAsString("subjectLabel");
	}
	
	public int getSubjectId() {
		return pojo.getSubjectId();
	}
	
	public String getActivityId(){
		return pojo.getActivityId();
	}
	
	public boolean isSubFlowNode() {
		// True only for these three activity ids, compared exactly.
		return Toolfunc.isObjectInList(pojo.getActivityId(), "AsynSubFlow","SyncSubFlow" ,"SysAct_BatchSubFlow");
	}
	
	@Override
	public void setBasicProperties() {
		// The three basic values are written on every call, overwriting earlier ones; the subject
		// name is resolved through flowBuild each time.
		properties.setProp("activityId", this.getActivityId(),'s');
		properties.setProp("subjectName", getMySubjectName() );
		properties.setProp("nodeName", this.getNodeName(),'s');
		if(this.getNodeName().equals( "flow")) { // 根节点需要的固定属性
			
			// The flow-level values below come from flowBuild and are rewritten on each call. The
			// later entries go through checkPropExist with a default value and a type code ('s',
			// 'i' or 'b').
			properties.setProp("flowId", flowBuild.getPojo().getFlowId() );
			properties.setProp("version", flowBuild.getVersionName() );
			properties.setProp("saveSerial", flowBuild.getPojo().getSaveSerial() );
			properties.setProp("flowName", flowBuild.getFlowName() );
			
			// Default import block for the generated flow script, stored as the "imports" property
			// of the root node.
			StringBuffer s = new StringBuffer();
			s.append("import java.util.*;\n");
			s.append("import java.sql.Timestamp;\n");
			s.append("import com.dormelio.pub.*;\n");
			s.append("import com.dormelio.pub.tools.*;\n");
			s.append("import com.dormelio.pub.templates.*;\n");
			s.append("import com.dormelio.pub.util.*;\n");
			s.append("import com.dormelio.pub.exceptions.*;\n");
			s.append("import java.lang.reflect.*;\n");
			s.append("import java.util.concurrent.atomic.*;\n");
			s.append("import com.dormelio.agent.ivr.tools.*;\n");
			
			
			properties.checkPropExist("imports", s.toString() ,'s');
			properties.checkPropExist("iclassDeclare", "protected",'s');
			properties.checkPropExist("runtimeDataSavingLevel","0" ,'i');
			properties.checkPropExist("auxiScript","",'s');
			properties.checkPropExist("business","",'s');
			properties.checkPropExist("bserial","",'s');
			properties.checkPropExist("staticFlag","false",'b');
			properties.checkPropExist("defaultDestNode","",'s');

		}

	}
	/**
	 * Also marks the owning flow build as modified, so flowBuild must not be null here.
	 */
	public void setJaxbText(byte[] bytes) {
		pojo.setJaxbText(bytes);
		flowBuild.setModifyFlag(true);
	}
	
	/**
	 * Rebuilds notifyBindedProperties from the template's final property views. It keeps only
	 * properties that exist on this node and whose view enables notify binding. With no template
	 * it returns false and leaves the old list untouched.
	 */
	public boolean setNotifyBindedProperties(){
		if( activityTemplate == null ){
			return false;
		}
		notifyBindedProperties.clear();
		for( WfPropertyView pv : activityTemplate.finalPropertyViews.values() ){
			WfPropUnit p = this.properties.getPropUnit( pv.getPropKey() );
			if( p == null){
				continue;
			}
			if( pv.isNotifyBindEnable()){
				notifyBindedProperties.add( p );
			}
		}
		return true;
	}
	
	/**
	 * Rebuilds only when the map is null or empty, so a map that already holds some entries is
	 * left as it is.
	 */
	public void checkConnectionsSorted(){
		if( this.outgoingConnections_ByPriorityDesc == null || outgoingConnections_ByPriorityDesc.isEmpty()){
			sortConnectListByPriorityDesc();
		}
	}
	/**
	 * Clears the map and refills it from every outgoing id, including those whose priority key is
	 * 0. The asserts take effect only when assertions are enabled.
	 */
	public void sortConnectListByPriorityDesc(){
		checkConnectionMaps();
		outgoingConnections_ByPriorityDesc.clear();
		for( Integer cid : outgoingConnections ){
			WfConnectionRt c = flowBuild.getConnection(cid);
			assert c != null;
			outgoingConnections_ByPriorityDesc.put( this.flowBuild.getConnectionPriorityKey( cid) , c.getConnectionId());
		}
	}

	/**
	 * Suggests a priority for a new outgoing connection: one step of ten below the lowest existing
	 * priority. With no connections it gives 100; lowest 30 gives 20; 47 gives 40. For negatives
	 * Java's % keeps the sign, so -3 gives j = -3 and i = -3 - 7 = -10; -20 gives -30; 0 gives
	 * -10.
	 */
	public int getRecommendOutgoingConnectPriority() {
		assert flowBuild != null;
		checkConnectionMaps();
		int i = Integer.MAX_VALUE;
		for (Integer cid : outgoingConnections) {
			WfConnectionRt c = flowBuild.getConnection(cid);
			assert c != null;
			if( c == null){
				if( SGlobal.debugLogEnable )
					log.debug("c is null");
				c = flowBuild.getConnection(cid);
			}
			i = Math.min(i, c.getPojo().getPriority() );
		}
		if( i == Integer.MAX_VALUE )
			i = 100;
		else {
			int j = i % 10;
			if( j == 0 )
				i -= 10;
			else if (i > 0)
				i -= j;
			else 
				i -= (j+10);
		}
		return i;
	}
	// ================================================================ 脚本
		public String createClassScript(StringBuffer nodeFrame_runtimeBindProp) {
		checkBasicFunctions();
		createAdditionalCode("    ");
	    String superClass = getSuperClass(); 
		String impl = getObjBindedInterfaces();
		// getObjBindedInterfaces returns "" in this class, so the implements clause appears only
		// when an override supplies interface names.
		if( impl.length() != 0 )
			impl = "implements " + impl + " ";
		String script = String.format("  %s class %s extends %s %s{\n", //
				this.flowBuild.getIClassDeclare(),getScriptClassName(), superClass,impl );

		script += "  public static final long serialVersionUID = com.dormelio.kernel.BcaSerialData.serialVersionUID;\n";
		script += this.createPropDefineScript("    ");
		script += getMySubjectScript();
		script += this.createInternalMethodScript("    ");
		script += nodeFrame_runtimeBindProp.toString();
		
		script = script + "  }\n";

		return script;
	}


		public WfSubjectRt getMySubject() {
			return flowBuild.getSubject(getSubjectId());
		}
		
		public String getMySubjectName() {
			WfSubjectRt subj = this.getMySubject();
			return subj == null ? "" : subj.getSubjectName();
		}
		
		/**
		 * Emits a field mysubj typed by the subject's script class and initialised with the
		 * subject name used as an expression. When the subject is missing it returns "", logging a
		 * warning only for non-virtual nodes.
		 */
		protected String getMySubjectScript() {
			WfSubjectRt mysubj = this.getMySubject();
			if (mysubj == null) {
				if( ! isVirtualNode() )
				log.warn("getMySubject is null on node %s. getMySubjectScript failed.",this.getNodeName() );
				return "";
			}
			return String.format("    public final %s mysubj = %s;\n",mysubj.getScriptClassName() , mysubj.getSubjectName() );
		}		

	@Override
	public void createGlobalMapsScript(String indents, StringBuffer appenNode2MapsScript) {
		// Appends a generated line such as nodeMaps_byCode.put("X", X); that registers the node's
		// script object under its own name.
		appenNode2MapsScript.append(indents + "nodeMaps_byCode.put(\"" + this.getScriptObjectName() + "\", " + this.getScriptObjectName() + ");\n");

	}

	@Override
	public String getScriptClassName() {
		// For node name "approve" this gives "CN_approve"; createClassScript uses it as the
		// generated class name.
		return "CN_" + getNodeName();

	}

	/**
	 * Exact match of the activity id against the four ids in startNodeActIDList.
	 */
	public boolean isStartNode() {
		return startNodeActIDList.contains( this.getActivityId());
	}

	// ------------------------------------------------------------------ 显示
	public String overview(String leadingSpaces) {
		StringBuffer s = new StringBuffer();

		s.append(Wftool.overviewObjectFields(this, "*", leadingSpaces, "; ", false, null));
		s.append("\n" + leadingSpaces + "properties : " + this.properties.size());
		s.append("\n" + leadingSpaces + "connets : " + this.outgoingConnections.size());
		s.append("\n" + leadingSpaces + "methods : " + this.methods.size());

		s.append("\n" + leadingSpaces + "detail properties : " + this.properties.listAllProperties());

		return s.toString();
	}

	// ------------------------------------------------------------------ 实现接口

	@Override
	public String getName() {
		return getNodeName();
	}

	@Override
	public boolean isBaseVar(String varName) {
		return AbstractRuntimeFlow.isBaseNodeVar(varName);
	}	
	@Override
	public String getObjBindedInterfaces() {
		return "";
	}
	@Override
	public void createAdditionalCode(String indents){};
	// --------------------------------------------------------------------------- ActDef辅助
	public boolean instanceOf(String actID) {
		if( activityTemplate != null){
		return activityTemplate.subActivityOf(actID);
		}
		else {
			log.warn("node "+this.getNodeName()+"'s activityTemplate is null" );
			return false;
		}
	}

	// --------------------------------------------------------------------------- PropScript辅助
		public char getNodeType() {
			char type = 'u';
			if (instanceOf("system"))
				type = 's';
			else if (instanceOf("auto"))
				type = 'a';
			else if (instanceOf("manual"))
				type = 'm';
			else
				type = 'u';

			return type;
		}
		public boolean isVirtualNode(){
	    return virtualNodes.contains( this.getNodeName() );
		}		
	@Override
	public String getSuperClass(){
		// Both 's' and 'u' fall through to AbstractNode; only auto and manual nodes get their own
		// base classes.
		switch( this.getNodeType() ){
		case 'a':
			return "CNagent";
		case 'm':
			return "CNmanual";
		default:
			return "AbstractNode";
		  }

	}
	
// ------------------------------------ 连接管理
	public void checkConnectionMaps() {
		if( outgoingConnections_ByPriorityDesc == null){
			outgoingConnections_ByPriorityDesc = new TreeMap<Long,Integer>();
		}
	}



	/**
	 * The id is always added to the list, but it enters the priority map only when its key is
	 * non-zero. Zero-key connections reach the map only when sortConnectListByPriorityDesc
	 * rebuilds it.
	 */
	public void addOutgoingConnection(int connectionId) {
		checkConnectionMaps();
		this.outgoingConnections.add(connectionId);
		long priority = this.flowBuild.getConnectionPriorityKey(connectionId);

		if( priority != 0)
		outgoingConnections_ByPriorityDesc.put(priority, connectionId);

	}

	/**
	 * The map entry is removed by the key computed now, so it is found only if the connection's
	 * priority key has not changed since it was put.
	 */
	public void removeOutgoingConnection(Integer connectionId) {
		checkConnectionMaps();
		outgoingConnections_ByPriorityDesc.remove( this.flowBuild.getConnectionPriorityKey(connectionId));
		this.outgoingConnections.remove(connectionId);
	}

	public void addIncommingConnection(Integer connectionId) {
		checkConnectionMaps();
		this.incommingConnections.add(connectionId);
	}

	public void removeIncommingConnection(Integer connectionId) {
		checkConnectionMaps();
		this.incommingConnections.remove(connectionId);
	}
	
	/**
	 * Matches on methodName rather than on the map key, and adds any missing hook with the same
	 * void, empty-body form the constructor uses.
	 */
	public void checkBasicFunctions() {
		boolean onEnterExists = false;
		boolean onLeftExists = false;
		for (WfMethodUnit m : methods.values()) {
			if (m.methodName.equals("onEnter")) {
				onEnterExists = true;
			}
			if (m.methodName.equals("onLeft")) {
				onLeftExists = true;
			}
		}
		if (!onEnterExists) {
			WfMethodUnit m = new WfMethodUnit("onEnter", 'v', "");
			methods.put(m.getIdentifier(), m);
		}
		if (!onLeftExists) {
			WfMethodUnit m = new WfMethodUnit("onLeft", 'v', "");
			methods.put(m.getIdentifier(), m);
		}
	}
	@Override
	protected String getSuperSourceInConstructor(String indents) {
		StringBuilder source = new StringBuilder();

		source.append(indents).append("super(");

		source.append("\"").append( this.properties.getPropValAsString("nodeName") ).append("\", ");
		source.append("\"").append( this.properties.getPropValAsString("nodeLabel") ).append("\", ");
		source.append("\"").append( this.properties.getPropValAsString("subjectName") ).append("\", ");
		source.append("\"").append( this.properties.getPropValAsString("subjectTemplateId") ).append("\", ");
		source.append("\"").append( this.properties.getPropValAsString("activityId") ).append("\"");
		source.append(");\n");
		return source.toString();
	}

	@Override
	public String getObjTypeString() {
		return "节点";
	}
	public String getDesingPluginName(){
		if( activityTemplate == null ){
			log.warn("activityTemplate null. getDesingPluginName on %s failed.",this.getNodeName() );
			return "";
		}
		return activityTemplate.getActReg().getDesignPlugin();
	}
	public String getDesignDrawInfo(){
		if( activityTemplate == null ){
			log.warn("activityTemplate null. getDesignDrawInfo on %s failed.",this.getNodeName() );
			return "";
		}
		return activityTemplate.getActReg().getDesignDrawInfo();
	}

	@Override
	public String getObjNameString() {
		return getNodeName();
	}
	
	/**
	 * Linear scan over outgoing ids that returns the first connection whose destination node has
	 * this id. Connections with no destination node are skipped, and null is returned when none
	 * matches.
	 */
	public WfConnectionRt getConnectionToNode(int destNodeId){
		assert destNodeId != 0;
		checkConnectionMaps();
		for( Integer cid : this.outgoingConnections ){
			WfConnectionRt c =  flowBuild.getConnection(cid);
			assert c != null ;
			if( c.getDestNode() != null && destNodeId == c.getDestNode().getNodeId() ) 
				return c;
		}
		return null;		
	}
	
	public WfNodeSummary getSummary() {
		WfNodeSummary sum = new WfNodeSummary(  this.flowBuild.getFlowId(), this.flowBuild.getFlowName(),this.flowBuild.getFlowLabel(), 
				this.getNodeId(), this.getNodeName(), this.getPropValAsString("nodeLabel"), this.getSubjectId(),this.getActivityId(),
				this.pojo.getBusinessDesc() );
		return sum;
	}
	@Override
	public AbstractTemplateView getTemplateView() {
		return this.activityTemplate;
	}
	@Override
	public Integer getK1() {
		return this.getNodeId();
	}
	@Override
	public String getK2() {
		return this.getNodeName();
	}
	public Icon getIcon() {
		// Uses the default activity icon when no template is attached.
		return activityTemplate != null?activityTemplate.getBestIcon(): Wftool.getIcon("DefaultActivity.gif", Const.WfIconType.Activity);
	}
	/**
	 * The chinese flag picks the nodeLabel and subjectLabel property values; otherwise the node
	 * and subject names are used. It needs flowBuild to be set.
	 */
	public String getTipString(boolean chinese) {
		WfSubjectRt s = flowBuild.getSubject( this.getSubjectId());
		// Nodes of the "sys" subject, or with no subject, show only the node label or name. Others
		// show "subject.node", for example "order.approve".
		return s == null || "sys".equals( s.getSubjectName() ) ? (chinese?this.properties.getPropValAsString( "nodeLabel"):this.getName() )
				:
		String.format("%s.%s", chinese?this.getSubjectLabel():this.getSubjectName(),
				chinese? this.properties.getPropValAsString( "nodeLabel"):this.getName());
	}
	@Override
	public WfNode getPojo() {
		return pojo;
	}
	@Override
	public String toString() {
	// Needs both flowBuild and pojo; the act part is left empty when there is no template.
	return "WfNodeRt{"+"f="+flowBuild.getFlowName()+", n="+pojo.getNodeName()+", act="+
		(activityTemplate == null ? "" : activityTemplate.getActReg().getActivityId())+'}';
	}
	/**
	 * 检查相关活动定义是否为空。若为空，则使用AbstractApp寻找ResContainer进行初始化，并返回结果。
	 */
	public boolean checkActivityTemplate() {
		if( activityTemplate != null )
			return true;
		AbstractApp app = AbstractApp.getApp();
		if( ! (app instanceof I_hasResContainer) ) {
			return false;
		}
		I_hasResContainer appx = (I_hasResContainer)app;
		ResContainer res = appx.getResContainer();
		if( res == null )
			return false;
		// The lookup needs the node's subject for its template id, so a node whose subject cannot
		// be found keeps a null template and gets false.
		WfSubjectRt subject = this.getMySubject();
		if( subject != null) {
		activityTemplate = res.getActivityTemplateByID(subject.getSubjectTemplateId(), getActivityId());
		}

		return activityTemplate != null;
	}
	public String getMySubjectTemplateId() {
		WfSubjectRt subj = this.getMySubject();
		return subj == null?"": subj.getSubjectTemplateId();
	}
	/**
	 * Connection names are collected in a TreeSet, so they come out sorted with no duplicates; ids
	 * with no connection in flowBuild are skipped.
	 */
	public String getInConnectionsStr() {
		Set<String> cns = new TreeSet<String>();
		for(Integer cnid : this.incommingConnections ) {
			WfConnectionRt cnrt = this.flowBuild.getConnection(cnid);
			if(cnrt != null)
				cns.add(cnrt.getConnectionName());
		}
		return Toolfunc.listCollection(cns, ",");
	}
	public String getOutConnectionsStr() {
		Set<String> cns = new TreeSet<String>();
		for(Integer cnid : this.outgoingConnections ) {
			WfConnectionRt cnrt = this.flowBuild.getConnection(cnid);
			if(cnrt != null)
				cns.add(cnrt.getConnectionName());
		}
		return Toolfunc.listCollection(cns, ",");
	}
	/**
	 * Reads the id from the activity template, unlike getMySubjectTemplateId, which reads it from
	 * the subject; it is empty while the template is null.
	 */
	public String getSubjectTemplateId() {
		return this.activityTemplate == null ? "" : activityTemplate.getSubjectTemplateId();
	}
	public boolean isScriptNotEmpty(String methodName) {
		// The lookup uses the methods map key, which is the identifier under which each method was
		// put. The result is true only for a non-null, non-empty body.
		WfMethodUnit method = this.methods.get(methodName);
		if( method == null)
			return false;
		return method.body != null && ! method.body.isEmpty();
	}

}
