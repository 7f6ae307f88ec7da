/*
 * Holds one saved build of a workflow definition in memory: its subjects, nodes and connections,
 * each indexed by an integer id and by a name, plus named drawing pages and per-template name
 * counters. Editing methods add, rename and remove these objects, keep each node's lists of
 * incoming and outgoing connection ids in step, and set modifyFlag. initEnv must run once the flow
 * registration is known, because the package, the version name and the generated class name all
 * come from it; it also creates the hidden flow, inArgs and outArgs nodes. createFlowScriptAt then
 * walks subjects, nodes and connections to assemble the Java source of a class extending
 * AbstractRuntimeFlow, and it can record where one object's method lands in that source.
 * saveFlowScriptToFile writes the source out, and the graph queries walk connections
 * breadth-first, forward or backward, from a given node.
 */
package com.dormelio.kernel.po;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.FlowScriptCreator;
import com.dormelio.kernel.NodeDrawElement;
import com.dormelio.kernel.ResContainer;
import com.dormelio.kernel.SrcPositionInfo;
import com.dormelio.kernel.sum.WfNodeSummary;
import com.dormelio.pub.I_HasPojo;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.pif.I_ComplexNodeProp;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.PropertyTool;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Annotated as a JAXB root element so that a build can be marshalled as an XML document.
 */
@XmlRootElement
public class WfFlowBuildRt implements I_HasPojo<WfFlowBuild>
{
  private static final long serialVersionUID = 20090527L;

  public static Log log=LogFactory.getLog();

  /**
   * Persistent record of this build; domain id, flow id, save serial, version id and note are all
   * read from it.
   */
  private  WfFlowBuild pojo;
	
  /**
   * Java source from the last createFlowScriptAt call, or whatever setScript stored;
   * saveFlowScriptToFile writes exactly this text.
   */
  private String script;
  /**
   * Package part of the flow's full name, filled by initEnv and used as the package line of the
   * generated source.
   */
  private String wfPackage;
  /**
   * Null until initEnv runs; getFlowName tolerates that, but getFlowClassName, getPageTitle and
   * createFlowScriptAt read it directly.
   */
  public transient WfFlowRegRt flow;
  public transient  WfFlowVerRt flowVer;
  /**
   * Each of these three maps indexes by id (K1) and by name (K2); the rename methods check a new
   * name against all three through isNameOccupied.
   */
  public I_DupKeyMap<Integer,String,WfSubjectRt> subjects;
  public I_DupKeyMap<Integer,String,WfNodeRt> nodes;
  public I_DupKeyMap<Integer,String,WfConnectionRt> connections;
  /**
   * Pages keyed by page name, kept in insertion order; setPages swaps in the caller's map itself.
   */
  public transient Map<String,WfFlowPageRt> flowPages=new LinkedHashMap<String,WfFlowPageRt>();
  /**
   * Last serial number handed out per template id, used by recommendObjName to build names such as
   * "nTest_4".
   */
  public final Map<String,AtomicInteger> nameSerialList=new HashMap<String,AtomicInteger>();
  /**
   * Filled by prepareRunning with every node whose isStartNode is true.
   */
  protected transient List<WfNodeRt> startNodes=new ArrayList<WfNodeRt>();
  /**
   * Starts at 0, so getNextPageId answers 1 unless this value is set.
   */
  private int pageIdPointer=0;
	
  /**
   * Wraps a fresh, empty WfFlowBuild record.
   */
  public WfFlowBuildRt()
  {
    this( new WfFlowBuild() );
  }

  /**
   * The given record is kept as is, not copied; the three maps are asked to use TreeMap storage,
   * which the getNext*Id methods later rely on when they cast.
   */
  public WfFlowBuildRt( WfFlowBuild wfb )
  {
    pojo = wfb;

    try
    {
      subjects=new DupKeyMap<Integer,String,WfSubjectRt>(TreeMap.class);
      nodes=new DupKeyMap<Integer,String,WfNodeRt>(TreeMap.class);
      connections=new DupKeyMap<Integer,String,WfConnectionRt>(TreeMap.class);
    }
    catch ( Exception ex )
    {
      // On failure only a log entry is made, and any map not yet created stays null.
      log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
    }
  }

  public int  getDomainId()
  {
    return pojo.getDomainId();
  }
	
  public int  getFlowId()
  {
    return pojo.getFlowId();
  }

  public int  getSaveSerial()
  {
    return pojo.getSaveSerial();
  }

  /**
   * Links this build to its flow registration and version, then makes sure the three built-in
   * nodes exist.
   */
  public void initEnv( WfFlowRegRt flowCls )
  {
    this.flow=flowCls;
    // The version is looked up by the version id in this build's record, so the record must
    // already be loaded.
    flowVer=flow.getFlowVer(getPojo().getVersionId());

    wfPackage=Toolfunc.getPackageNameFromWholeName(flow.getFlowName());

    // Each of the three accessors below creates its node on first use, so on a fresh build this
    // adds the flow, inArgs and outArgs nodes; all three get subject 1 here and are hidden from
    // display.
    WfNodeRt frefNode=getFlowNode();
    frefNode.getPojo().setSubjectId(1);
    frefNode.getPojo().setNodeHelp("helpme");
    frefNode.getPojo().setNote("note ..ah");
    frefNode.visiable=false;
    
    nodes.safelyPut(frefNode);

    WfNodeRt  inRefNode = getInArgsNode();
    inRefNode.getPojo().setSubjectId(1);
    inRefNode.getPojo().setActivityId("inArgs");
    inRefNode.getPojo().setNodeHelp("helpme");
    inRefNode.getPojo().setNote("");
    inRefNode.visiable=false;

    WfNodeRt outRefNode = this.getOutArgsNode();
    outRefNode.getPojo().setSubjectId(1);
    outRefNode.getPojo().setActivityId("outArgs");
    outRefNode.getPojo().setNodeHelp("helpme");
    outRefNode.getPojo().setNote("note ..ah");
    outRefNode.visiable=false;

    // Declares an empty string-typed ('s') procRet property on the outArgs node.
    outRefNode.properties.setProp("procRet", "", 's');
  }

  public String getFlowName()
  {
    // Empty string before initEnv rather than an exception.
    return flow==null ? "" : flow.getFlowName();
  }

  public String getFlowLabel()
  {
    // Reads the business property of the flow node, creating that node first if it is missing.
    return getFlowNode().getPropValAsString("business");
  }

  public String getVersionName()
  {
    if (flowVer!=null)
      return flowVer.getVersionName();
    else
      return "";
  }

  /**
   * Records pointer as the last serial used for templateID; an existing counter object is updated
   * in place, otherwise a new one is stored.
   */
  public void saveNamePointer(String templateID, int pointer)
  {
    if (SGlobal.debugLogEnable)
      log.debug("saveNamePointer: %s-%d", templateID, pointer);

    AtomicInteger i=nameSerialList.get(templateID);

    if (i!=null)
      i.set(pointer);
    else
    {
      i=new AtomicInteger(pointer);

      nameSerialList.put(templateID, i);
    }
  }

  /**
   * Passed into Wftool.getFlowClassName so that a test build gets its own class name.
   */
  private boolean testClassFlag=false;
  /**
   * Static and shared by every build; createAllNodesScriptAt refreshes it from FlowScriptCreator
   * before each generation.
   */
  static FlowScriptCreator flowScriptCreator;

  public String getFlowClassName()
  {
    // Combines flow name, version name, save serial and the test flag, so two save serials of one
    // flow produce different class names.
    return Wftool.getFlowClassName(flow.getFlowName(), getVersionName(), getPojo().getSaveSerial(), testClassFlag);
  }

  public boolean isStaticFlow()
  {
    // Static flows are marked by the staticFlag property on the flow node.
    return getFlowNode().properties.getPropValAsBoolean("staticFlag");
  }

