/*
 * Writes a workflow's modelling data to the database through Hibernate and deletes it again. The
 * data is flow registrations, flow versions, and the "fvb" rows: one flow build per save serial
 * plus its subjects, nodes, connections, pages, properties, methods and schedules.
 * updateFlowVerBuild flattens a WfFlowBuildRt into one list of persistent objects, stores them in
 * a single Htool.savePersistObjects call, and then saves or updates the version row. Every removal
 * method builds an HQL where-clause on alias "t" and passes it to batchRemove. batchRemove runs
 * one delete per table inside one transaction, committing on success and rolling back on any
 * exception.
 */
package com.dormelio.base;

import com.dormelio.base.plugin.WfbasePluginMaintainer;
import com.dormelio.kernel.NodeDrawElement;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfConnectDisplayEnable;
import com.dormelio.kernel.po.WfConnection2;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfCustomProp;
import com.dormelio.kernel.po.WfFlowBuild;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPage;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowReg;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVer;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfNamePointer;
import com.dormelio.kernel.po.WfNode;
import com.dormelio.kernel.po.WfNodeDisplayEnable;
import com.dormelio.kernel.po.WfNodeMethodSave;
import com.dormelio.kernel.po.WfNodePropSave;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.kernel.po.WfNodeRuntimePropBindO;
import com.dormelio.kernel.po.WfSubject;
import com.dormelio.kernel.po.WfSubjectCustomProp;
import com.dormelio.kernel.po.WfSubjectMethodSave;
import com.dormelio.kernel.po.WfSubjectPropSave;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.sch.ShAbsoluteRunTime;
import com.dormelio.pub.sch.ShBasicAttr;
import com.dormelio.pub.sch.ShMonthAttr;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.sch.ShWeekAttr;
import com.dormelio.pub.sch.ShYearAttr;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.PropertyTool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.templ.pub.I_ComplexStructPersister;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

//-----------------------------------------------------------------------------------------------
///	工作流程类别管理器类.对流程的类别数据进行数据库更新
//-----------------------------------------------------------------------------------------------
public class FlowDataUpdateManager 
{
	static Log log = LogFactory.getLog();
	BcaBase app = BcaBase.getApp();
	/**
	 * Supplies the Hibernate session manager, the plugin maintainer and the activity templates
	 * that name each complex-data persister class.
	 */
	protected BaseResContainer templateContainer;// 流程容器
	private final WfSessionManager wfSessionManager;
	private WfbasePluginMaintainer pluginMaintainer;

	// 一个工作流模版-版本的建模信息构成的数据表:
	// fvb存储库=WfFlowBuild.class,WfSubject.class,WfNode.class,WfConnection2.class,WfFlowPage.class
	final static List<Class> _FlowVerBuildRelatedClasses = new ArrayList<Class>();

	/**
	 * The list order is the order in which batchRemove issues its deletes. Every class here must
	 * map flowId, saveSerial and domainId properties, because the removal criteria name them. An
	 * unmapped property makes the HQL fail, so the whole batch rolls back. A new fvb table must be
	 * added here, or no removal method will clear it.
	 */
	static
	{
		_FlowVerBuildRelatedClasses.add(WfFlowBuild.class);
		_FlowVerBuildRelatedClasses.add(WfNamePointer.class);
		
		_FlowVerBuildRelatedClasses.add(WfSubject.class);
		_FlowVerBuildRelatedClasses.add(WfSubjectPropSave.class);
		_FlowVerBuildRelatedClasses.add(WfSubjectCustomProp.class);
		_FlowVerBuildRelatedClasses.add(WfSubjectMethodSave.class);
		
		_FlowVerBuildRelatedClasses.add(WfNode.class);
		_FlowVerBuildRelatedClasses.add(WfNodePropSave.class);
		_FlowVerBuildRelatedClasses.add(WfNodeRuntimePropBindI.class);
		_FlowVerBuildRelatedClasses.add(WfNodeRuntimePropBindO.class);
		_FlowVerBuildRelatedClasses.add(WfCustomProp.class);
		_FlowVerBuildRelatedClasses.add(WfNodeMethodSave.class);
		
		_FlowVerBuildRelatedClasses.add(WfConnection2.class);
		_FlowVerBuildRelatedClasses.add(WfFlowPage.class);
		_FlowVerBuildRelatedClasses.add(WfNodeDisplayEnable.class);
		_FlowVerBuildRelatedClasses.add(WfConnectDisplayEnable.class);
		
		_FlowVerBuildRelatedClasses.add(ShSchedule.class);
		_FlowVerBuildRelatedClasses.add(ShAbsoluteRunTime.class);
		_FlowVerBuildRelatedClasses.add(ShBasicAttr.class);
		_FlowVerBuildRelatedClasses.add(ShMonthAttr.class);
		_FlowVerBuildRelatedClasses.add(ShWeekAttr.class);
		_FlowVerBuildRelatedClasses.add(ShYearAttr.class);
	}
	
	
	