  public void addWfSubject(WfSubjectRt wfSubject)
  {
    modifyFlag=true;
    // The assert only fires when assertions are enabled; otherwise a null goes straight to the
    // map.
    assert wfSubject!=null;
    subjects.safelyPut(wfSubject);
  }


  public void addWfNode(WfNodeRt wfNode)
  {
    modifyFlag=true;
    assert wfNode!=null;

    nodes.safelyPut(wfNode);
    
    // Lets the node set up its connection maps as soon as it belongs to this build.
    wfNode.checkConnectionMaps();
  }

  /**
   * Stores the connection and registers its id with both endpoint nodes so that node-level
   * traversal finds it.
   */
  public void addWfConnection(WfConnectionRt wfc)
  {
    modifyFlag=true;
    assert wfc!=null;
    connections.safelyPut(wfc);

    // A missing endpoint is only logged; the connection stays in the map without being linked on
    // that side.
    if (wfc.getSourceNode()!=null)
      wfc.getSourceNode().addOutgoingConnection(wfc.getConnectionId());
    else
      log.warn("wfc.getSourceNode() is null: <%d, %d, %s>",
               getFlowId(), getSaveSerial(), wfc.getConnectionName());

    if (wfc.getDestNode()!=null)
      wfc.getDestNode().addIncommingConnection(wfc.getConnectionId());
    else
      log.warn("wfc.getDestNode() is null: <%d, %d, %s>",
               getFlowId(), getSaveSerial(), wfc.getConnectionName());
  }

  public WfSubjectRt removeWfSubject(String subjectCode)
  {
    modifyFlag=true;
    // Removes by name only; nodes that still carry this subject id are left unchanged.
    return subjects.removeByK2(subjectCode);
  }


  public WfSubjectTemplateReg getNodeSubjectTemplate(int nodeId)
  {
    // Null when either the node or its subject is missing.
    WfSubjectRt subj=getNodeSubject(nodeId);

    if (subj==null)
      return null;
    else
      return subj.subjectTemplate;
  }


  public WfConnectionRt getConnection(WfNodeRt sWfNode, WfNodeRt dWfNode)
  {
    // Relies on the source node's own index of outgoing connections; neither argument may be null.
    return sWfNode.getConnectionToNode(dWfNode.getNodeId());
  }

  public WfConnectionRt removeConnection(WfNodeRt sWfNode, WfNodeRt dWfNode)
  {
    // Marked as modified even when no connection joins the two nodes.
    modifyFlag=true;

    WfConnectionRt wfc=getConnection(sWfNode, dWfNode);

    if (wfc==null)
      return null;

    // The id-based removal also clears the id from every node and page.
    removeConnection(wfc.getConnectionId());

    return wfc;
  }


  public WfSubjectRt getNodeSubject(int nodeId )
  {
    // Node lookup first, then subject by the node's subject id; null if the node is absent.
    WfNodeRt wfNode=getNode(nodeId);

    if (wfNode==null)
      return null;
    else
      return getSubject(wfNode.getSubjectId());
  }

  public WfSubjectRt getSubject(int subjectId)
  {
    return subjects.getByK1(subjectId);
  }

  public WfSubjectRt getSubject(String subjectCode)
  {
    return subjects.getByK2(subjectCode);
  }


  /**
   * Returns the node named flow, creating it on demand with the sys subject and the next free node
   * id, e.g. 106 when the highest node id is 105.
   */
  public WfNodeRt getFlowNode()
  {
    WfNodeRt n=nodes.getByK2("flow");

    if (n==null)
    {
      WfNode fn = new WfNode(pojo.getDomainId(),getFlowId(),getSaveSerial(),
                                  getNextNodeId(), "flow", getSysSubjectId(), "flow", "",
                                  null, false, "", "", 0, "");

      n=new WfNodeRt(this,fn);
      n.setBasicProperties();
      nodes.safelyPut(n);
    }

    return n;
  }

  public WfNodeRt getNode(int nodeId)
  {
    return nodes.getByK1(nodeId);
  }

  public WfNodeRt getNode(String nodeName)
  {
    return nodes.getByK2(nodeName);
  }

  public WfConnectionRt getConnection(int connectionId)
  {
    return connections.getByK1(connectionId);
  }

  public WfConnectionRt getConnection(String connectionName)
  {
    return connections.getByK2(connectionName);
  }


  /**
   * Attaches subject and activity templates from the container to every subject and node; subjects
   * go first because each node's activity template is found through its subject's template id.
   */
  public boolean setAllTemplatesFromLocalContainer(ResContainer tc)
  {
    assert tc!=null;

    for (WfSubjectRt wfSubject : subjects.values())
    {
      wfSubject.subjectTemplate = tc.getSubjectTemplateByID(wfSubject.getSubjectTemplateId());
      wfSubject.setNotifyBindedProperties();
    }

    for (WfNodeRt wfNode : nodes.values())
    {
      wfNode.setBasicProperties();
      
      if ("nTestLs_6".equals(wfNode.getNodeName()) && SGlobal.debugLogEnable)
        log.debug("node: %s", wfNode);

      WfSubjectRt subject = getSubject(wfNode.getSubjectId());

      // A node whose subject is missing keeps its previous activity template; the warning is
      // skipped for virtual nodes.
      if (subject != null)
      {

        wfNode.activityTemplate = tc.getActivityTemplateByID(subject.getSubjectTemplateId(),
                                                           wfNode.getActivityId());
        wfNode.setNotifyBindedProperties();
      }
      else
      {
        if (!wfNode.isVirtualNode())
          log.warn("subject %s not found. setTemplatesFromLocalContainer on node %s skipped.", 
                   wfNode.getSubjectId(), wfNode.getNodeName());
      }
    }

    // Replaces the subject id 1 given by initEnv with the id of the sys subject.
    getFlowNode().getPojo().setSubjectId(getSysSubjectId());

    // The result is true in every case.
    return true;
  }

  public String getWfPackage()
  {
    return wfPackage;
  }

  public List<WfNodeRt> getStartNodes()
  {
    return this.startNodes;
  }

  public int getVersionId()
  {
    return pojo.getVersionId();
  }

  /**
   * Resolves the sys subject id: first a subject named sys, then the first subject whose template
   * id is sys, and otherwise 0 with a warning.
   */
  private int getSysSubjectId()
  {
    // getK1 maps the name sys to its id, or null when no subject has that name.
    Integer sysSubjId=subjects.getK1("sys");

    if (sysSubjId==null)
    {
      List<WfSubjectRt> ss=getSubjects("sys");

      if (ss.isEmpty())
      {
        sysSubjId=0;
        log.warn("subjects on 'sys' not exist. sysSubjId is set to 0.");
      }
      else
        sysSubjId=ss.get(0).getSubjectId();
    }

    return sysSubjId;
  }

  /**
   * Same lazy creation as getFlowNode, for the node named inArgs.
   */
  public WfNodeRt getInArgsNode()
  {
    WfNodeRt n=nodes.getByK2("inArgs");

    if (n==null)
    {
      WfNode fn = new WfNode(pojo.getDomainId(), getFlowId(),
                                  getSaveSerial(), getNextNodeId(), "inArgs",
                                  getSysSubjectId(), "inArgs",
                                  "",
                                  null, false, "", "", 0, "");

      n=new WfNodeRt(this,fn);
      n.setBasicProperties();
      nodes.safelyPut(n);
    }

    return n;
  }

  /**
   * Same lazy creation as getFlowNode, for the node named outArgs.
   */
  public WfNodeRt getOutArgsNode()
  {
    WfNodeRt n=nodes.getByK2("outArgs");
    if (n==null)
    {
      WfNode fn = new WfNode(pojo.getDomainId(), getFlowId(),
                                  getSaveSerial(), getNextNodeId(), "outArgs",
                                  getSysSubjectId(), "outArgs",
                                  "", null, false, "", "", 0, "");

      n=new WfNodeRt(this,fn);
      n.setBasicProperties();
      nodes.safelyPut(n);
    }

    return n;
  }
  
  /**
   * Walks every page, warning about draw elements whose node is no longer in the build and setting
   * each connection's draw info to an arrow line style; it returns true in every case.
   */
  public boolean refreshDrawInfoFromScreen()
  {
    for ( WfFlowPageRt page : flowPages.values() )
    {
      for ( NodeDrawElement nodeDrawProp : page.getNodeDrawInfoList().values() )
      {
        WfNodeRt wfNode = getNode( nodeDrawProp.nodeId );
        
        if ( wfNode != null )
        {
        }
        else
        {
          log.warn("node " + nodeDrawProp.nodeId + " not found when refresh page " + page.getPageName());
        }
      }
      

      for ( WfFlowPageRt.ConnectDrawInfo connectDrawProp : page.getConnectDrawInfoList().values() )
      {
          connectDrawProp.drawInfo = String.format( "lineStyle=Arrow" );
      }
    }
    
    return true;
  }

  /**
   * Builds a title such as "Flow<a.b.Order, v1, 3> Page<main>"; flow and flowVer must be set,
   * which initEnv does.
   */
  public String getPageTitle(String pageName)
  {
    assert flow!=null;
    assert flowVer!=null;
    return String.format("Flow<%s, %s, %d> Page<%s>",
                         flow.getFlowName(), flowVer.versionName, getSaveSerial(), pageName);
  }
  
  /**
   * Renames a node, reporting refusal through errInfo and a false result; modifyFlag is set before
   * the checks, so a refused rename still marks the build modified.
   */
  public boolean renameNode(WfNodeRt wfNode,String newName,StringBuffer errInfo){
    modifyFlag=true;
 
    if(wfNode.getNodeName().equals(newName)){
      errInfo.append("new name is the same as the old name, rename ignored.");
      return false;
    }
    // Names share one namespace, so a subject or connection already using newName blocks the
    // rename too.
    if(isNameOccupied(newName)){
      errInfo.append("node <"+newName+"> already exists, rename failed.");
      return false;
    }
    
    // The node is taken out before the rename and put back after it, so the name index is rebuilt
    // under the new key.
    nodes.remove(wfNode);
    wfNode.getPojo().setNodeName(newName);
    // Keeps the nodeName property equal to the record's name.
    wfNode.properties.setProp("nodeName", wfNode.getNodeName(), 's');
    nodes.safelyPut(wfNode);
    
    return true;
  }
  
  /**
   * Re-resolves both endpoint nodes of every connection from their stored ids and registers the
   * connection id with whichever endpoints exist; a missing endpoint is stored as null.
   */
  public void rebuildAllWfNodeConnectionAssociations(){
    for(WfConnectionRt wfc:connections.values()){
      WfNodeRt sn=getNode(wfc.getSourceNodeId());
      WfNodeRt dn=getNode(wfc.getDestNodeId());
      
      wfc.setSourceNode(sn);
      wfc.setDestNode(dn);
      
      if(sn!=null) sn.addOutgoingConnection(wfc.getConnectionId());
      if(dn!=null) dn.addIncommingConnection(wfc.getConnectionId());
    }
  }
  
  /**
   * Asks every node to re-sort its connection list by descending priority.
   */
  public void resortAllConnections(){
    for(WfNodeRt n:nodes.values())
      n.sortConnectListByPriorityDesc();
  }
  
  /**
   * Renames a subject under the same rules as renameNode, then copies the new name into the
   * subjectName property of every node belonging to that subject.
   */
  public boolean renameSubject(WfSubjectRt subj,String newName,StringBuffer errInfo){
    modifyFlag=true;
    
    if(subj.getSubjectName().equals(newName)){
      errInfo.append("new name is the same as the old name, rename ignored.");
      return false;
    }
    if(isNameOccupied(newName)){
      errInfo.append("subject <"+newName+"> already exists, rename failed.");
      return false;
    }
    
    // Removed and reinserted so that the name index sees the new key.
    subjects.remove(subj);
    subj.getPojo().setSubjectName(newName);
    subj.properties.setProp("subjectName", subj.getSubjectName(), 's');
    subjects.put(subj);
    
    for(WfNodeRt n:nodes.values()){
      if(n.getSubjectId()==subj.getSubjectId())
        n.properties.setProp("subjectName", subj.getSubjectName());
    }
    
    return true;
  }
  
  public void rebuildAllPointers(){
    
  }
  /**
   * Restores back-references to this build on subjects and nodes and re-resolves connection
   * endpoints from their ids; only the source node gets the id added to its outgoing list here.
   */
  public void rebuildAllTransientObjects()
  {
    for ( WfSubjectRt s : subjects.values() )
    {
      s.flowBuild = this;
    }

    for ( WfNodeRt n : nodes.values() )
      n.flowBuild = this;

    for ( WfConnectionRt c : connections.values() )
    {
      WfNodeRt sn = getNode(c.getSourceNodeId());

      if (sn!=null)
      {
        c.setSourceNode(sn);
        sn.addOutgoingConnection(c.getConnectionId());
      }
      else
      {
        log.warn("连接<%s>的源节点未找到。", c.getConnectionName());
      }

      WfNodeRt dn = getNode(c.getDestNodeId());

      if (dn!=null)
        c.setDestNode(dn);
      else
        log.warn("连接<%s>的目标节点未找到。", c.getConnectionName());
    }
  }

  /**
   * Next id is one above the highest key, or 101 on an empty map; for example, keys {101, 104}
   * give 105, and ids below the highest are never reused.
   */
  protected int getNextId(TreeMap<Integer,?> tm)
  {
    int p;

    if (tm.isEmpty())
      p=101;
    else 
      p=tm.lastKey()+1;

    return p;
  }

  public int getNextSubjectId()
  {
    // The cast holds because the constructor asked for TreeMap storage.
    return getNextId( (TreeMap<Integer,?>)subjects.getMapByK1() );
  }
  
  public int getNextNodeId()
  {
    return getNextId( (TreeMap<Integer,?>)nodes.getMapByK1() );

  }
  
  public int getNextConnectionId()
  {
    return getNextId( (TreeMap<Integer,?>)connections.getMapByK1() );
  }
  
  /**
   * Reports one past pageIdPointer, so 1 while the pointer is 0.
   */
  public int getNextPageId()
  {
    if (SGlobal.debugLogEnable)
      log.debug("getNextPageId is <%d>", pageIdPointer+1);
    
    return pageIdPointer+1;
  }
  
  /**
   * Suggests templateID plus "_" plus the next serial; with a stored pointer of 5 for "nTest" it
   * returns "nTest_6", and with autoSaveNewPointer it stores 6 as well.
   */
  public String recommendObjName(String templateID, boolean autoSaveNewPointer)
  {
    AtomicInteger ptr = nameSerialList.get(templateID);

    int i;

    if (ptr==null)
      i=1;
    else 
      i=ptr.intValue()+1;

    if (autoSaveNewPointer)
      saveNamePointer(templateID, i);

    return templateID+"_"+i;
  }


  /**
   * Takes the serial back out of a name: for "nTest_12" with templateID "nTest" the remainder "12"
   * is stored as the pointer.
   */
  public void saveNamePointer(String templateID, String recentName)
  {
    // replace removes every occurrence of the prefix, not only a leading one.
    String recentNamePtr=recentName.replace(templateID+"_", "");
    int i=Numtool.parseInt(recentNamePtr, 0);

    // A remainder that parses to 0, or fails to parse and falls back to the default 0, leaves the
    // pointer unchanged.
    if (i!=0)
      saveNamePointer(templateID, i);
  }

  public WfFlowPageRt getFlowPage(String pageName)
  {
    return flowPages.get(pageName);
  }