	// ///=============================================================================================
	public FlowDataUpdateManager(BaseResContainer _templateContainer)
	{
		// The container must already hold its session manager and plugin maintainer, because both
		// are copied here once and never refreshed.
		assert (_templateContainer != null);
		templateContainer = _templateContainer;
		pluginMaintainer = templateContainer.pluginMaintainer;

		this.wfSessionManager = templateContainer.getWfSessionManager();
		assert(wfSessionManager!=null);

	}

	// ///=============================================================================================
	// 保存或更新流程注册信息
	// ///=============================================================================================
	public boolean updateFlowRegAttribute(WfFlowRegRt flow, boolean newFlow)
	{
		// 创建新流程
		StringBuffer errInfoX=new StringBuffer();

		// With no session the method returns false at once, and the text in errInfoX is not passed
		// on.
		Session session = wfSessionManager.getSession(errInfoX);
		if (session == null)
			return false;

		Transaction tx = null;
		try 
		{
			tx = session.beginTransaction();
			// newFlow picks save, an insert, over update for the same pojo, so the caller must
			// know whether the row already exists.
			if (newFlow)
				session.save(flow.getPojo());
			else
				session.update(flow.getPojo());
			Htool.closeSessionWithCommit(tx, session, errInfoX);
			return true;
		} catch (Exception ex)
		{
			// Any exception rolls back the transaction, so neither a save nor an update is
			// half-applied.
			Htool.closeSessionWithRollback(tx, session,errInfoX);
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ ex.getMessage(), ex);
			return false;
		}
	}

	// ///=============================================================================================
	// 保存或更新流程版本信息
	// ///=============================================================================================
	public boolean updateFlowVer(WfFlowVerRt flowVer, boolean newVer)
	{
		StringBuffer errInfox=new StringBuffer();
		// The runtime fields (set by callers, e.g. bweUsableSaveSerial) go into the pojo first.
		PropertyTool.copyProperties(flowVer.getPojo(), flowVer);
		// Save is used for a new version and Update for an existing one, and the result comes
		// straight from Htool.
		return Htool.updatePersistObject(wfSessionManager, 
				newVer?PoUpdateAction.Save:PoUpdateAction.Update, 
				flowVer.getPojo(), errInfox);
	}

	// ///=============================================================================================
	// 删除流程注册信息、版本信息及其所有fvb数据
	// ///=============================================================================================
	public boolean removeFlowReg(int flowId)
	{
		// For flowId 12 this gives " where t.flowId=12", which matches every version and every
		// save serial of that flow.
		String criteria = String.format(" where t.flowId=%d", flowId);
		if (SGlobal.debugLogEnable)
			log.debug("removeFlowReg: %s", criteria);

		List<Class> classes = new ArrayList<Class>();
		classes.add(WfFlowReg.class);
		classes.add(WfFlowVer.class);
		// The registration, all its versions and every fvb table are deleted in one batchRemove
		// transaction, so either all of them go or none do.
		classes.addAll(_FlowVerBuildRelatedClasses);
		return batchRemove(classes, criteria);
	}

	// ///=============================================================================================
	// 删除流程版本信息及其fvb数据
	// ///=============================================================================================
	public boolean removeFlowVer(WfFlowVerRt flowVer)
	{
		// 删除旧版本流程信息
		String criteria = String.format("where t.flowId=%d and t.versionId=%d", 
				flowVer.getFlowId(), flowVer.getVersionId());
		if (SGlobal.debugLogEnable)
			log.debug("removeFlowVer: %s", criteria);

		// Only WfFlowVer and WfFlowBuild hold versionId: the other fvb tables go by the save
		// serials of the version's builds, before those builds are deleted.
		List<Class> classes = new ArrayList<Class>(_FlowVerBuildRelatedClasses);
		// WfFlowBuild is removed from this first batch so that the subquery below can still find
		// the version's builds while the other tables are cleared.
		classes.remove(WfFlowBuild.class);
		// For flowId 7 and versionId 2 this becomes "where t.flowId=7 and t.saveSerial in (select
		// b.saveSerial from com.dormelio.kernel.po.WfFlowBuild b where b.flowId=7 and
		// b.versionId=2)".
		String buildCriteria = String.format("where t.flowId=%d and t.saveSerial in (select b.saveSerial from %s b %s)",
				flowVer.getFlowId(), WfFlowBuild.class.getName(), criteria.replace("t.", "b."));
		// These are two transactions, and && runs the second only if the first returned true, so
		// the build and version rows are deleted last.
		return batchRemove(classes, buildCriteria)
				&& batchRemove(Arrays.<Class>asList(WfFlowBuild.class, WfFlowVer.class), criteria);
	}

	// ///=============================================================================================
	// 在一个事务中按条件删除各表数据
	// ///=============================================================================================
	public boolean batchRemove(List<Class> classes, String criteria)
	{
		StringBuffer errInfoX=new StringBuffer();
		Session session = wfSessionManager.getSession(errInfoX);
		if (session == null)
			return false;

		Transaction tx = null;

		try 
		{
			tx = session.beginTransaction();

			// Every class gets the same criteria, appended after the alias. For WfNode and " where
			// t.flowId=7" the HQL is "delete from com.dormelio.kernel.po.WfNode t  where
			// t.flowId=7".
			for (Class c : classes)
			{
				String hql = String.format("delete from %s t %s", c.getName(), criteria);
				session.createQuery(hql).executeUpdate();
			}

			session.connection();
			// The commit happens only after every delete has run. An empty class list still
			// commits an empty transaction and returns true.
			Htool.closeSessionWithCommit(tx, session,errInfoX);
			return true;
		} catch (Exception ex)
		{
			// The first failing delete lands here, and the rollback also undoes the deletes that
			// already ran in this batch.
			Htool.closeSessionWithRollback(tx, session,errInfoX);
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ ex.getMessage(), ex);
			return false;
		}
	}

	// ///=============================================================================================
	// 清除指定flowId,saveSerial的fvb数据
	// ///=============================================================================================
	public boolean clearFvbDataStore(WfFlowBuildRt fvb)
	{
		// Only flowId and saveSerial filter here, with no domainId, so one save serial of the flow
		// is cleared across all fvb tables.
		String criteria = String.format("where t.flowId=%d and t.saveSerial=%d ", 
				fvb.getFlowId(),fvb.getSaveSerial());
		return removeFlowVerBuild(criteria);
	}

	// ///=============================================================================================
	// 按保存序号逐个删除流程的fvb数据
	// ///=============================================================================================
	public boolean batchRemoveBuildOfFlow(WfFlowRegRt flow, List<Integer> saveSerials)
	{
		// Each serial is deleted in its own removeFlowVerBuild transaction, using the domainId
		// taken from the flow's pojo.
		for (Integer serial : saveSerials)
		{
			String criteria = String.format("where t.domainId=%d and t.flowId=%d and t.saveSerial=%d ", 
					flow.getPojo().getDomainId(), flow.getFlowId(),serial);

			removeFlowVerBuild(criteria);
		}
		return true;
	}

	// ///=============================================================================================
	// 删除保存序号在[minSaveSerial, maxSaveSerial]范围内的fvb数据
	// ///=============================================================================================
	public boolean batchRemoveBuildOfFlowVer(WfFlowVerRt flowVer, int minSaveSerial, int maxSaveSerial)
	{
		// An empty range, for example min 5 and max 3, touches no table and reports success.
		if (minSaveSerial > maxSaveSerial)
			return true;
		// Both ends are inclusive, and the version itself is not filtered. For min 3 and max 5,
		// serials 3, 4 and 5 of the flow are deleted whatever version they belong to.
		String criteria = String.format("where t.domainId=%d and t.flowId=%d and t.saveSerial>=%d and t.saveSerial<=%d ", 
				flowVer.getDomainId(), flowVer.getFlowId(),minSaveSerial, maxSaveSerial);
		return removeFlowVerBuild(criteria);
	}

	// ///=============================================================================================
	// 按条件删除fvb存储库包括的所有表数据
	// ///=============================================================================================
	public boolean removeFlowVerBuild(String criteria)
	{
		if (SGlobal.debugLogEnable)
			log.debug("removeFlowVerBuild: <%s>", criteria);

		// A fresh copy is handed over, so batchRemove never gets the shared static list.
		List<Class> classes = new ArrayList<Class>();
		classes.addAll(_FlowVerBuildRelatedClasses);

		return batchRemove(classes, criteria);
	}

	// ///=============================================================================================
	// 建模期间用指定的flowId,saveSerial信息保存一个模版
	// ///=============================================================================================
	public boolean updateFlowVerBuild(WfFlowBuildRt fvb, StringBuffer errInfo)
	{
		// The build pojo goes in first, then name pointers, subjects with their child rows, nodes
		// with their child rows, connections, and finally pages with their display rows. Every row
		// is stamped with the build's domainId, flowId and saveSerial.
		List<Object> persistObjects = new ArrayList<Object>();

		persistObjects.add(fvb.getPojo());

		// Each name counter becomes one WfNamePointer row that stores the counter's current value
		// under its key.
		for (Map.Entry<String, AtomicInteger> entry : fvb.nameSerialList.entrySet())
		{
			String key = entry.getKey();
			int ptr = entry.getValue().intValue();
			WfNamePointer np = new WfNamePointer(fvb.getDomainId(), fvb.getFlowId(), fvb.getSaveSerial(), key, ptr);
			persistObjects.add(np);
		}

		for (WfSubjectRt subj : fvb.subjects.values())
		{
			persistObjects.add(subj.getPojo());
			updateSubjectPropAndMethod(fvb, subj, persistObjects);
		}

		for (WfNodeRt node : fvb.nodes.values())
		{
			persistObjects.add(node.getPojo());
			updateNodeProperties(fvb, node, persistObjects);
		}

		for (WfConnectionRt c : fvb.connections.values())
		{
			// The on-pass method body is copied into the pojo's script field first, so the stored
			// connection row carries the current script.
			c.setMethodScript(c.getOnPassMethod().body);
			persistObjects.add(c.getPojo());
		}

		{
			int i = 1;
			for (WfFlowPageRt page : fvb.flowPages.values())
			{
				persistObjects.add(page.getPojo());

				// Each node drawn on a page becomes one display row, keyed by node id and page id
				// and holding its draw string and visibility flag.
				for (NodeDrawElement nde : page.getNodeDrawInfoList().values())
				{
					WfNodeDisplayEnable e = new WfNodeDisplayEnable(fvb.getDomainId(), fvb.getFlowId(), fvb.getSaveSerial(),
							nde.nodeId, page.getPageId(), nde.drawInfoString, nde.displayEnable);
					persistObjects.add(e);
				}

				// Each connection on the page gets the same treatment, keyed by connection id and
				// page id.
				for (WfFlowPageRt.ConnectDrawInfo nde : page.getConnectDrawInfoList().values())
				{
					WfConnectDisplayEnable e = new WfConnectDisplayEnable(fvb.getDomainId(), fvb.getFlowId(), fvb.getSaveSerial(),
							nde.connectionId, page.getPageId(), nde.drawInfo, nde.displayEnable);
					persistObjects.add(e);
				}
			}
		}

		// Every collected object is stored in one call, so the subject, node and complex-data rows
		// are written together with the build.
		boolean b = Htool.savePersistObjects(wfSessionManager, persistObjects, errInfo);

		if (!b)
		{
			String s = String.format("updateFlowVerBuild failed(%d,%s,%d) ： %s.",
					fvb.getFlowId(), fvb.getVersionName(),
					fvb.getSaveSerial(),
					errInfo);
			log.error(s);
			errInfo.append(s);
			return false;
		} else
		{
			// The version row is written only after the build rows are stored. SaveOrUpdate is
			// used, so a version that is new or already present is both handled.
			if (!Htool.updatePersistObject(wfSessionManager, PoUpdateAction.SaveOrUpdate, 
					fvb.flowVer.getPojo(),errInfo))
			{
				log.error("updateFlowVerBuild failed on version row(%d,%s,%d) : %s.",
						fvb.getFlowId(), fvb.getVersionName(), fvb.getSaveSerial(), errInfo);
				return false;
			}
			log.info("updateFlowVerBuild ok: %d,%s,%s,%d",
					fvb.getFlowId(), fvb.getFlowName(), fvb.getVersionName(),fvb.getSaveSerial());
			return true;			
		}
	}


	// ///=============================================================================================
	// 更新subject的属性、方法
	// ///=============================================================================================
	StringBuffer errInfo=new StringBuffer();
	/**
	 * Adds to persistObjects the subject's property, custom-property, complex-data and method
	 * rows, all stamped with the build's domainId, flowId and saveSerial. The errInfo field above
	 * is shared by this method and updateNodeProperties for complex-data messages.
	 */
	private void updateSubjectPropAndMethod(WfFlowBuildRt fvb, WfSubjectRt subj, List<Object> persistObjects) throws HibernateException
	{
		// save prop //保存属性
		Iterator propIterator = subj.properties.values().iterator();
		while (propIterator.hasNext())
		{
			Object o = propIterator.next();
			WfPropUnit p = (WfPropUnit) o;
			// The value and var type are stored as strings, together with the display order.
			WfSubjectPropSave s = new WfSubjectPropSave(fvb.getDomainId(), fvb.getFlowId(), fvb.getSaveSerial(),
					subj.getSubjectId(), p.getKey(), p.getValAsString(), p.getVarTypeAsString(), p.getDispSerial());
			persistObjects.add(s);
		}

		// save custom prop //自定义属性
		Iterator viewIterator = subj.custPropViewList.values().iterator();
		while (viewIterator.hasNext())
		{
			Object o = viewIterator.next();
			WfPropertyView v = (WfPropertyView) o;
			// The edit style is always stored as TextField, whatever edit style the view itself
			// carries.
			WfSubjectCustomProp s = new WfSubjectCustomProp(fvb.getDomainId(), fvb.getFlowId(), fvb.getSaveSerial(),
					subj.getSubjectId(),v.getPropKey(),
					WfPropertyView.EditStyleDef.TextField.toString(),
							v.getDispName(), v.getDispSerial(), Character.toString(v.getVarType()), v.getDefVal(), v.getValidCondition(),
							Character.toString(v.getLivePeriod()), v.getEditClass(), v.isSetable(), v.getNote());
			persistObjects.add(s);
		}

		// Complex data is saved by a persister class named in the subject's activity template.
		// "_SUBJECT_" is passed as the activity id used for that lookup.
		if( subj.getComplexData()!=null)
		{
			// 获得模版
			WfActRegRt actTemp = templateContainer.getActivityTemplateByID(subj.getSubjectTemplateId(),"_SUBJECT_");
			assert(actTemp != null);		
			
			// The persister is created from the class name through app.classPool, and any creation
			// error is appended to the shared errInfo.
			Object o = app.classPool.getNewInstance(actTemp.getActReg().getComplexDataPersister(), errInfo);
			if (o instanceof  I_ComplexStructPersister)
			{
				@SuppressWarnings("unchecked")
				I_ComplexStructPersister p = (I_ComplexStructPersister) o;
				pluginMaintainer.initComplexSavingClassOnNecessary(p);
				// The persister appends its own rows to persistObjects. On failure the message is
				// logged, errInfo is cleared, and the rest of the subject is still saved.
				if (!p.updateComplexProperty(persistObjects, subj.getComplexData(), fvb.getSaveSerial(),false,errInfo))
				{
					log.error(errInfo.toString());
					errInfo.setLength(0);
				}
			}
			else
				log.error("update ComplexData(%s) failed: Object <%s> is not instanceof %s. "
						+ "Complex property saving on subject<%s> failed.",
						subj.getComplexData(), o, I_ComplexStructPersister.class.getName(),subj.getSubjectName());
		}
		
		// save method //保存了方法
		for (WfMethodUnit m : subj.methods.values())
		{
			// The method body is stored zipped as a byte array, while its name, argument text,
			// return type and argument XML stay readable.
			WfSubjectMethodSave s = new WfSubjectMethodSave(fvb.getDomainId(), fvb.getFlowId(), fvb.getSaveSerial(), subj.getSubjectId(), 
					m.methodName, m.inArgsString, Character.toString(m.retType), m.inArgsXml,Ziptool.zipStringToByteArray(m.body));
			persistObjects.add(s);
		}
	}

	// ///=============================================================================================
	// 工作项属性
	// ///=============================================================================================
	private void updateNodeProperties(WfFlowBuildRt fvb, WfNodeRt wfNode,List<Object> persistObjects) throws HibernateException
	{
		// save prop
		for (WfPropUnit p : wfNode.properties.values())
		{
			// Handles a node the same way as a subject's properties, and additionally adds the
			// node's runtime input and output bindings.
			WfNodePropSave s = new WfNodePropSave(fvb.getDomainId(), fvb.getFlowId(), fvb.getSaveSerial(), 
					wfNode.getNodeId(), p.getKey(), p.getValAsString(), p.getVarTypeAsString(), p.getDispSerial());
			persistObjects.add(s);
		}

		// save runtime type prop list //保存运行属性列表
		// 将当前节点的（运行包含输入、输出）属性进行更新保存
		for (WfNodeRuntimePropBindI pb : wfNode.runtimePropBindList_Input.values())
			persistObjects.add(pb);

		// The binding objects are added exactly as held in the node's lists. Unlike the other
		// rows, they are not rebuilt with this build's saveSerial.
		for (WfNodeRuntimePropBindO pb : wfNode.runtimePropBindList_Output.values())
			persistObjects.add(pb);

		// save custom prop
		for (WfPropertyView v : wfNode.custPropViewList.values())
		{
			// Unlike a subject's custom property, this row also stores the notify-bind flag, and
			// its edit style is likewise fixed to TextField.
			WfCustomProp s = new WfCustomProp(fvb.getDomainId(), fvb.getFlowId(), fvb.getSaveSerial(), 
					wfNode.getNodeId(),v.getPropKey(), WfPropertyView.EditStyleDef.TextField.toString(),
							v.getDispName(), v.getDispSerial(), Character.toString(v.getVarType()), v.getDefVal(), 
							v.getValidCondition(), v.isNotifyBindEnable(), Character.toString(v.getLivePeriod()), 
							v.getEditClass(), v.isSetable(), v.getNote());
			persistObjects.add(s);
		}

		if( wfNode.getComplexData()!=null)
		{
			// The node's template is found through its owning subject's template id combined with
			// the node's activity id.
			WfSubjectRt subj = fvb.getSubject(wfNode.getSubjectId());
			assert(subj!=null);
					
			// 获得模版
			WfActRegRt actTemp = templateContainer.getActivityTemplateByID(subj.getSubjectTemplateId(), wfNode.getActivityId());
			assert(actTemp != null);		
			
			Object o = app.classPool.getNewInstance(actTemp.getActReg().getComplexDataPersister(), errInfo);
			if (o instanceof  I_ComplexStructPersister)
			{
				@SuppressWarnings("unchecked")
				I_ComplexStructPersister p = (I_ComplexStructPersister) o;
				pluginMaintainer.initComplexSavingClassOnNecessary(p);
				// A failure is handled the same way as for subjects: it is logged, errInfo is
				// cleared, and saving continues.
				if (!p.updateComplexProperty(persistObjects, wfNode.getComplexData(), fvb.getSaveSerial(),false,errInfo))
				{
					log.error(errInfo.toString());
					errInfo.setLength(0);
				}
			}
			else				
				log.error("update ComplexData(%s) failed: Object <%s> is not instanceof %s. "
						+ "Complex property saving on node(%s,%s) failed.",
						wfNode.getComplexData(), o, I_ComplexStructPersister.class.getName(),
						wfNode.getSubjectId(),wfNode.getNodeName());
		}
		
		// save method
		for (WfMethodUnit m : wfNode.methods.values())
		{
			// Node methods are stored like subject methods, with the body zipped into a byte
			// array.
			WfNodeMethodSave s = new WfNodeMethodSave(fvb.getDomainId(), fvb.getFlowId(), fvb.getSaveSerial(), wfNode.getNodeId(), 
					m.methodName, m.inArgsString, Character.toString(m.retType), m.inArgsXml,Ziptool.zipStringToByteArray(m.body));
			persistObjects.add(s);
		}
	}

	// ///=============================================================================================
	// 删除保存序号不大于maxSerialToMove的fvb数据
	// ///=============================================================================================
	public  boolean removeFvbBeforeSerial(int domainId,int flowId, int maxSerialToMove)
	{
		// The bound is inclusive. For maxSerialToMove 10, serial 10 is deleted together with every
		// lower serial of the flow in that domain.
		String criteria = String.format("where t.domainId=%d and t.flowId=%d and t.saveSerial<=%d ", 
				domainId,flowId, maxSerialToMove);
		return removeFlowVerBuild(criteria);
	}
}