  /**
   * Removes a connection by id and clears that id from every node's incoming and outgoing lists
   * and from every page's draw info; id 0 returns null without marking the build modified.
   */
  public WfConnectionRt removeConnection(int connectionId)
  {
    if (connectionId==0)
      return null;

    modifyFlag=true;

    WfConnectionRt c=connections.removeByK1(connectionId);

    for(WfNodeRt node:nodes.values()){
      node.removeOutgoingConnection(connectionId);
      node.removeIncommingConnection(connectionId);
    }

    for (WfFlowPageRt p:flowPages.values())
    {
      p.getConnectDrawInfoList().remove(connectionId);
    }

    return c;
  }
  
  /**
   * Removes a node, then every connection attached to it at either end, then its draw elements on
   * all pages; the node must exist, as the assert states.
   */
  public WfNodeRt removeNode(int nodeId)
  {
    modifyFlag=true;
    
    WfNodeRt removingNode=nodes.removeByK1(nodeId);

    assert removingNode!=null;

    List<Integer> connectionRemoveReq=new ArrayList<Integer>();
    
    // Both directions are collected into one list, and each id is then removed through
    // removeConnection so that the other endpoint and the pages are cleaned as well.
    connectionRemoveReq.addAll(removingNode.outgoingConnections);
    connectionRemoveReq.addAll(removingNode.incommingConnections);
    
    for (Integer connectionId: connectionRemoveReq)
    {
      removeConnection(connectionId);
    }
    
    for (WfFlowPageRt p:flowPages.values())
    {
      p.getNodeDrawInfoList().remove(nodeId);
    }
    
    return removingNode;
  }

  /**
   * Generates the whole flow source without tracking any method position.
   */
  public SrcPositionInfo createFlowScript()
  {
    return createFlowScriptAt(null, null);
  }

  /**
   * Assembles the class source into script and, when a method of wfobj named methodName is found,
   * returns the text before, at and after that method; otherwise it returns null.
   */
  public SrcPositionInfo createFlowScriptAt(I_WfObjInfo wfobj, String methodName)
  {
    // Cleared so that a match from an earlier generation cannot be returned.
    pinfoAt_globalScript=null;
    
    script="package "+getWfPackage()+";\n\n";
    // The flow node's imports property is inserted verbatim after the package line.
    script+=getFlowNode().properties.getPropValAsString("imports")+"\n";
    script+="// the class define for flow "+flow.getFlowId()+", version "+getVersionName()+", saveSerial "+getSaveSerial()+"\n";
    script+="// create time: "+Timetool.getSysTimestamp()+"\n"+
            "// Example Software Co., Ltd.: http://www.vendor.example\n\n";
    script+="public class "+getFlowClassName()+" extends AbstractRuntimeFlow  {\n";
    script+="    public static final long serialVersionUID = com.dormelio.kernel.BcaSerialData.serialVersionUID;\n";

    StringBuffer subjectClassScript=new StringBuffer();
    StringBuffer subjectDeclareScript=new StringBuffer();
    StringBuffer nodeDeclareScript=new StringBuffer();
    StringBuffer connectionDeclareScript=new StringBuffer();
    StringBuffer nodeClassScript=new StringBuffer();
    StringBuffer connectionClassScript=new StringBuffer();
    StringBuffer externalMethodScript=new StringBuffer();

    // Subjects and nodes both add their registration statements to appenNode2Maps; connections
    // fill appenConnection2Maps.
    StringBuffer appenNode2MapsScript=new StringBuffer("  public void appenNode2Maps() {\n");
    StringBuffer appenConnection2MapsScript=new StringBuffer("  public void appenConnection2Maps() {\n");

    createAllSubjectsScript(subjectClassScript, subjectDeclareScript, appenNode2MapsScript, externalMethodScript);
    createAllNodesScriptAt(nodeClassScript, nodeDeclareScript, appenNode2MapsScript, externalMethodScript, wfobj, methodName);
    createAllConnectionScriptAt(connectionClassScript, connectionDeclareScript, appenConnection2MapsScript, externalMethodScript, wfobj, methodName);

    // Closed only after all objects have added their lines.
    appenNode2MapsScript.append("    }\n");
    appenConnection2MapsScript.append("    }\n");

    // The generated constructor fills the node and connection maps by calling the two methods
    // emitted just below.
    script+="  public "+getFlowClassName()+"() {\n";
    script+="     appenNode2Maps();\n";
    script+="     appenConnection2Maps();\n";
    script+="   }\n";
    script+=appenNode2MapsScript;
    script+=appenConnection2MapsScript;

    // Inner classes come first, then one field per object that instantiates its class with the
    // flow as owner.
    script+=subjectClassScript.toString()+nodeClassScript+connectionClassScript;
    script+=subjectDeclareScript.toString()+nodeDeclareScript+connectionDeclareScript;
    // preSrc already holds the external methods that precede the matched one, so putting the text
    // generated so far in front of it makes preSrc everything above the matched method.
    if (pinfoAt_globalScript!=null && pinfoAt_globalScript.mainMatchedFlag)
    {
      pinfoAt_globalScript.preSrc.insert(0, script);
    }
    
    script+=externalMethodScript;

    StringBuilder fixScript=new StringBuilder();

    // After the external methods come the reflective helpers, then the flow node's auxiScript, and
    // then the closing brace of the class.
    fixScript.append(createFixOverloadFunctions());
    fixScript.append(getFlowNode().properties.getPropValAsString("auxiScript")).append("\n");
    fixScript.append("}\n");
    script+=fixScript.toString();

    // The tail of the class is added to postSrc so that it also covers the text after the matched
    // method.
    if (pinfoAt_globalScript!=null && pinfoAt_globalScript.mainMatchedFlag)
    {
      pinfoAt_globalScript.postSrc.append(fixScript);
    }

    if (pinfoAt_globalScript!=null)
    {
    }
    
    if (SGlobal.debugLogEnable)
      log.debug("flow "+flow.getFlowId()+"/"+getSaveSerial()+"'s script is created.");

    return pinfoAt_globalScript;
  }
  
  /**
   * Emits four protected helpers for the generated class: set or get a public field by name,
   * collect fields whose names match a regex into RdFieldValUnit entries, and list "name = value;"
   * lines; every failure goes into errInfo instead of being thrown.
   */
  public String createFixOverloadFunctions()
  {
    StringBuffer sb=new StringBuffer();
    
    sb.append("\n");
    // Field, Regxtool and RdFieldValUnit are written without qualification, so they must resolve
    // through the imports property of the generated file.
    sb.append("  protected boolean setObjFieldVal(Object obj, String fieldName, Object val, StringBuffer errInfo) {\n");
    sb.append("    Field fld = null;\n");
    sb.append("    try {\n");
    sb.append("      fld = obj.getClass().getField(fieldName);\n");
    sb.append("    }\n");
    sb.append("    catch (Exception ex) {\n");
    sb.append("      errInfo.append(ex.getClass().getName()).append(\":\").append(ex.toString()).append(\"\\n\");\n");
    sb.append("      return false;\n");
    sb.append("    }\n");
    sb.append("    if (fld != null) {\n");
    sb.append("      try {\n");
    sb.append("        fld.set(obj, val);\n");
    sb.append("        return true;\n");
    sb.append("      }\n");
    sb.append("      catch (Exception ex) {\n");
    sb.append("        errInfo.append(ex.getClass().getName()).append(\":\").append(ex.toString()).append(\"\\n\");\n");
    sb.append("        return false;\n");
    sb.append("      }\n");
    sb.append("    }\n");
    sb.append("    return false;\n");
    sb.append("  }\n");
    sb.append("\n");
    sb.append("  protected Object getObjFieldVal(Object obj, String fieldName, StringBuffer errInfo) {\n");
    sb.append("    Field fld = null;\n");
    sb.append("\n");
    sb.append("    try {\n");
    sb.append("      fld = obj.getClass().getField(fieldName);\n");
    sb.append("    }\n");
    sb.append("    catch (Exception ex) {\n");
    sb.append("      errInfo.append(ex.getClass().getName()).append(\":\").append(ex.toString()).append(\"\\n\");\n");
    sb.append("      return null;\n");
    sb.append("    }\n");
    sb.append("    if (fld != null) {\n");
    sb.append("      try {\n");
    sb.append("        return fld.get(obj);\n");
    sb.append("      }\n");
    sb.append("      catch (Exception ex) {\n");
    sb.append("        errInfo.append(ex.getClass().getName()).append(\":\").append(ex.toString()).append(\"\\n\");\n");
    sb.append("        return null;\n");
    sb.append("      }\n");
    sb.append("    }\n");
    sb.append("    return null;\n");
    sb.append("  }\n");
    sb.append("\n");
    sb.append("  protected void getObjFields(char objType, String objName, Object obj, String varRegular, ArrayList<RdFieldValUnit> fieldValues,\n");
    sb.append("      StringBuffer errInfo) {\n");
    sb.append("    try {\n");
    sb.append("      Field[] fields = obj.getClass().getFields();\n");
    sb.append("      for (int i = 0; i < fields.length; i++) {\n");
    sb.append("        Field fld = fields[i];\n");
    sb.append("        if (Regxtool.matchRegularEx(fld.getName(), varRegular, true, false)) {\n");
    sb.append("          try {\n");
    sb.append("            RdFieldValUnit fu = new RdFieldValUnit(objType, objName, fld.getName(), fld.getType().getName(), fld.get(obj));\n");
    sb.append("            fieldValues.add(fu);\n");
    sb.append("          }\n");
    sb.append("          catch (Exception ex) {\n");
    sb.append("            errInfo.append(ex.getClass().getName()).append(\":\").append(ex.toString()).append(\"\\n\");\n");
    sb.append("          }\n");
    sb.append("        }\n");
    sb.append("      }\n");
    sb.append("    }\n");
    sb.append("    catch (Exception ex) {\n");
    sb.append("      errInfo.append(ex.getClass().getName()).append(\":\").append(ex.toString()).append(\"\\n\");\n");
    sb.append("    }\n");
    sb.append("  }\n");
    sb.append("\n");
    sb.append("  protected String listFieldVal(Object node_or_subj, String varRegular, StringBuffer errInfo) {\n");
    sb.append("    StringBuffer sb = new StringBuffer();\n");
    sb.append("    if (node_or_subj == null) {\n");
    sb.append("      errInfo.append(\"node_or_subj not found is null when listFieldVal.\\n\");\n");
    sb.append("      return null;\n");
    sb.append("    }\n");
    sb.append("    else {\n");
    sb.append("      try {\n");
    sb.append("        Field[] fields = node_or_subj.getClass().getFields();\n");
    sb.append("        for (int i = 0; i < fields.length; i++) {\n");
    sb.append("          Field fld = fields[i];\n");
    sb.append("          try {\n");
    sb.append("            if (Regxtool.matchRegularEx(fld.getName(), varRegular, true, false)) {\n");
    sb.append("              sb.append(fld.getName() + \" = \" + fld.get(node_or_subj) + \";\\n\");\n");
    sb.append("            }\n");
    sb.append("          }\n");
    sb.append("          catch (Exception ex) {\n");
    sb.append("            errInfo.append(ex.getClass().getName()).append(\":\").append(ex.toString()).append(\"\\n\");\n");
    sb.append("          }\n");
    sb.append("        }\n");
    sb.append("      }\n");
    sb.append("      catch (Exception ex) {\n");
    sb.append("        errInfo.append(ex.getClass().getName()).append(\":\").append(ex.toString()).append(\"\\n\");\n");
    sb.append("      }\n");
    sb.append("    }\n");
    sb.append("\n");
    sb.append("    return sb.toString();\n");
    sb.append("  }\n");
    
    return sb.toString();
  }
  
  /**
   * For each subject, adds its inner class, its external methods without position tracking, a
   * public field creating its instance, and its registration lines in appenNode2Maps.
   */
  public void createAllSubjectsScript(StringBuffer subjectClassScript, 
                                      StringBuffer subjectDeclareScript, 
                                      StringBuffer appenNode2MapsScript, StringBuffer externalMethodScript)
  {
    for(WfSubjectRt subject:subjects.values()){
      subjectClassScript.append(subject.createClassScript());
      
      externalMethodScript.append(subject.createExternalMethodScriptAt("  ",null));
      
      subjectDeclareScript.append("  public "+subject.getScriptClassName()+" "
                     +subject.getScriptObjectName()+" = new "+subject.getScriptClassName()+"(this);\n");
      
      subject.createGlobalMapsScript("    ", appenNode2MapsScript); 

    }
    
  }

  /**
   * Text around the method being located, set while nodes or connections are generated; a later
   * match replaces an earlier one.
   */
  SrcPositionInfo pinfoAt_globalScript=null;

   /**
    * Generates node classes, fields, external methods and map registration, and watches each
    * node's external methods for the wanted method.
    */
   public void createAllNodesScriptAt(StringBuffer nodeClassScript, StringBuffer nodeDeclareScript,
                                   StringBuffer appenNode2MapsScript, StringBuffer externalMethodScript,
                                   I_WfObjInfo wfobj, String methodName)
  {
    
    // Strips "()" so that, for example, "onEnter()" is compared as "onEnter".
    if (methodName!=null) methodName=methodName.replace("()", "");
    
    flowScriptCreator=FlowScriptCreator.getFlowScriptCreator();

    // One position holder is reused and cleared before each node.
    SrcPositionInfo pinfo=new SrcPositionInfo(wfobj, methodName);

    for(WfNodeRt node:nodes.values())
    {
      node.checkConnectionMaps();
      
      StringBuffer nodeFrame_runtimeBindProp=new StringBuffer();
      StringBuffer prepareRuntimeBindedProperty=new StringBuffer();

      // Produces two pieces of binding code: one placed inside the node class, one appended after
      // the node's external methods.
      flowScriptCreator.makeNodeRuntimeBindingPropScript(node,nodeFrame_runtimeBindProp,prepareRuntimeBindedProperty, externalMethodScript);
        
      nodeClassScript.append(node.createClassScript(nodeFrame_runtimeBindProp));

      pinfo.clear();
      String s=node.createExternalMethodScriptAt("  ",pinfo);

      // The external methods generated so far become the start of preSrc, ahead of the text inside
      // this node's script that precedes the match.
      if (pinfo.mainMatchedFlag)
      {
        pinfoAt_globalScript=new SrcPositionInfo(wfobj,methodName);
        pinfoAt_globalScript.preSrc.append(externalMethodScript).append(pinfo.preSrc);
        pinfoAt_globalScript.mainSrc.append(pinfo.mainSrc);
        pinfoAt_globalScript.postSrc.append(pinfo.postSrc);
        pinfoAt_globalScript.mainMatchedFlag=true;
      }
      else if (pinfoAt_globalScript!=null && pinfoAt_globalScript.mainMatchedFlag)
        pinfoAt_globalScript.postSrc.append(s);

      externalMethodScript.append(s);

      externalMethodScript.append(prepareRuntimeBindedProperty);

      // Whether this node matched or an earlier one did, the binding preparation follows the
      // matched method and is added to postSrc.
      if (pinfo.mainMatchedFlag)
        pinfoAt_globalScript.postSrc.append(prepareRuntimeBindedProperty);
      else if (pinfoAt_globalScript!=null && pinfoAt_globalScript.mainMatchedFlag)
        pinfoAt_globalScript.postSrc.append(prepareRuntimeBindedProperty);

      nodeDeclareScript.append("  public "+node.getScriptClassName()+" "
           +node.getScriptObjectName()+" = new "+node.getScriptClassName()+"(this);\n");

      node.createGlobalMapsScript("    ", appenNode2MapsScript);
    }

  }


  /**
   * Same scheme as createAllNodesScriptAt for connections, which have no runtime binding code.
   */
  public void createAllConnectionScriptAt(StringBuffer connectionClassScript, StringBuffer connectionDeclareScript,
                                   StringBuffer appenConnection2MapsScript, StringBuffer externalMethodScript, I_WfObjInfo wfobj, String methodName)
  {
    // Strips "()" from the method name before it is compared.
    if (methodName!=null) methodName=methodName.replace("()", "");

    SrcPositionInfo pinfo=new SrcPositionInfo(wfobj, methodName);

    for(WfConnectionRt c:connections.values())
    {
      connectionClassScript.append(c.createClassScript("  "));

      pinfo.clear();
      String s=c.createExternalMethodScript("  ",pinfo);

      if (pinfo.mainMatchedFlag)
      {
        pinfoAt_globalScript=new SrcPositionInfo(wfobj, methodName);
        pinfoAt_globalScript.preSrc.append(externalMethodScript).append(pinfo.preSrc);
        pinfoAt_globalScript.mainSrc.append(pinfo.mainSrc);
        pinfoAt_globalScript.postSrc.append(pinfo.postSrc);
        pinfoAt_globalScript.mainMatchedFlag=true;
      }
      else if (pinfoAt_globalScript!=null && pinfoAt_globalScript.mainMatchedFlag)
        pinfoAt_globalScript.postSrc.append(s);

      externalMethodScript.append(s);

      if (pinfo.mainMatchedFlag)
      {
      }
      else if (pinfoAt_globalScript!=null && pinfoAt_globalScript.mainMatchedFlag)
      {
      }

      connectionDeclareScript.append("  public "+c.getScriptClassName()+" "
           +c.getScriptObjectName()+" = new "+c.getScriptClassName()+"(this);\n");

      c.createGlobalMapsScript("    ", appenConnection2MapsScript);
    }

  }

  public String getFlowScriptFileName()
  {
    // Relative path, so the file is placed under the process's working directory.
    return "./flowclasses/flow/src/" + getFlowClassName() + ".java";
  }
  
  public Ret saveFlowScriptToFile()
  {
    // Writes the current script text; createFlowScriptAt must run first for it to be current.
    return Filetool.saveStringToTextFile(getFlowScriptFileName(), script);
  }


  /**
   * Builds a readable listing of subject names, node names, page count and the note.
   */
  public  String overview()
  {
    StringBuffer s=new StringBuffer();
    
    s.append("flowId: "+getFlowId()+", version:"+getVersionName()+", getSaveSerial():"+getSaveSerial()+"\n");
    
    s.append("\n  subjectList: \n");
    for(WfSubjectRt subj:subjects.values()){
      s.append("    "+subj.getSubjectName()+"\n");
    }
    
    s.append("\n  nodeList: \n");
    for(WfNodeRt wfNode:nodes.values()){
      s.append("    "+wfNode.getNodeName()+"\n");
    }
    
    if(flowPages==null)
      s.append("  flowPages: null\n");
    else
      s.append("  flowPages: "+flowPages.size()+"\n");
    
    s.append("  note: "+pojo.getNote()+"\n");
    
    return s.toString();
  }
  
  /**
   * The given map itself becomes flowPages, and each page is pointed back at this build.
   */
  public void setPages(Map<String, WfFlowPageRt> flowPages)
  {
    this.flowPages=flowPages;
    
    for(WfFlowPageRt page:flowPages.values())
      page.flowBuild=this;
    
  }

  /**
   * Rebuilds startNodes from scratch and appends either a warning line, when no node is a start
   * node, or "ok" to errInfo.
   */
  public void prepareRunning(StringBuffer errInfo)
  {
    StringBuffer localInfo=new StringBuffer();

    if (startNodes==null)
      startNodes=new ArrayList<WfNodeRt>();

    startNodes.clear();
    for(WfNodeRt n:nodes.values()){
      if(n.isStartNode()) startNodes.add(n);
    }

    if (startNodes.size()==0){
      localInfo.append(String.format("warn on prepareRunning: %s,%s,%d. start node not found.", getFlowId(), getVersionName(), getSaveSerial()));
      log.warn(localInfo.toString());
      localInfo.append("\n");
    }
    else
    {
      if (SGlobal.debugLogEnable)
      {
        log.debug("prepareRunning: %s,%s,%d. start nodes:%d", getFlowId(), getVersionName(), getSaveSerial(), startNodes.size());
      }
    }

    if (localInfo.length()==0)
      localInfo.append("ok");
    errInfo.append(localInfo);
  }

  
  public WfNodeRt getDefaultDestNode()
  {
    // The property holds a node name; an empty or missing value, or an unknown name, gives null.
    String n=getFlowNode().getPropValAsString("defaultDestNode");

    if (n!=null && n.length()!=0)
    {
      return getNode(n);
    }
    else
      return null;
  }
  
  /**
   * Collects every node whose subject id matches that of s; the list type keeps entries unique.
   */
  public List<WfNodeRt> getSubjectChildren(WfSubjectRt s)
  {
    List<WfNodeRt> children=new UniqueArrayList<WfNodeRt>();

    for(WfNodeRt n:nodes.values())
    {
      if (n.getSubjectId()==s.getSubjectId())
      {
        children.add(n);
      }
    }

    return children;
  }
  
  /**
   * Stamps this build's flow id and save serial onto every subject, node, connection, runtime
   * binding, complex child and page record, and resets back-references; domain id is left as it
   * is.
   */
  public void refreshAllChildrenOwnerFields()
  {
    for (WfSubjectRt subj:subjects.values())
    {
      subj.getPojo().setFlowId(getFlowId());
      subj.getPojo().setSaveSerial(getSaveSerial());
      subj.flowBuild=this;

      for(WfSubjPropRuntimeBinding pb:subj.runtimePropBindList.values())
      {
        pb.flowId=getFlowId();
        pb.saveSerial=getSaveSerial();
      }
      
      I_ComplexNodeProp complex=subj.getComplexData();

      if (complex!=null)
      {
        complex.updateAllChildren_OwnerInfo(this.getFlowId(), this.getSaveSerial());
      }
    }

    for(WfNodeRt wfNode:nodes.values())    
    {
      wfNode.getPojo().setFlowId(getFlowId());
      wfNode.getPojo().setSaveSerial(getSaveSerial());
      wfNode.flowBuild=this;

      for(WfNodeRuntimePropBindI pb:wfNode.runtimePropBindList_Input.values())
      {
        pb.flowId=getFlowId();
        pb.saveSerial=getSaveSerial();
      }

      for(WfNodeRuntimePropBindO pb:wfNode.runtimePropBindList_Output.values())
      {
        pb.flowId=getFlowId();
        pb.saveSerial=getSaveSerial();
      }


      I_ComplexNodeProp complex=wfNode.getComplexData();

      if (complex!=null)
      {
        complex.updateAllChildren_OwnerInfo(this.getFlowId(), this.getSaveSerial());
      }
    }

    for (WfConnectionRt c:connections.values())
    {
      c.getPojo().setFlowId(getFlowId());
      c.getPojo().setSaveSerial(getSaveSerial());
    }

    // Start nodes are recomputed as part of the refresh.
    prepareRunning(new StringBuffer());

    if(flowPages!=null)
    {
      for (WfFlowPageRt flowPage:flowPages.values())
      {
        flowPage.getPojo().setFlowId(getFlowId());
        flowPage.getPojo().setSaveSerial(getSaveSerial());
      }
    }
  }

  
  /**
   * Breadth-first walk forward from nodeId, level by level, collecting summaries of the nodes
   * reached; for an unknown node it sets retVal -1, adds a message and returns null.
   */
  public List<WfNodeSummary> getFollowedNodes(int nodeId, String nodeCodePattern, String actIdPattern, Ret ret)
  {
    WfNodeRt wfNode=getNode(nodeId);

    if (wfNode==null){
      ret.setRetVal(-1);
      ret.getInfo().append("node <").append(nodeId).append("> not found.");
      return null;
    }

    List<WfNodeSummary> matchedNodes=new UniqueArrayList<WfNodeSummary>();
    Set<Integer> searchedNodes=new HashSet<Integer>();

    List<WfNodeRt> parent=new ArrayList<WfNodeRt>();

    wfNode.checkConnectionsSorted();

    parent.add(wfNode);
    List<WfNodeRt> children=new ArrayList<WfNodeRt>();

    // Each pass turns the current level into the next; searchedNodes keeps a node from being
    // queued twice, so the loop ends once no new node is reached.
    while(!parent.isEmpty())
    {
      getFollowedNodes(parent, children, matchedNodes, searchedNodes);
      parent.clear();
      parent.addAll(children);
      children.clear();
    }

    ret.setRetVal(0);
    return matchedNodes;
  }

  /**
   * Expands one level along outgoing connections in descending priority, skipping destinations
   * already seen and connections whose route type is negative.
   */
  private void getFollowedNodes(List<WfNodeRt> parent,
                                List<WfNodeRt> children,
                                List<WfNodeSummary> matchedNodes,
                                Set<Integer> searchedNodes)
  {

    for(WfNodeRt wfNode:parent)
    {
      wfNode.checkConnectionsSorted();
      
      for(Integer cid :wfNode.outgoingConnections_ByPriorityDesc.values())
      {
        WfConnectionRt wfc=getConnection(cid);
        assert wfc!=null;
        if (searchedNodes.contains(wfc.getDestNodeId())) continue;
        if (wfc.getPojo().getCnRouType()<0) continue;

        WfNodeRt dn=wfc.getDestNode();

        if (dn==null) return;


        // A node is reported only when its activity template allows trail preview, but it is
        // queued either way, so the walk continues past nodes that are not reported.
        if (dn.checkActivityTemplate())
        {
          if (dn.activityTemplate.isTrailPreviewEnable())
              matchedNodes.add(dn.getSummary());
        }
        else
        {
          log.error(" checkActivityTemplate fail on <%s - %s>. getFollowedNodes skipped!", getFlowName(), dn.getName());
        }

        searchedNodes.add(wfc.getDestNodeId());
        children.add(dn);
      }
    }
  }

  /**
   * Variant of the forward level step that reports a destination when both its node name and its
   * activity id match the given pattern lists.
   */
  private void getFollowedNodes(List<Pattern> nodeNamePatterns,
                                List<Pattern> actIdPatterns, List<WfNodeRt> parent,
                                List<WfNodeRt> children,
                                Set<WfNodeSummary> matchedNodes,
                                Set<Integer> searchedNodes)
  {
    for(WfNodeRt wfNode:parent)
    {
      wfNode.checkConnectionsSorted();

      for(Integer cid :wfNode.outgoingConnections_ByPriorityDesc.values())
      {
        WfConnectionRt wfc=getConnection(cid);
        assert wfc!=null;
        if (searchedNodes.contains(wfc.getDestNodeId())) continue;

        WfNodeRt dn=wfc.getDestNode();

        if (dn==null) return;

        if (Regxtool.isStringMatch(dn.getNodeName(),nodeNamePatterns)
            && Regxtool.isStringMatch(dn.getActivityId(),actIdPatterns))
          matchedNodes.add(dn.getSummary());

        searchedNodes.add(wfc.getDestNodeId());
        children.add(dn);
      }
    }
  }

 
  /**
   * Concatenates what each node and then each subject reports as absent.
   */
  public  List<String> getAbsentProperties()
  {
    List<String> absentProperties=new ArrayList<String>();

    for(WfNodeRt n:nodes.values())
    {
      absentProperties.addAll(n.getAbsentProperties());
    }

    for (WfSubjectRt s:subjects.values())
    {
      absentProperties.addAll(s.getAbsentProperties());
    }

    return absentProperties;
  }

  public boolean isNameOccupied(String name)
  {
    // One namespace spans subjects, nodes and connections.
    return subjects.containsK2(name) || nodes.containsK2(name) || connections.containsK2(name);
  }

  public int getSubjectCount(String subjectTemplateId)
  {
    int c=0;

    for(WfSubjectRt s:subjects.values())
    {
      // subjectTemplateId must not be null, since equals is called on it.
      if (subjectTemplateId.equals(s.getSubjectTemplateId()))
       c++;
    }

    return c;
  }

  /**
   * Subjects created from the given template id, with the same non-null requirement.
   */
  public List<WfSubjectRt> getSubjects(String subjectTemplateId)
  {
    List<WfSubjectRt> ss=new ArrayList<WfSubjectRt>();

    for(WfSubjectRt s:subjects.values())
    {
      if (subjectTemplateId.equals(s.getSubjectTemplateId()))
       ss.add(s);
    }

    return ss;
  }

  public void addWfFlowPage(WfFlowPageRt p)
  {
    modifyFlag=true;

    if(flowPages==null) flowPages=new LinkedHashMap<String, WfFlowPageRt>();

    // A page with an existing name replaces the earlier one.
    flowPages.put(p.getPageName(), p);
  }  
  
  /**
   * Sort key for connections, or 0 with a warning when the id is unknown.
   */
  public long getConnectionPriorityKey(int connectionId)
  {
    WfConnectionRt c=connections.getByK1(connectionId);

    if (c==null){
      log.warn("Connection <%d> not found. getConnectionPriorityKey returns 0.", connectionId);
      return 0;
    }

    assert c!=null;

    // higher priority gives a smaller key; the connection id breaks ties
    int key=Integer.MAX_VALUE-c.getPojo().getPriority();

    // The inverted priority fills the high 32 bits and the id the low ones: priority 10 and id 105
    // give ((2147483647 - 10) << 32) + 105, which is below any key for priority 5; a negative
    // priority overflows the subtraction, e.g. -1 gives Integer.MIN_VALUE and so a negative key.
    return (((long)key)<<32)+c.getConnectionId();

  }

  /**
   * Same checks as the other renames; only the record's name changes, and no name property is
   * updated here.
   */
  public boolean renameConnection(WfConnectionRt c, String newName, StringBuffer errInfo)
  {
    modifyFlag=true;

    if(c.getConnectionName().equals(newName))
    {
      errInfo.append("new name is the same as the old name, rename ignored.");
      return false;
    }
    if(isNameOccupied(newName))
    {
      errInfo.append("name <"+newName+"> already exists, rename failed.");
      return false;
    }

    connections.remove(c);
    c.getPojo().setConnectionName(newName);
    // Reinserted so that the name index sees the new key.
    connections.safelyPut(c);

    return true;
  }

  public void onRenameFlow(String newName)
  {
    // Only the flowName property of the flow node is set; the flow registration is untouched.
    getFlowNode().properties.setProp("flowName",newName);
  }
  
  /**
   * Breadth-first walk backward along incoming connections; each pattern argument is split on ";"
   * into regexes, and a node is reported when both its name and its activity id match.
   */
  public List<WfNodeSummary> getPreviousNodes(int nodeId, String nodeNamePattern, String actIdPattern, Ret ret)
  {
    WfNodeRt wfNode=getNode(nodeId);

    if (wfNode==null){
      ret.setRetVal(-1);
      ret.getInfo().append("node <").append(nodeId).append("> not found.");
      return null;
    }

    List<WfNodeSummary> matchedNodes=new ArrayList<WfNodeSummary>();
    List<Integer> searchedNodes=new ArrayList<Integer>();

    List<Pattern> nodeNamePatterns=Regxtool.compileRegulars(nodeNamePattern, ";", true, false);
    List<Pattern> actIdPatterns=Regxtool.compileRegulars(actIdPattern, ";", true, false);


    List<WfNodeRt> parent=new ArrayList<WfNodeRt>();

    wfNode.checkConnectionsSorted();

    parent.add(wfNode);
    List<WfNodeRt> children=new ArrayList<WfNodeRt>();

    while(!parent.isEmpty())
    {
      getPreviousNodes(nodeNamePatterns, actIdPatterns, parent, children, matchedNodes, searchedNodes);
      parent.clear();
      parent.addAll(children);
      children.clear();
    }

    ret.setRetVal(0);
    return matchedNodes;
  }

  /**
   * Expands one level backward through each node's incoming connections, queuing every source not
   * yet seen.
   */
  private void getPreviousNodes(List<Pattern> nodeNamePatterns,
                                List<Pattern> actIdPatterns, List<WfNodeRt> parent,
                                List<WfNodeRt> children,
                                List<WfNodeSummary> matchedNodes,
                                List<Integer> searchedNodes)
  {
    for(WfNodeRt wfNode:parent)
    {
      wfNode.checkConnectionsSorted();
      
      for(Integer cid :wfNode.incommingConnections)
      {
        WfConnectionRt wfc=getConnection(cid);
        assert wfc!=null;
        if (searchedNodes.contains(wfc.getSourceNodeId())) continue;

        WfNodeRt sn=wfc.getSourceNode();

        if (sn==null) return;

        if (Regxtool.isStringMatch(sn.getNodeName(),nodeNamePatterns) 
            && Regxtool.isStringMatch(sn.getActivityId(),actIdPatterns))
          matchedNodes.add(sn.getSummary());

        searchedNodes.add(wfc.getSourceNodeId());
        children.add(sn);
      }
    }
  }

  @Override
  public WfFlowBuild getPojo()
  {
    return pojo;
  }

  public String getScript(){
    return this.script;
  }
  
  public void setScript(String script) {
      this.script = script;
  }
  
  public void setWfPackage(String wfPackage) {
      this.wfPackage = wfPackage;
  }
  
  public void setPojo(WfFlowBuild pojo) {
      this.pojo = pojo;
  }
  
  public boolean isTestClassFlag()
  {
      return testClassFlag;
  }
  
  public void setTestClassFlag(boolean testClassFlag)
  {
      this.testClassFlag = testClassFlag;
  }
  
  /**
   * Reads the flow node by name without creating it, so it must already exist; a null property
   * falls back to "protected".
   */
  public String getIClassDeclare()
  {
    String s=nodes.getByK2("flow").getPropValAsString("iclassDeclare");

    return s==null ? "protected" : s;
  }

  /**
   * Set by every editing method; only setModifyFlag clears it.
   */
  boolean modifyFlag=false;

  public boolean isModifyFlag()
  {
    return modifyFlag;
  }
  
  public void setModifyFlag(boolean modifyFlag)
  {
    this.modifyFlag = modifyFlag;
  }

  /**
   * Fills this build with copies of src's name counters, subjects, nodes, connections and pages; a
   * null src does nothing.
   */
  public void copyFrom(WfFlowBuildRt src)
  {
    if (src==null) return;

    for(Map.Entry<String,AtomicInteger> e:src.nameSerialList.entrySet())
    {
      nameSerialList.put(e.getKey(), new AtomicInteger(e.getValue().intValue()));
    }

    subjects.putAll(src.subjects);

    for(WfSubjectRt subj_src:src.subjects.values())
    {
      // Each subject gets a new record with copied bean properties, re-created property units and
      // cloned views and methods.
      WfSubject po=new WfSubject();
      PropertyTool.copyProperties(po, subj_src.getPojo());

      WfSubjectRt rt=new WfSubjectRt(po);

      for(WfPropUnit u:subj_src.properties.values())
      {
        rt.properties.setProp(u.getKey(), u.getValAsString(), u.getVarType(), u.getDispSerial());
      }

      for(WfPropertyView u:subj_src.custPropViewList.values())
      {
        WfPropertyView u2=u.clone();
        rt.custPropViewList.put(u2.getPropKey(), u2);
      }
      
      for(WfMethodUnit m:subj_src.methods.values())
      {
        WfMethodUnit m2=m.clone();
        rt.methods.put(m2.getIdentifier(), m2);
      }
      
      subjects.put(rt);
    }

    for(WfNodeRt node_src:src.nodes.values())
    {
      // Nodes are rebuilt the same way, owned by this build, and their input and output runtime
      // bindings are copied into new objects.
      WfNode po=new WfNode();
      PropertyTool.copyProperties(po, node_src.getPojo());
      WfNodeRt rt=new WfNodeRt(this,po);

      for(WfPropUnit u:node_src.properties.values())
      {
        rt.properties.setProp(u.getKey(), u.getValAsString(), u.getVarType(), u.getDispSerial());
      }

      for(WfPropertyView u:node_src.custPropViewList.values())
      {
        WfPropertyView u2=u.clone();
        rt.custPropViewList.put(u2.getPropKey(), u2);
      }

      for(WfMethodUnit m:node_src.methods.values())
      {
        WfMethodUnit m2=m.clone();
        rt.methods.put(m2.getIdentifier(), m2);
      }

      for(WfNodeRuntimePropBindI u:node_src.runtimePropBindList_Input.values() )
      {        
        WfNodeRuntimePropBindI u2 = new WfNodeRuntimePropBindI();
        PropertyTool.copyProperties(u2, u);

        rt.runtimePropBindList_Input.put(u2.getRuntimePropKey(), u2);
      }

      for(WfNodeRuntimePropBindO u:node_src.runtimePropBindList_Output.values() )
      {
        WfNodeRuntimePropBindO u2 = new WfNodeRuntimePropBindO();
        PropertyTool.copyProperties(u2, u);

        rt.runtimePropBindList_Output.put(u2.getRuntimePropKey(), u2);
      }
      
      nodes.put(rt);

    }
    
    for(WfConnectionRt cn_src:src.connections.values())
    {
      // Connections copy their record and cloned methods; their endpoint references and the nodes'
      // connection lists are not resolved in this method.
      WfConnection2 po=new WfConnection2();
      PropertyTool.copyProperties(po, cn_src.getPojo());
      WfConnectionRt rt=new WfConnectionRt(po);

      for(WfMethodUnit m:cn_src.methods.values())
      {
        WfMethodUnit m2=m.clone();
        rt.methods.put(m2.getIdentifier(), m2);
      }      

      connections.put(rt);
    }

    for(WfFlowPageRt p_src:src.flowPages.values())
    {
      WfFlowPage po=new WfFlowPage();
      PropertyTool.copyProperties(po, p_src.getPojo());
      
      // Pages are owned by this build and get fresh draw elements for nodes and connections.
      WfFlowPageRt rt=new WfFlowPageRt(this,po);

      for(NodeDrawElement nd_src:p_src.getNodeDrawInfoList().values())
      {
        NodeDrawElement nd2=new NodeDrawElement(nd_src.nodeId, nd_src.drawInfoString, nd_src.displayEnable);
        rt.getNodeDrawInfoList().put(nd2.nodeId, nd2);
      }

      for (WfFlowPageRt.ConnectDrawInfo cn_src:p_src.getConnectDrawInfoList().values())
      {
        WfFlowPageRt.ConnectDrawInfo cn2=WfFlowPageRt.newConnectDrawInfo(cn_src.connectionId, cn_src.drawInfo, cn_src.displayEnable);
        rt.getConnectDrawInfoList().put(cn2.connectionId, cn2);
      }

      flowPages.put(rt.getPageName(), rt);
    }

    // Recomputes start nodes, then restamps every copied child with this build's flow id and save
    // serial.
    prepareRunning(new StringBuffer());
    refreshAllChildrenOwnerFields();
    
  }

  @Override
  public String toString() {
    // Identifies the build by domain id, flow id and save serial.
    return new ToStringBuilder(this).append("domainId", pojo.getDomainId())
                    .append("flowId", pojo.getFlowId())
                    .append("saveSerial", pojo.getSaveSerial()).toString();
  }
}
