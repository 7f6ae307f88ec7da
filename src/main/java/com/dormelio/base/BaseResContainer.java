/*
 * Loads workflow definitions and subject/activity templates from persistent storage into an
 * in-memory runtime container. It also writes template changes and newly created flows back
 * through the embedded persistence API. The constructor registers the persistent classes, and
 * createHandle must run before any loader that queries through the api and handle fields.
 * loadFlows only registers the main flows and queues their ids. Each flow's versions, builds,
 * subjects, nodes, connections and pages are loaded later: on first lookup through getFlow or
 * getFlowBuild, or by a background thread when preloading is configured. Flow loading is
 * serialized on the container's monitor, and the shared errInfo buffer carries the diagnostics the
 * loaders log when a query returns null.
 */
package com.dormelio.base;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.base.plugin.WfbasePluginMaintainer;
import com.dormelio.kernel.ResContainer;
import com.dormelio.kernel.SubjectTreeLeaf;
import com.dormelio.kernel.po.WfActMethodReg;
import com.dormelio.kernel.po.WfActReg;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfActRetValuesReg;
import com.dormelio.kernel.po.WfConnectDisplayEnable;
import com.dormelio.kernel.po.WfConnection2;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfConnectionStyleReg;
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
import com.dormelio.kernel.po.WfSubjectTemplateDir;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.templ.WfActDesignerInitValue;
import com.dormelio.kernel.templ.WfActPropReg;
import com.dormelio.kernel.templ.WfEditStyle;
import com.dormelio.kernel.templ.WfPropPluginInitValue;
import com.dormelio.kernel.templ.WfPropValEnumsOnCheckbox;
import com.dormelio.kernel.templ.WfPropValEnumsOnCombox;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.pif.I_ComplexNodeProp;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.PropEditPluginAttr;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.templ.pub.I_ComplexStructPersister;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Hibernate;

/**
 * Holds the session manager, an update manager that writes flow data back, a plugin maintainer for
 * complex property persisters, and the id queue that drives lazy flow loading. It inherits the
 * flow, template, style and directory registries that the loaders fill.
 */
public class BaseResContainer extends ResContainer {
	/**
	 * Used to register persistent classes before querying, and passed to complex property
	 * persisters when node data is read.
	 */
	private final WfSessionManager wfSessionManager;

	/**
	 * Persists flow registrations, versions and builds. renameFlow, deleteFlow_toRemote and
	 * createBcaFlowByTemplate all hand their writes to it.
	 */
	FlowDataUpdateManager updateManager;

	/**
	 * Prepares each complex persister instance before it reads node data in loadNodeProperties.
	 */
	WfbasePluginMaintainer pluginMaintainer;

	/**
	 * Application singleton captured at construction. Its embedded persistence API supplies both
	 * the long-lived handle and the short-lived handles that individual loaders open and free.
	 */
	final BcaBase app = BcaBase.getApp();

	/**
	 * Highest flow id seen so far, starting at the configured lower gate. loadFlows raises it to
	 * the largest registered id: with a gate of 1000 and stored ids 5 and 1200, it ends at 1200.
	 */
	private AtomicInteger maxFlowId = new AtomicInteger(PubConfig.getConfig().getFlowIdLowerGate());

	/**
	 * Each call returns an id one above the previous one. Following the example above, the first
	 * call returns 1201; with no stored id above the gate, it returns the gate plus one.
	 */
	public int getNextFlowId() {
		return maxFlowId.incrementAndGet();
	}

	/**
	 * The maintainer and update manager receive this container before init runs, and init
	 * registers every persistent class the loaders query. Construction must therefore finish
	 * before any load call.
	 */
	public BaseResContainer(WfSessionManager wfSessionManager) {
		super();
		this.wfSessionManager = wfSessionManager;
		// Checked only when the JVM enables assertions, and only after the field has been
		// assigned.
		assert wfSessionManager != null;
		pluginMaintainer = new WfbasePluginMaintainer(this);
		updateManager = new FlowDataUpdateManager(this);
		init();
	}

	/**
	 * Shared diagnostic buffer. loadFlows clears it, the class-loading checks fill it, and most
	 * loaders log its contents when a query returns null, so the logged text may come from an
	 * earlier step.
	 */
	StringBuffer errInfo = new StringBuffer();
	/**
	 * This is a concurrent queue because the background loader reads it while checkLazyLoading
	 * reads and removes ids from other threads.
	 */
	final Queue<Integer> lazyLoadFlowIds = new ConcurrentLinkedQueue<Integer>();

	/**
	 * Assigned only by createHandle; the loaders that query through this field and the handle
	 * field depend on that call having been made.
	 */
	PersistClientApi api;

	/**
	 * Registers every main flow with a positive id without loading its contents, then starts the
	 * background loader. Returns false if the registration query yields null or wrapping a row
	 * throws; flows wrapped before the failure stay registered and queued.
	 */
	public boolean loadFlows() {
		errInfo.setLength(0);

		// The three flow-level classes are checked together. Any failure text lands in errInfo,
		// which is logged if the registration query below returns null.
		wfSessionManager.preparePoClassLoadingCheck(WfFlowReg.class);
		wfSessionManager.preparePoClassLoadingCheck(WfFlowVer.class);
		wfSessionManager.preparePoClassLoadingCheck(WfFlowBuild.class);

		wfSessionManager.flushPoClassLoadingCheck(errInfo);

		// Only rows of main type 'M' with an id above zero are registered. Ordering by id makes
		// each later row's id at least as large as the previous one.
		final String hql = String.format("from %s t where t.flowId > 0 and t.mainType='M' order by t.flowId", WfFlowReg.class.getName());
		Ret ret = new Ret();
		List<WfFlowReg> l = (List<WfFlowReg>) api.hqlQuery(handle, hql, ret);
		assert ret.isRetSuccess();
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfFlowReg flow : l) {
				log.info("load flow reg: <%d,%s,%s> ok.", flow.getFlowId(), flow.getFlowName(), flow.getFlowLabel());
				WfFlowRegRt flowRt = new WfFlowRegRt(this, flow);
				// The runtime wrapper is stored in the container's flow registry, so getFlow finds
				// it at once even though its versions and builds are not loaded yet.
				flows.safelyPut(flowRt);
				// Because rows arrive in ascending id order, after the loop maxFlowId holds the
				// largest registered id whenever that exceeds the lower gate.
				if (flow.getFlowId() > maxFlowId.intValue())
					maxFlowId = new AtomicInteger(flow.getFlowId());
				// Queued ids are consumed by checkLazyLoading, either on this method's background
				// thread or on the first lookup by id.
				lazyLoadFlowIds.add(flow.getFlowId());
			}
		} catch (Exception ex) {
			// Exceptions are logged with their call location, and false tells the caller that
			// registration stopped partway.
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}

		// loads the registered flows in the background when preloading is enabled
		Thread lazyLoader = new Thread() {
			@Override
			public void run() {
				// When preloading is off, the thread ends at once and each flow loads only on its
				// first lookup.
				if (WfBaseConfig.getConfig().getCfgBean().isPreloadAllFlows()) {
					// checkLazyLoading removes the id and loads the flow under the container lock,
					// so a request for the same id neither loads it again nor sees it half-loaded.
					Integer flowId = lazyLoadFlowIds.peek();
					// peek does not remove the id. If a request thread has already taken it,
					// checkLazyLoading finds nothing and the loop moves on to the next head. The
					// loop ends when the queue is empty.
					while (flowId != null) {
						checkLazyLoading(flowId);
						flowId = lazyLoadFlowIds.peek();
						try {
							// The one-millisecond pause between flows lets request threads take
							// the container lock. An interrupt is swallowed and loading continues.
							sleep(1);
						} catch (InterruptedException ex) {
						}
					}
				}
			}
		};
		// Started only after every id is queued, so the thread does not stop early on a partly
		// filled queue from this call.
		lazyLoader.start();

		return true;
	}

	/**
	 * This dequeues a still-queued flow and loads it on the caller's thread, under the container
	 * lock, so a flow being loaded elsewhere is complete before this returns. A flow never queued,
	 * or already loaded, is left alone.
	 */
	public synchronized void checkLazyLoading(int flowId) {
		// Under the container lock, remove succeeds for only one caller per queued id. Each flow
		// is therefore loaded from the queue at most once.
		if (lazyLoadFlowIds.remove(flowId)) {
			loadFlow(flowId);
		}
	}

	/**
	 * A flow still waiting for lazy loading is loaded first, so every lookup by id (reads, and
	 * updateFlowBuild's new save serial) sees its versions and builds.
	 */
	@Override
	public WfFlowRegRt getFlow(int flowID) {
		checkLazyLoading(flowID);
		return super.getFlow(flowID);
	}

	/**
	 * Reenters the lock already held by checkLazyLoading. Loads versions, the listed save serials
	 * and the latest build, then the node, connection and page detail for every build held at that
	 * point. Any exception is logged and leaves the flow partly loaded.
	 */
	private synchronized void loadFlow(int flowId) {
		try {
			// A queued id with no registration is only logged.
			WfFlowRegRt flow = flows.getByK1(flowId);
			if (flow == null) {
				log.warn("flow is null on lazy loading <%d>", flowId);
				return;
			}

			// Inactive flows keep only their registration. Their id has already left the queue, so
			// later lookups do not load their children either.
			if (!flow.getPojo().isActiveFlag()) {
				if (SGlobal.debugLogEnable) {
					log.debug("流程<%d(%s)>为非活动流程，其子对象装载被跳过。", flow.getFlowId(), flow.getFlowName());
				}
				return;
			}
			// Versions and the serial list come first because getFlowBuild consults that list to
			// load older saves on demand.
			loadFlowVer(flow);
			loadFlowBuildSerials(flow);
			// Only the latest save is built here, so buildList normally holds just that one;
			// earlier saves wait for getFlowBuild.
			loadOneSave_FlowVerBuild(flow, flow.getLatestSaveSerial());
			for (WfFlowBuildRt fvb : flow.buildList.values()) {
				// Null entries in the build map are skipped rather than loaded.
				if (fvb == null)
					continue;
				loadFlowBuild(fvb);
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}
	}

	/**
	 * A save serial listed for the flow but not in memory (loadFlow builds only the latest) is
	 * loaded on its first request, with the same per-build loaders.
	 */
	@Override
	public synchronized WfFlowBuildRt getFlowBuild(int flowID, int saveSerial) {
		// getFlow runs lazy loading first, so the serial list is already populated when it is
		// checked below.
		WfFlowRegRt flow = getFlow(flowID);
		// A build is loaded only when it is absent from memory and its serial is listed for the
		// flow. An unlisted serial falls straight through to the parent lookup.
		if (flow != null && flow.getBuild(saveSerial) == null && flow.getBuildSerials().contains(saveSerial)) {
			WfFlowBuildRt fvb = loadOneSave_FlowVerBuild(flow, saveSerial);
			// Detail loading is skipped when no stored row matched the serial.
			if (fvb != null)
				loadFlowBuild(fvb);
		}
		return super.getFlowBuild(flowID, saveSerial);
	}

	/**
	 * Each step relies on what earlier steps attached. Subjects come from
	 * loadOneSave_FlowVerBuild. Nodes look up their subject to find an activity template.
	 * Properties, bindings, custom properties and methods attach to nodes by id, and connections
	 * resolve their end nodes by id.
	 */
	private void loadFlowBuild(WfFlowBuildRt fvb) {
		loadNamePointer(fvb);
		for (WfSubjectRt subj : fvb.subjects.values()) {
			loadSubjectProperties(subj);
			loadSubjectCustProperties(subj);
			loadSubjectMethods(subj);
		}
		loadNodes(fvb);
		loadNodeProperties(fvb);
		loadNodePropBindList(fvb);
		loadNodeCustomProperties(fvb);
		loadNodeMethods(fvb);

		// Templates are attached before connections and pages are loaded. prepareRunning runs last
		// and receives the shared errInfo buffer.
		fvb.setAllTemplatesFromLocalContainer(this);
		loadConnections(fvb);
		loadFlowPages(fvb);
		fvb.prepareRunning(errInfo);
		log.info("load WfFlowBuildRt ok: <%d(%s),%d>", fvb.getFlowId(), fvb.getFlowName(), fvb.getSaveSerial());
	}

	public boolean loadFlowBuildSerials(WfFlowRegRt flow) {
		// Selects only the saveSerial column, in ascending order, for the flow's domain and id.
		// The two ints are formatted into the query text rather than bound as parameters.
		String hql = String.format("select t.saveSerial from %s t where t.domainId=%d and t.flowId=%d order by t.saveSerial", WfFlowBuild.class
				.getName(), flow.getPojo().getDomainId(), flow.getFlowId());
		Ret ret = new Ret();
		List<Integer> serials = (List<Integer>) api.hqlQuery(handle, hql, ret);
		// Serials are appended to whatever the list already holds, and the method returns true in
		// every path that does not throw.
		flow.getBuildSerials().addAll(serials);
		return true;
	}

	public boolean loadFlowVer(WfFlowRegRt flow) {
		Ret ret = new Ret();
		// Every version row with this flow id is attached; the domain is not part of this filter.
		String hql = String.format("from %s t where t.flowId=?", WfFlowVer.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, flow.getFlowId());
		List<WfFlowVer> l = (List<WfFlowVer>) api.hqlQuery(handle, hql, paras, ret);
		// A null result is logged with errInfo and reported as false. An exception while wrapping
		// stops at that row and keeps the versions already added.
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfFlowVer flowVer : l) {
				if (SGlobal.debugLogEnable) {
					log.debug("load flow version: %s : %s ok. ", flow.getFlowId(), flowVer.getVersionName());
				}
				WfFlowVerRt vrt = new WfFlowVerRt(flow, flowVer);
				flow.addFlowVer(vrt);
			}
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Loads the build at the version's usable serial, then the build at the latest serial when
	 * that differs, storing the latter as theLatestVerBuild. Failures are only logged, and the
	 * method returns true in both paths.
	 */
	public boolean loadFlowVerBuild(WfFlowVerRt flowVer) {
		assert flowVer.flow != null;
		WfFlowBuildRt flowVerBuild = loadOneSave_FlowVerBuild(flowVer.flow, flowVer.getBweUsableSaveSerial());
		if (flowVerBuild != null) {
			if (SGlobal.debugLogEnable) {
				log.debug("load FlowVerBuild bweUsableSaveSerial ok: %s, %s, %d", flowVer.getFlowId(), flowVer.getVersionName(), flowVer
						.getBweUsableSaveSerial());
			}
		} else {
			log.warn("load FlowVerBuild bweUsableSaveSerial failed: %s, %s, %d", flowVer.getFlowId(), flowVer.getVersionName(), flowVer
					.getBweUsableSaveSerial());
		}
		// Equal serials mean one build serves both roles. For example, usable 3 and latest 3 stops
		// here, while usable 3 and latest 5 also loads serial 5.
		if (flowVer.getLatestSaveSerial() == flowVer.getBweUsableSaveSerial())
			return true;

		flowVerBuild = loadOneSave_FlowVerBuild(flowVer.flow, flowVer.getLatestSaveSerial());
		if (flowVerBuild != null) {
			flowVer.theLatestVerBuild = flowVerBuild;
			if (SGlobal.debugLogEnable) {
				log.debug("load FlowVerBuild latestSaveSerial ok: %s, %s, %d", flowVer.getFlowId(), flowVer.getVersionName(), flowVer
						.getBweUsableSaveSerial());
			}
		} else {
			log.warn("load FlowVerBuild latestSaveSerial failed: %s, %s, %d", flowVer.getFlowId(), flowVer.getVersionName(), flowVer
					.getBweUsableSaveSerial());
		}
		return true;
	}

	/**
	 * Wraps the first build row matching the flow id and save serial. Returns null when the query
	 * fails, no row matches or a step throws. Nodes, connections and pages are left for
	 * loadFlowBuild.
	 */
	public WfFlowBuildRt loadOneSave_FlowVerBuild(WfFlowRegRt flow, int saveSerial) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=?", WfFlowBuild.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, flow.getFlowId());
		paras.addParameter(Hibernate.INTEGER, saveSerial);
		List<WfFlowBuild> l = (List<WfFlowBuild>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return null;
		}
		try {
			// only the first matching build is used
			for (WfFlowBuild build : l) {
				WfFlowBuildRt brt = new WfFlowBuildRt(build);
				loadSubjects(brt);
				// Subjects are attached before initEnv binds the build to its flow. Pointers are
				// rebuilt only after addBuild has placed the build in the flow.
				brt.initEnv(flow);
				flow.addBuild(brt);
				brt.rebuildAllPointers();
				if (SGlobal.debugLogEnable) {
					log.debug("loadOneSave_FlowVerBuild : %s, %s, %d ok. ", build.getFlowId(), brt.getVersionName(), build.getSaveSerial());
				}
				return brt;
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return null;
		}
		return null;
	}

	/**
	 * Stores each template id's name pointer on the build; loadFlowBuild runs this before any
	 * subject or node detail.
	 */
	protected boolean loadNamePointer(WfFlowBuildRt build) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=?", WfNamePointer.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, build.getFlowId());
		paras.addParameter(Hibernate.INTEGER, build.getSaveSerial());
		List<WfNamePointer> l = (List<WfNamePointer>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfNamePointer namePointer : l) {
				// Each row maps one template id to its pointer name on this build.
				build.saveNamePointer(namePointer.getTemplateID(), namePointer.getNamePointer());
			}
			if (SGlobal.debugLogEnable) {
				log.debug("loadNamePointer: %s, %s, %d ok. ", build.getFlowId(), build.getVersionName(), build.getSaveSerial());
			}
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Creates one runtime subject per stored row, binds it to its template and adds it to the
	 * build. A null query result or any exception returns false, keeping subjects already added.
	 */
	protected boolean loadSubjects(WfFlowBuildRt flowVerBuild) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=?", WfSubject.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, flowVerBuild.getFlowId());
		paras.addParameter(Hibernate.INTEGER, flowVerBuild.getSaveSerial());
		List<WfSubject> l = (List<WfSubject>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfSubject subj : l) {
				WfSubjectRt srt = new WfSubjectRt(subj);
				// The lookup reads the registry filled by loadSubjectTemplates, so templates need
				// to be loaded before flows for a subject to find its template.
				WfSubjectTemplateReg subjectTemplate = this.getSubjectTemplateByID(subj.getSubjectTemplateId());
				log.info("---loadSubjects on <%s.%s>=%s", flowVerBuild.getFlowName(), subj.getSubjectId(), subjectTemplate);
				srt.initEnv(flowVerBuild, subjectTemplate);
				flowVerBuild.addWfSubject(srt);
			}
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Properties are applied in display-serial order, each with its variable type's first
	 * character; 's' is passed as the default for that character.
	 */
	protected boolean loadSubjectProperties(WfSubjectRt wfSubject) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.subjectId=? order by t.dispSerial", WfSubjectPropSave.class
				.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, wfSubject.getFlowId());
		paras.addParameter(Hibernate.INTEGER, wfSubject.getSaveSerial());
		paras.addParameter(Hibernate.INTEGER, wfSubject.getSubjectId());
		List<WfSubjectPropSave> l = (List<WfSubjectPropSave>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfSubjectPropSave prop : l) {
				wfSubject.properties.setProp(prop.getPropName(), prop.getPropValue(), Toolfunc.get1stCharFromString(prop.getVarType(), 's'), prop
						.getDispSerial());
			}
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Loads a subject's custom property views in display-serial order, keyed by variable name.
	 */
	private boolean loadSubjectCustProperties(WfSubjectRt wfSubject) {
		Ret ret = new Ret();
		// The custom property class is checked here because it is not in the class list that init
		// registers.
		api.checkPoClassLoaded(handle, WfSubjectCustomProp.class.getName(), ret);
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.subjectId=? order by t.dispSerial", WfSubjectCustomProp.class
				.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, wfSubject.getFlowId());
		paras.addParameter(Hibernate.INTEGER, wfSubject.getSaveSerial());
		paras.addParameter(Hibernate.INTEGER, wfSubject.getSubjectId());
		List<WfSubjectCustomProp> l = (List<WfSubjectCustomProp>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfSubjectCustomProp p : l) {
				char vt = Toolfunc.get1stCharFromString(p.getVarType(), 's');
				char lp = Toolfunc.get1stCharFromString(p.getLivePeriod(), 'c');
				// Each view gets a fixed 's' in the fourth position, is settable, and takes a
				// live-period character with 'c' as the default. It has no render or plugin info.
				WfPropertyView custPropView = new WfPropertyView(p.getVarName(), p.getDispSerial(), p.getPropName(), 's', vt, p.getDefVal(), p
						.getValidCondition(), false, true, lp, "", p.getEditStyleId(), "", "", false, false, p.getNote(), false);
				wfSubject.custPropViewList.put(p.getVarName(), custPropView);
			}
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Each method is rebuilt from its name, return type and script, takes its input arguments from
	 * XML, and is stored under its identifier.
	 */
	protected boolean loadSubjectMethods(WfSubjectRt wfSubject) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.subjectId=?", WfSubjectMethodSave.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, wfSubject.getFlowId());
		paras.addParameter(Hibernate.INTEGER, wfSubject.getSaveSerial());
		paras.addParameter(Hibernate.INTEGER, wfSubject.getSubjectId());
		List<WfSubjectMethodSave> l = (List<WfSubjectMethodSave>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfSubjectMethodSave ms : l) {
				WfMethodUnit m = new WfMethodUnit(ms.getMethodName(), ms.getRetTypeAsChar(), ms.getScriptText());
				m.loadInArgsFromXml(ms.getInArgsXml());
				wfSubject.methods.put(m.getIdentifier(), m);
			}
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Every node row is added to the build, even when no activity template could be set. Only
	 * non-virtual nodes without a subject trigger a warning.
	 */
	protected boolean loadNodes(WfFlowBuildRt flowVerBuild) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=?", WfNode.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, flowVerBuild.getFlowId());
		paras.addParameter(Hibernate.INTEGER, flowVerBuild.getSaveSerial());
		List<WfNode> l = (List<WfNode>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfNode n : l) {
				WfNodeRt wfNode = new WfNodeRt(flowVerBuild, n);
				wfNode.flowBuild = flowVerBuild;
				WfSubjectRt subj = flowVerBuild.getSubject(wfNode.getSubjectId());
				// The activity template is found by the subject's template id together with the
				// node's activity id.
				if (subj != null)
					wfNode.activityTemplate = getActivityTemplateByID(subj.getSubjectTemplateId(), wfNode.getActivityId());
				else if (!wfNode.isVirtualNode()) {
					log.warn("Node %s's WfSubjectRt %s is null. template loading failed. please check the template database.", wfNode.getNodeId(),
							wfNode.getSubjectId());
				}
				// The node is registered on the build whether or not a template was found.
				flowVerBuild.nodes.safelyPut(wfNode);
			}
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Connections find their source and destination among the nodes loaded earlier, by id. The
	 * pass-through method body is the stored script with surrounding whitespace trimmed.
	 */
	public boolean loadConnections(WfFlowBuildRt fvb) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=?", WfConnection2.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, fvb.getFlowId());
		paras.addParameter(Hibernate.INTEGER, fvb.getSaveSerial());
		List<WfConnection2> l = (List<WfConnection2>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfConnection2 c : l) {
				WfConnectionRt wfc = new WfConnectionRt(c);
				wfc.setSourceNode(fvb.getNode(wfc.getSourceNodeId()));
				wfc.setDestNode(fvb.getNode(wfc.getDestNodeId()));
				fvb.addWfConnection(wfc);
				// A null script makes trim throw. The catch then reports false, with the earlier
				// connections already added.
				wfc.getOnPassMethod().setBody(wfc.getMethodScript().trim());
			}
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * All pages are registered by name first, then node and connection display info is loaded page
	 * by page.
	 */
	protected boolean loadFlowPages(WfFlowBuildRt flowVerBuild) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=?", WfFlowPage.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, flowVerBuild.getFlowId());
		paras.addParameter(Hibernate.INTEGER, flowVerBuild.getSaveSerial());
		List<WfFlowPage> l = (List<WfFlowPage>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfFlowPage page : l) {
				WfFlowPageRt prt = new WfFlowPageRt(flowVerBuild, page);
				flowVerBuild.flowPages.put(page.getPageName(), prt);
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}

		// The two display-info results are not checked, so once pages are registered the method
		// returns true.
		for (WfFlowPageRt page : flowVerBuild.flowPages.values()) {
			loadNodeDisplayEnable(page);
			loadConnectDisplayEnable(page);
		}
		return true;
	}

	/**
	 * Adds each node's drawing info and display flag for one page of one save.
	 */
	protected boolean loadNodeDisplayEnable(WfFlowPageRt flowPage) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.pageId=?", WfNodeDisplayEnable.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, flowPage.getFlowId());
		paras.addParameter(Hibernate.INTEGER, flowPage.getSaveSerial());
		paras.addParameter(Hibernate.INTEGER, flowPage.getPageId());
		List<WfNodeDisplayEnable> l = (List<WfNodeDisplayEnable>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfNodeDisplayEnable e : l)
				flowPage.addNodeDrawInfo(e.getNodeId(), e.getDrawInfo(), e.isDisplayEnable());
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Same as the node variant, but keyed by connection id.
	 */
	protected boolean loadConnectDisplayEnable(WfFlowPageRt flowPage) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.pageId=?", WfConnectDisplayEnable.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.INTEGER, flowPage.getFlowId());
		paras.addParameter(Hibernate.INTEGER, flowPage.getSaveSerial());
		paras.addParameter(Hibernate.INTEGER, flowPage.getPageId());
		List<WfConnectDisplayEnable> l = (List<WfConnectDisplayEnable>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfConnectDisplayEnable e : l)
				flowPage.addConnectionDrawInfo(e.getConnectionId(), e.getDrawInfo(), e.isDisplayEnable());
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Fills the edit-style registry from id to name, in display-serial order.
	 */
	public boolean loadEditStyle() {
		Ret ret = new Ret();
		String hql = String.format("from %s t order by t.dispSerial", WfEditStyle.class.getName());
		List<WfEditStyle> l = (List<WfEditStyle>) api.hqlQuery(handle, hql, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfEditStyle subjtemp : l) {
				this.editStyles.putEntry(subjtemp.getEditStyleId(), subjtemp.getEditStyleName());
				log.info("load loadEditStyle :%s-%s ok.", subjtemp.getEditStyleId(), subjtemp.getEditStyleName());
			}
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}

	}

	/**
	 * Stores each connection style object under its style id.
	 */
	public boolean loadConnectionStyles() {
		Ret ret = new Ret();
		String hql = String.format("from %s t", WfConnectionStyleReg.class.getName());
		List<WfConnectionStyleReg> l = (List<WfConnectionStyleReg>) api.hqlQuery(handle, hql, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfConnectionStyleReg style : l) {
				this.connectionStyles.put(style.getConnectionStyleID(), style);
				log.info("load ConnectionStyles : %s-%s ok.", style.getConnectionStyleID(), style.toString());
			}
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Loads templates in three passes. First it registers every template. Then, per template, it
	 * loads its own properties and its activities, and per activity the return values, properties,
	 * designer values, value enumerations or plugin values, and methods. Finally it builds the
	 * combined properties and methods. On a null query the query's own Ret is returned; an
	 * exception in the first pass returns a failure carrying its text.
	 */
	public Ret loadSubjectTemplates() {
		Ret ret = new Ret();
		// Ordering by xpath, then display serial, fixes the registration order.
		String hql = String.format("from %s t order by t.xpath, t.dispSerial", WfSubjectTemplateReg.class.getName());
		List<WfSubjectTemplateReg> l = (List<WfSubjectTemplateReg>) api.hqlQuery(handle, hql, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return ret;
		}
		try {
			for (WfSubjectTemplateReg subjtemp : l) {
				subjtemp.initEnv(this);
				// initEnv links the template to this container before it is registered.
				this.subjectTemplates.safelyPut(subjtemp);
				log.info("load loadSubjectTemplates :%s ok: %s", subjtemp.getSubjectTemplateId(), subjtemp);
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return Ret.getFailureRet(ex.toString());
		}

		// This pass iterates the registry filled in the first pass, so every activity can be
		// loaded with all templates already registered.
		for (WfSubjectTemplateReg subjtemp : this.subjectTemplates.values()) {
			loadSubjectTemplateProperties(subjtemp);
			loadActivities(subjtemp);

			for (WfActRegRt at : subjtemp.activities.values()) {
				loadActivityRetValues(at);

				// Properties must be loaded before the edit-style switch below, which walks the
				// property views they create.
				loadActivityProperties(at);

				loadActivityDesignerInitValues(at);

				{
					// Extra value data depends on the edit style. Both combo styles load their
					// enumerations, and check boxes load theirs. Plugin dialogs get a plugin
					// descriptor from non-blank plugin info, then its initial values. Other styles
					// need nothing more.
					for (WfPropertyView pv : at.propertyViewList) {
						switch (pv.getEditStyle()) {
						case ComboBox:
						case EditableComboBox:
							loadActPropValEnumsOnCombox(at, pv);
							break;
						case CheckBox:
							loadActPropValEnumsOnCheckbox(at, pv);
							break;
						case PluginDialog:
							if (!Stringtool.isStringEmpty(pv.getEditPluginInfo(), true))
								pv.setEditorPlugin(new PropEditPluginAttr(pv.getEditPluginInfo()));
							if (pv.getEditorPlugin() != null)
								loadActPropEditorPluginInitValues(at.getActReg().getSubjectTemplateId(), at.getActReg().getActivityId(), pv
										.getPropKey(), pv.getEditorPlugin());
						}
					}
				}
				loadActivityMethods(at);
			}
		}

		// Combining runs as a separate pass, so every template and activity holds all its loaded
		// data before any of them is combined.
		for (WfSubjectTemplateReg st : this.subjectTemplates.values()) {
			st.createFinalPropertiesAndMethods();
			if (SGlobal.debugLogEnable) {
				log.debug("WfSubjectTemplateReg %s's InheritStack: %s", st.getSubjectTemplateId(), st.listInheritStack());
			}
			for (WfActRegRt at : st.activities.values()) {
				at.createFinalPropertiesAndMethods();
				if (SGlobal.debugLogEnable) {
					log.debug("WfActReg (%s, %s)'s InheritStack: %s", at.getActReg().getSubjectTemplateId(), at.getActReg().getActivityId(), at
							.listInheritStack());
				}
			}
		}
		return Ret.getSuccessRet();
	}

	/**
	 * Reuses the activity loaders for the subject's own properties and methods, then replaces the
	 * template's lists with what they produced.
	 */
	public boolean loadSubjectTemplateProperties(WfSubjectTemplateReg subjectTemplate) {
		// the subject's own properties are stored under the virtual activity "_SUBJECT_"
		WfActReg vact = new WfActReg();
		WfActRegRt actRt = new WfActRegRt(vact);
		actRt.setSubjectTemplate(subjectTemplate);
		actRt.getActReg().setActivityId("_SUBJECT_");

		loadActivityProperties(actRt);
		for (WfPropertyView pv : actRt.propertyViewList) {
			switch (pv.getEditStyle()) {
			case ComboBox:
			case EditableComboBox:
				loadActPropValEnumsOnCombox(actRt, pv);
				break;
			case CheckBox:
				loadActPropValEnumsOnCheckbox(actRt, pv);
				break;
			case PluginDialog:
				if (!Stringtool.isStringEmpty(pv.getEditPluginInfo(), true))
					pv.setEditorPlugin(new PropEditPluginAttr(pv.getEditPluginInfo()));
				if (pv.getEditorPlugin() != null)
					loadActPropEditorPluginInitValues(actRt.getActReg().getSubjectTemplateId(), actRt.getActReg().getActivityId(), pv
							.getPropKey(), pv.getEditorPlugin());
			}
		}
		loadActivityMethods(actRt);

		// Clearing before adding means a repeated call replaces the lists rather than appending to
		// them.
		subjectTemplate.propertyViewList.clear();
		subjectTemplate.propertyViewList.addAll(actRt.propertyViewList);
		subjectTemplate.methodViewList.clear();
		subjectTemplate.methodViewList.addAll(actRt.methodViewList);

		return true;
	}

	/**
	 * Passes every checkbox enumeration row for one property, in query order, to the view. A
	 * failure returns false after logging the template, activity and property ids.
	 */
	private boolean loadActPropValEnumsOnCheckbox(WfActRegRt activityTemplate, WfPropertyView propView) {
		Ret ret = new Ret();
		String hql = String.format("from %s t  where t.subjectTemplateId=? and t.activityId=? and t.varName=? ", WfPropValEnumsOnCheckbox.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getSubjectTemplateId());
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getActivityId());
		paras.addParameter(Hibernate.STRING, propView.getPropKey());
		List<WfPropValEnumsOnCheckbox> l = (List<WfPropValEnumsOnCheckbox>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfPropValEnumsOnCheckbox p : l) {
				propView.setValEnumsOnCheckbox(p);
				if (SGlobal.debugLogEnable) {
					log.debug("load loadActPropValEnumsOnCheckbox :%s-%s-%s ok.", p.getSubjectTemplateId(), activityTemplate.getActReg()
							.getActivityId(), propView.getPropKey());
				}
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log.error("%s : %s. loadActPropValEnumsOnCheckbox (%s-%s-%s) failed.", ex.getClass().getName(), ex.toString(), activityTemplate
					.getActReg().getSubjectTemplateId(), activityTemplate.getActReg().getActivityId(), propView.getPropKey());
			return false;
		}
		return true;
	}

	/**
	 * Collects a plugin's initial environment values, by variable name, into the descriptor's map.
	 */
	private boolean loadActPropEditorPluginInitValues(String subjTempId, String actId, String varName, PropEditPluginAttr plugin) {
		Ret ret = new Ret();
		String hql = String.format("from %s t  where t.subjectTemplateId=? and t.activityId=? and t.varName=? ", WfPropPluginInitValue.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.STRING, subjTempId);
		paras.addParameter(Hibernate.STRING, actId);
		paras.addParameter(Hibernate.STRING, varName);
		List<WfPropPluginInitValue> l = (List<WfPropPluginInitValue>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfPropPluginInitValue p : l)
				plugin.getInitValues().put(p.getEnvVarName(), p.getEnvVarValue());
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log.error("%s : %s. loadActPropEditorPluginInitValues (%s-%s-%s) failed.", ex.getClass().getName(), ex.toString(), subjTempId, actId,
					varName);
			return false;
		}
		return true;
	}

	/**
	 * Combo enumerations are added value to text, in display-serial order.
	 */
	private boolean loadActPropValEnumsOnCombox(WfActRegRt activityTemplate, WfPropertyView propView) {
		Ret ret = new Ret();
		String hql = String.format("from %s t  where t.subjectTemplateId=? and t.activityId=? and t.varName=? order by t.dispSerial",
				WfPropValEnumsOnCombox.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getSubjectTemplateId());
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getActivityId());
		paras.addParameter(Hibernate.STRING, propView.getPropKey());
		List<WfPropValEnumsOnCombox> l = (List<WfPropValEnumsOnCombox>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfPropValEnumsOnCombox p : l) {
				propView.getVarEnumOnCombox().putEntry(p.getValue(), p.getText());
				if (SGlobal.debugLogEnable) {
					log.debug("load loadActPropValEnumsOnCombox :%s-%s-%s ok.", p.getSubjectTemplateId(), activityTemplate.getActReg()
							.getActivityId(), propView.getPropKey());
				}
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log.error("%s : %s. loadActPropValEnumsOnCombox (%s-%s) failed.", ex.getClass().getName(), ex.toString(), activityTemplate.getActReg()
					.getSubjectTemplateId(), activityTemplate.getActReg().getActivityId());
			return false;
		}
		return true;
	}

	/**
	 * Stores each designer initial-value row under its environment variable name in the activity's
	 * designer plugin environment.
	 */
	private boolean loadActivityDesignerInitValues(WfActRegRt activityTemplate) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.subjectTemplateId=? and t.activityId=?", WfActDesignerInitValue.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getSubjectTemplateId());
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getActivityId());
		List<WfActDesignerInitValue> l = (List<WfActDesignerInitValue>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfActDesignerInitValue p : l) {
				activityTemplate.getDesignerPluginEnv(true).put(p.getEnvVarName(), p);
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log.error("%s : %s. loadActivityRetValues (%s-%s) failed.", ex.getClass().getName(), ex.toString(), activityTemplate.getActReg()
					.getSubjectTemplateId(), activityTemplate.getActReg().getActivityId());
			return false;
		}
		return true;
	}

	/**
	 * Return values are keyed by their value, in descending pop priority. This opens its own
	 * short-lived handle and frees it before the loop.
	 */
	private boolean loadActivityRetValues(WfActRegRt activityTemplate) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.subjectTemplateId=? and t.activityId=? order by t.popPriority desc", WfActRetValuesReg.class
				.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getSubjectTemplateId());
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getActivityId());
		PersistClientApi psapi = app.getEmbededPsApi();

		// These checks are assertions, active only when the JVM enables them.
		assert psapi.isReady();

		int h02 = psapi.getHandle("bca", ret);
		assert h02 > 0;
		List<WfActRetValuesReg> l = (List<WfActRetValuesReg>) psapi.hqlQuery(h02, hql, paras, ret);
		assert ret.isRetSuccess();
		psapi.freeHandle(h02, ret);
		try {
			// A null result makes this loop throw inside the try, so the method logs and reports
			// false.
			for (WfActRetValuesReg p : l) {
				activityTemplate.registeredRetValues.put(p.getRetVal(), p);
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log.error("%s : %s. loadActivityRetValues (%s-%s) failed.", ex.getClass().getName(), ex.toString(), activityTemplate.getActReg()
					.getSubjectTemplateId(), activityTemplate.getActReg().getActivityId());
			return false;
		}
		return true;
	}

	/**
	 * Builds one property view per registered property, in display-serial order, using the
	 * embedded API's own short-lived handle.
	 */
	private boolean loadActivityProperties(WfActRegRt activityTemplate) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.subjectTemplateId=? and t.activityId=? order by t.dispSerial", WfActPropReg.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getSubjectTemplateId());
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getActivityId());

		PersistClientApi psApi = app.getEmbededPsApi();

		assert psApi.isReady();

		int h02 = psApi.getHandle("bca", ret);
		assert h02 > 0;
		List<WfActPropReg> l = (List<WfActPropReg>) psApi.hqlQuery(h02, hql, paras, ret);
		assert ret.isRetSuccess();
		psApi.freeHandle(h02, ret);

		try {
			for (WfActPropReg p : l) {
				WfPropertyView pv = new WfPropertyView(p.getVarName(), p.getDispSerial(), p.getPropName(), ' ', p.getVarTypeAsChar(), p.getDefVal(),
						p.getValidCondition(), p.isNotifyBindEnable(), p.isSetable(), p.getLivePeriodAsChar(), p.getRenderInfo(), p
								.getEditStyleId(), p.getEditStyleCustomPlugin(), p.getEditPluginInfo(), p.isRuntimeCheckEnable(), p
								.isOptionalFlag4Children(), p.getNote(), p.isKeyPropFlag());
				// Each view records this activity as the one that defined it.
				pv.setDefActTempl(activityTemplate.getActReg().getActivityId());
				activityTemplate.propertyViewList.add(pv);
				if (SGlobal.debugLogEnable) {
					log.debug("load activity property :%s-%s-%s ok.", p.getSubjectTemplateId(), activityTemplate.getActReg().getActivityId(), p
							.getPropName());
				}
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log.error("%s : %s. loadActivityProperties (%s-%s) failed.", ex.getClass().getName(), ex.toString(), activityTemplate.getActReg()
					.getSubjectTemplateId(), activityTemplate.getActReg().getActivityId());
			return false;
		}
		return true;

	}

	/**
	 * Adds one method view per registered method of the activity, through the container's
	 * long-lived handle.
	 */
	private boolean loadActivityMethods(WfActRegRt activityTemplate) {
		Ret ret = new Ret();
		String hql = String.format("from %s t where t.subjectTemplateId=? and t.activityId=?", WfActMethodReg.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getSubjectTemplateId());
		paras.addParameter(Hibernate.STRING, activityTemplate.getActReg().getActivityId());
		List<WfActMethodReg> l = (List<WfActMethodReg>) api.hqlQuery(handle, hql, paras, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return false;
		}
		try {
			for (WfActMethodReg p : l) {
				WfMethodView mv = new WfMethodView(p.getSubjectTemplateId(), p.getActivityId(), p.getMethodName(), p.getInArgsString(), p
						.getDispSerial(), p.getRetTypeAsChar(), p.getInArgsXml(), p.getNote());
				activityTemplate.methodViewList.add(mv);
				if (SGlobal.debugLogEnable) {
					log.debug("load activity method :%s-%s ok.", p.getSubjectTemplateId(), activityTemplate.getActReg().getActivityId());
				}
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log
					.error("%s : %s. loadActivityMethods (%s-%s) failed.", ex.getClass().getName(), ex.toString(), activityTemplate.getActReg()
							.getSubjectTemplateId(), activityTemplate.getActReg().getActivityId());
			return false;
		}
		return true;
	}

	/**
	 * Registers each activity of the template in display-serial order, using a short-lived handle
	 * freed before the loop.
	 */
	public boolean loadActivities(WfSubjectTemplateReg subjectTemplate) {
		PersistClientApi psApi = app.getEmbededPsApi();

		assert psApi.isReady();
		String hql = String.format("from %s t where t.subjectTemplateId=? order by t.dispSerial", WfActReg.class.getName());
		HqlParameters paras = new HqlParameters();
		paras.addParameter(Hibernate.STRING, subjectTemplate.getSubjectTemplateId());
		Ret ret = new Ret();
		int h02 = psApi.getHandle("bca", ret);
		assert h02 > 0;
		List<WfActReg> l = (List<WfActReg>) psApi.hqlQuery(h02, hql, paras, ret);
		assert ret.isRetSuccess();
		psApi.freeHandle(h02, ret);

		try {
			for (WfActReg act : l) {
				WfActRegRt actRt = new WfActRegRt(act);
				// initEnv binds the activity to its template before it enters the template's
				// activity registry.
				actRt.initEnv(subjectTemplate);
				subjectTemplate.activities.safelyPut(actRt);
				log.info("loadActivities :%s - %s(%s) ok.", act.getSubjectTemplateId(), act.getActivityId(), act.getActivityName());
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log.error("%s : %s. loadActivities (%s) failed.", ex.getClass().getName(), ex.toString(), subjectTemplate.getSubjectTemplateId());
			return false;
		}
		return true;

	}

	/**
	 * Rebuilds the directory tree list in parent-xpath and display-serial order.
	 */
	public Ret reloadSubjectTemplateDir() {
		Ret ret = new Ret();
		String hql = String.format("from %s t order by t.parentXpath, t.dispSerial", WfSubjectTemplateDir.class.getName());
		List<WfSubjectTemplateDir> l = (List<WfSubjectTemplateDir>) api.hqlQuery(handle, hql, ret);
		if (l == null) {
			log.error(errInfo.toString());
			return ret;
		}
		try {
			// Old entries are cleared only after the query succeeds, so a failed query leaves
			// them. An exception partway through leaves a partial list.
			this.subjectDirs.clear();
			for (WfSubjectTemplateDir dir : l) {
				SubjectTreeLeaf subjectTreeLeaf = new SubjectTreeLeaf(dir.getXpath(), dir.getParentXpath(), dir.getDispSerial(), dir
						.getTempIconPath(), dir.getModiTime(), dir.getNote());
				this.subjectDirs.add(subjectTreeLeaf);

				log.info("loadSubjectTemplateDir :%s ok.", dir.getXpath());
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return Ret.getFailureRet(ex.toString());
		}
		return Ret.getSuccessRet();
	}

	public WfSessionManager getWfSessionManager() {
		return wfSessionManager;
	}

	/**
	 * An unknown id appends a message and returns false. An unchanged name returns true without
	 * writing. Otherwise the name is changed in memory, then the registration is persisted.
	 */
	@Override
	public boolean renameFlow(int flowId, String newName, StringBuffer errInfo) {
		WfFlowRegRt flow = getFlow(flowId);
		if (flow == null) {
			errInfo.append("flow <" + flowId + "> not found.");
			return false;
		}
		if (flow.getFlowName().equals(newName))
			return true;
		super.renameFlow(flow, newName, errInfo);
		return updateManager.updateFlowRegAttribute(flow, false);
	}

	/**
	 * -1 marks that no handle is held.
	 */
	int handle = -1;

	/**
	 * Frees any held handle first, so repeated calls do not accumulate handles. This must run
	 * before the loaders that query through api.
	 */
	public void createHandle() {
		this.freeHandle();
		api = app.getEmbededPsApi();
		Ret ret = new Ret();
		this.handle = api.getHandle("bca", ret);
		assert ret.isRetSuccess();
	}

	/**
	 * Does nothing when no handle is held, and resets to -1 so a second call also does nothing.
	 */
	public void freeHandle() {
		if (handle == -1)
			return;
		Ret ret = new Ret();
		api.freeHandle(handle, ret);
		handle = -1;
	}

	/**
	 * Registers, in one batch, the persistent classes used by the loaders and writers. errInfo is
	 * cleared afterwards, so text from this check is not kept.
	 */
	public void init() {
		Class[] poClasses = new Class[] { WfSubjectPropSave.class, WfFlowVer.class, WfFlowBuild.class, WfSubjectTemplateDir.class,

				WfActReg.class, WfActMethodReg.class, WfActPropReg.class, WfActRetValuesReg.class, WfActDesignerInitValue.class,
				WfPropValEnumsOnCombox.class, WfPropPluginInitValue.class, WfPropValEnumsOnCheckbox.class,

				WfSubjectTemplateReg.class, WfConnectionStyleReg.class, WfEditStyle.class,

				WfConnectDisplayEnable.class, WfNodeDisplayEnable.class, WfFlowPage.class,

				WfNodeMethodSave.class, WfCustomProp.class, WfNodeRuntimePropBindI.class, WfNodeRuntimePropBindO.class, WfNodePropSave.class,
				WfConnection2.class, WfNode.class, WfSubjectMethodSave.class, WfSubject.class, WfNamePointer.class };

		wfSessionManager.preparePoClassLoadingCheck(poClasses);

		wfSessionManager.flushPoClassLoadingCheck(errInfo);

		errInfo.setLength(0);
		return;
	}

	/**
	 * Uses its own short-lived handle. For each property row, the node is found by id, the
	 * property is set, and the node's complex data is loaded when its activity template names a
	 * persister class.
	 */
	private void loadNodeProperties(WfFlowBuildRt fvb) {

		Ret ret = new Ret();

		PersistClientApi api = app.getEmbededPsApi();
		assert api.isReady();

		int handle = api.getHandle("bca", ret);

		String hql = String.format("from %s t where t.flowId=%d and t.saveSerial=%d order by t.dispSerial", WfNodePropSave.class.getName(), fvb
				.getFlowId(), fvb.getSaveSerial());
		List<WfNodePropSave> datas = (List<WfNodePropSave>) api.hqlQuery(handle, hql, ret);
		assert ret.isRetSuccess();
		api.freeHandle(handle, ret);

		// The persister step sits inside the per-row loop, so it runs once per property row; a
		// node with three rows runs it three times.
		for (WfNodePropSave p : datas) {
			WfNodeRt wfNode = fvb.getNode(p.getNodeId());
			if (wfNode == null) {
				log.warn("node <%d> not exist. prop is ignored on flow <%d, %d>", p.getNodeId(), fvb.getFlowId(), fvb.getSaveSerial());
				continue;
			}
			wfNode.properties.setProp(p.getPropKey(), p.getPropValue(), Toolfunc.get1stCharFromString(p.getVarType(), 's'), p.getDispSerial());

			if (wfNode.activityTemplate != null) {
				String complexDataPersClassName = wfNode.activityTemplate.getActReg().getComplexDataPersister();
				if (!Stringtool.isStringEmpty(complexDataPersClassName, true)) {
					try {
						// Cleared so the buffer holds only what this instantiation and lookup
						// report.
						errInfo.setLength(0);
						Object o = app.classPool.getNewInstance(complexDataPersClassName, errInfo);
						// An object of any other type, including null, is logged as an error and
						// the node receives no complex data.
						if (o instanceof I_ComplexStructPersister) {
							I_ComplexStructPersister pers = (I_ComplexStructPersister) o;
							pluginMaintainer.initComplexSavingClassOnNecessary(pers);
							I_ComplexNodeProp complex = pers.getComplexProperty(this.wfSessionManager, wfNode.getFlowId(), wfNode.getSaveSerial(),
									Const.RuntimeFlowObjType.Node, wfNode.getNodeId(), errInfo);
							if (complex != null) {
								wfNode.setComplexData(complex);
							} else
								log
										.error(
												"getComplexProperty on node(%s,%d, %s,%s) failed(null). Be sure the node is saved, or check the plugin.",
												fvb.getFlowName(), fvb.getSaveSerial(), wfNode.getSubjectId(), wfNode.getNodeName());
						} else {
							log
									.error(
											"getPersistantInstance(%s) failed: Object <%s> is not instanceof %s. Complex property load on node(%s,%s) failed.",
											complexDataPersClassName, o, com.dormelio.templ.pub.I_ComplexStructPersister.class.getName(), wfNode
													.getSubjectId(), wfNode.getNodeName());
						}
					} catch (Exception ex) {
						log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
					}
				} else {
					if (SGlobal.debugLogEnable) {
						log.debug("node (%s,%s)'s activityTemplate is null, ComplexData loading ignored.", wfNode.getFlowId(), wfNode
								.getNodeName());
					}
				}
			}
		}

	}

	/**
	 * One handle serves both binding queries and is released in finally, even if a query throws.
	 * Input and output bindings go to separate maps keyed by runtime property key.
	 */
	private void loadNodePropBindList(WfFlowBuildRt fvb) {

		Ret ret = new Ret();

		PersistClientApi api = app.getEmbededPsApi();
		assert api.isReady();

		int handle = api.getHandle("bca", ret);

		try {
			String hql = String.format("from %s t where t.flowId=%d and t.saveSerial=%d order by t.dispSerial", WfNodeRuntimePropBindI.class
					.getName(), fvb.getFlowId(), fvb.getSaveSerial());
			List<WfNodeRuntimePropBindI> datas01 = (List<WfNodeRuntimePropBindI>) api.hqlQuery(handle, hql, ret);
			assert ret.isRetSuccess();

			for (WfNodeRuntimePropBindI p : datas01) {
				WfNodeRt wfNode = fvb.getNode(p.getNodeId());
				if (wfNode == null) {
					log.warn("node <%d> not exist. WfNodePropRuntimeBinding is ignored on flow <%d, %d>", p.getNodeId(), fvb.getFlowId(), fvb
							.getSaveSerial());
					continue;
				}
				// Rows whose node is missing were skipped above with a warning.
				wfNode.runtimePropBindList_Input.put(p.getRuntimePropKey(), p);
			}

			hql = String.format("from %s t where t.flowId=%d and t.saveSerial=%d order by t.dispSerial", WfNodeRuntimePropBindO.class.getName(), fvb
					.getFlowId(), fvb.getSaveSerial());
			List<WfNodeRuntimePropBindO> datas02 = (List<WfNodeRuntimePropBindO>) api.hqlQuery(handle, hql, ret);
			assert ret.isRetSuccess();

			for (WfNodeRuntimePropBindO p : datas02) {
				WfNodeRt wfNode = fvb.getNode(p.getNodeId());
				if (wfNode == null) {
					log.warn("node <%d> not exist. WfNodePropRuntimeBinding is ignored on flow <%d, %d>", p.getNodeId(), fvb.getFlowId(), fvb
							.getSaveSerial());
					continue;
				}
				wfNode.runtimePropBindList_Output.put(p.getRuntimePropKey(), p);
			}
		} finally {
			api.freeHandle(handle, ret);
		}

	}

	/**
	 * Node custom properties are built like the subject ones, except that the notify-bind flag
	 * comes from the row.
	 */
	private void loadNodeCustomProperties(WfFlowBuildRt fvb) {

		Ret ret = new Ret();

		PersistClientApi api = app.getEmbededPsApi();
		assert api.isReady();

		int handle = api.getHandle("bca", ret);

		String hql = String.format("from %s t where t.flowId=%d and t.saveSerial=%d", WfCustomProp.class.getName(), fvb.getFlowId(), fvb
				.getSaveSerial());
		List<WfCustomProp> datas = (List<WfCustomProp>) api.hqlQuery(handle, hql, ret);
		assert ret.isRetSuccess();
		api.freeHandle(handle, ret);

		for (WfCustomProp p : datas) {
			WfNodeRt wfNode = fvb.getNode(p.getNodeId());
			if (wfNode == null) {
				log.warn("node <%d> not exist. WfCustomProp is ignored on flow <%d, %d>", p.getNodeId(), fvb.getFlowId(), fvb.getSaveSerial());
				continue;
			}
			char vt = Toolfunc.get1stCharFromString(p.getVarType(), 's');
			char lp = Toolfunc.get1stCharFromString(p.getLivePeriod(), 'c');
			WfPropertyView custPropView = new WfPropertyView(p.getVarName(), p.getDispSerial(), p.getPropName(), 's', vt, p.getDefVal(), p
					.getValidCondition(), p.isNotifyBindEnable(), true, lp, "", p.getEditStyleId(), "", "", false, false, p.getNote(), false);
			wfNode.custPropViewList.put(p.getVarName(), custPropView);
		}
	}

	/**
	 * Methods are read in name order, and each script is trimmed before being stored under the
	 * method's identifier.
	 */
	private void loadNodeMethods(WfFlowBuildRt fvb) {

		Ret ret = new Ret();

		PersistClientApi api = app.getEmbededPsApi();
		assert api.isReady();

		int handle = api.getHandle("bca", ret);

		String hql = String.format("from %s t where t.flowId=%d and t.saveSerial=%d order by t.methodName", WfNodeMethodSave.class.getName(), fvb
				.getFlowId(), fvb.getSaveSerial());
		List<WfNodeMethodSave> datas = (List<WfNodeMethodSave>) api.hqlQuery(handle, hql, ret);
		assert ret.isRetSuccess();
		api.freeHandle(handle, ret);

		for (WfNodeMethodSave p : datas) {
			WfNodeRt wfNode = fvb.getNode(p.getNodeId());
			if (wfNode == null) {
				log.warn("node <%d> not exist. WfCustomProp is ignored on flow <%d, %d>", p.getNodeId(), fvb.getFlowId(), fvb.getSaveSerial());
				continue;
			}
			WfMethodUnit m = new WfMethodUnit(p.getMethodName(), p.getRetTypeAsChar(), p.getScriptText().trim());
			m.loadInArgsFromXml(p.getInArgsXml());
			wfNode.methods.put(m.getIdentifier(), m);
		}
	}

	/**
	 * Chooses Update when the in-memory registry already holds the object, Save otherwise. The
	 * handle is freed in finally, and freeHandle receives the same Ret object that is returned.
	 */
	@Override
	public Ret saveWfSubjectTemplateReg_toRemote(WfSubjectTemplateReg subjectTemplateReg) {
		Ret ret = new Ret();

		int handle = app.getEmbededPsApi().getHandle("bca", ret);
		assert handle > 0;
		try {
			PoUpdateAction act = this.subjectTemplates.containsValue(subjectTemplateReg) ? PoUpdateAction.Update : PoUpdateAction.Save;
			app.getEmbededPsApi().updatePo(handle, act, subjectTemplateReg, ret);
			return ret;
		} finally {
			app.getEmbededPsApi().freeHandle(handle, ret);
		}
	}

	/**
	 * The action depends on whether the owning subject template already lists this activity's key.
	 * That template must exist, which is checked only by assertion.
	 */
	@Override
	protected Ret saveWfActReg_toRemote(WfActRegRt act) {
		Ret ret = new Ret();
		int h02 = app.getEmbededPsApi().getHandle("bca", ret);
		assert h02 > 0;
		try {
			WfSubjectTemplateReg subj = getSubjectTemplateByID(act.getActReg().getSubjectTemplateId());
			assert subj != null;
			PoUpdateAction action = subj.activities.containsK1(act.getK1()) ? PoUpdateAction.Update : PoUpdateAction.Save;
			app.getEmbededPsApi().updatePo(h02, action, act.getActReg(), ret);
			return ret;
		} finally {
			app.getEmbededPsApi().freeHandle(h02, ret);
		}
	}

	/**
	 * Deletes the activity row, then its property rows and return-value rows. The same two bound
	 * parameters serve both delete statements, and all steps share one Ret.
	 */
	@Override
	protected Ret deleteAct_toRemote(WfActRegRt act) {
		Ret ret = new Ret();
		int h = app.getEmbededPsApi().getHandle("bca", ret);
		assert h > 0;
		try {
			app.getEmbededPsApi().updatePo(h, PoUpdateAction.Delete, act.getActReg(), ret);

			String hql = String.format("delete from %s t where t.subjectTemplateId=? and t.activityId=?", WfActPropReg.class.getName());
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING, act.getActReg().getSubjectTemplateId());
			p.addParameter(Hibernate.STRING, act.getActReg().getActivityId());
			app.getEmbededPsApi().hqlUpdate(h, hql, p, ret);

			hql = String.format("delete from %s t where t.subjectTemplateId=? and t.activityId=?", WfActRetValuesReg.class.getName());
			app.getEmbededPsApi().hqlUpdate(h, hql, p, ret);
			return ret;
		} finally {
			app.getEmbededPsApi().freeHandle(h, ret);
		}
	}

	/**
	 * Deletes the template object, then, by template id, its template rows, activity rows,
	 * property rows and return-value rows, in that order.
	 */
	@Override
	protected Ret deleteSubject_toRemote(WfSubjectTemplateReg subjectTemplateReg) {
		Ret ret = new Ret();
		PersistClientApi api = app.getEmbededPsApi();
		int h = api.getHandle("bca", ret);
		assert h > 0;
		try {
			api.updatePo(h, PoUpdateAction.Delete, subjectTemplateReg, ret);

			String hql = String.format("delete from %s t where t.subjectTemplateId=?", WfSubjectTemplateReg.class.getName());
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING, subjectTemplateReg.getSubjectTemplateId());
			api.hqlUpdate(h, hql, p, ret);

			hql = String.format("delete from %s t where t.subjectTemplateId=?", WfActReg.class.getName());
			api.hqlUpdate(h, hql, p, ret);

			hql = String.format("delete from %s t where t.subjectTemplateId=?", WfActPropReg.class.getName());
			api.hqlUpdate(h, hql, p, ret);

			hql = String.format("delete from %s t where t.subjectTemplateId=?", WfActRetValuesReg.class.getName());
			api.hqlUpdate(h, hql, p, ret);
			return ret;
		} finally {
			api.freeHandle(h, ret);
		}
	}

	/**
	 * Maps the update manager's boolean result onto a Ret.
	 */
	@Override
	protected Ret deleteFlow_toRemote(int flowId) {
		return updateManager.removeFlowReg(flowId) ? Ret.getSuccessRet() : Ret.getFailureRet("please view log...");
	}

	/**
	 * Creates a new flow from a template flow's build. It resolves a name clash, allocates an id,
	 * builds version 0.0.1 with save 1, and applies the arguments. Then it persists the version,
	 * build and registration, and only after that adds the flow to the container. Exceptions are
	 * caught and returned as a failure carrying their text.
	 */
	SRDU createBcaFlowByTemplate(String templateFlowName, String newFlowName, String newFlowLabel, boolean deleteAtExist, WfProperties args) {
		try {
			WfFlowRegRt destFlow = this.flows.getByK2(newFlowName);
			// An existing flow with the target name fails the call unless deleteAtExist is set, in
			// which case that flow is deleted first.
			if (destFlow != null) {
				if (!deleteAtExist)
					return SRDU.getFailureRDU("createBcaFlowByTemplate err: 目标流程已存在:" + newFlowName);
				log.info("createBcaFlowByTemplate: 目标流程已存在，删除并重新创建:" + newFlowName);
				deleteFlow(destFlow.getFlowId());
			}
			WfFlowRegRt templateFlow = this.flows.getByK2(templateFlowName);
			if (templateFlow == null) {
				log.warn("templateFlow is null on createBcaFlowByTemplate <%s>", templateFlowName);
				return SRDU.getFailureRDU("templateFlow is null on createBcaFlowByTemplate <%s>", templateFlowName);
			}
			// A template without builds may not be lazily loaded yet, so loading is forced once
			// before giving up.
			if (templateFlow.getBuildList().isEmpty()) {
				checkLazyLoading(templateFlow.getFlowId());
				if (templateFlow.getBuildList().isEmpty())
					return SRDU.getFailureRDU("templateFlow 没有存储对象： <%s>", templateFlowName);
			}

			StringBuffer errInfo = new StringBuffer();
			WfFlowRegRt flow = null;
			// The id comes from maxFlowId; after a largest registered id of 1200, it is 1201.
			int flowId = this.getNextFlowId();
			// clear any stale registration stored under the new flow id
			updateManager.removeFlowReg(flowId);
			flow = new WfFlowRegRt(this, flowId);

			flow.getPojo().setFlowName(newFlowName);
			WfFlowVer vpojo = new WfFlowVer();
			try {
				// The version copies same-named bean properties from the registration. A copy
				// failure is only logged, and the version keeps whatever it already held.
				PropertyUtils.copyProperties(vpojo, flow.getPojo());
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			}
			// The new version is numbered main 0, sub 0, grandchild 1.
			vpojo.setMainVersion(0);
			vpojo.setSubVersion(0);
			vpojo.setGrandChildVersion(1);
			WfFlowVerRt flowVer = new WfFlowVerRt(flow, vpojo);
			flow.addFlowVer(flowVer);

			WfFlowBuild fvbPo = new WfFlowBuild();
			try {
				// The build row copies properties from the template's getBuild(0) result, then
				// takes the new flow id; copyFrom copies that build's runtime contents.
				PropertyUtils.copyProperties(fvbPo, templateFlow.getBuild(0));
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			}
			fvbPo.setFlowId(flow.getFlowId());
			WfFlowBuildRt fvb = new WfFlowBuildRt(fvbPo);
			fvb.copyFrom(templateFlow.getBuild(0));

			// The flow node's name and business properties are overwritten with the new name and
			// label.
			fvb.getFlowNode().properties.setProp("flowName", newFlowName);
			fvb.getFlowNode().properties.setProp("business", newFlowLabel);

			// The copy becomes save serial 1 and is linked to the new version's id.
			fvb.getPojo().setSaveSerial(1);
			fvb.getPojo().setVersionId(flowVer.getVersionId());

			// After initEnv binds the build to the new flow, templates are reattached from this
			// container, owner fields are refreshed, and node-connection links are rebuilt, all
			// before the flow node's basic properties are set.
			fvb.initEnv(flow);

			fvb.setAllTemplatesFromLocalContainer(this);
			fvb.refreshAllChildrenOwnerFields();
			fvb.rebuildAllWfNodeConnectionAssociations();

			fvb.getFlowNode().setBasicProperties();

			// argument keys have the form "<object>.<property>"
			if (args != null)
				for (WfPropUnit p : args.values()) {
					// For example, "approve.timeout" splits into object "approve" and property
					// "timeout", while a key without a dot is skipped. Nodes are searched first,
					// then connections, then subjects, and the first match ends the search. A
					// property is set only if the object already has it.
					String[] ss = p.key.split("\\.");
					if (ss.length < 2)
						continue;
					WfNodeRt n = fvb.getNode(ss[0]);
					if (n != null) {
						if (n.properties.containsKey(ss[1]))
							n.properties.setProp(ss[1], p.getVal());
						continue;
					}
					WfConnectionRt c = fvb.getConnection(ss[0]);
					if (c != null) {

						continue;
					}
					WfSubjectRt subj = fvb.getSubject(ss[0]);
					if (subj != null)
						if (subj.properties.containsKey(ss[1]))
							subj.properties.setProp(ss[1], p.getVal());

				}
			// The build is registered in the new flow before any of the saves below run.
			flow.addBuild(fvb);
			log.info("load WfFlowBuildRt ok: <%d(%s),%d>", fvb.getFlowId(), fvb.getFlowName(), fvb.getSaveSerial());
			// Saves run in the order version, build, registration. A failure at any step returns
			// before the flow is added to the container.
			if (!updateManager.updateFlowVer(flowVer, true))
				return SRDU.getFailureRDU("createBcaFlowByTemplate: save flowVer failed.");
			if (!updateManager.updateFlowVerBuild(fvb, errInfo))
				return SRDU.getFailureRDU(errInfo);
			if (!updateManager.updateFlowRegAttribute(flow, true))
				return SRDU.getFailureRDU("createBcaFlowByTemplate: save flowReg failed.");
			super.addFlow(flow);
			// The success message carries the new id, such as "flowid:1201".
			return SRDU.getSuccessRDU("flowid:" + flow.getFlowId());

		} catch (Exception ex) {
			log.error("createBcaFlowByTemplate:" + ex.getMessage(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	/**
	 * Copies the registry values into an array first, then keeps the templates whose domain id
	 * equals the argument and returns them as the result object.
	 */
	SRDU getSubjectsTemplatesByHDomain(int domain) {
		WfSubjectTemplateReg[] ar = new WfSubjectTemplateReg[this.subjectTemplates.size()];
		this.subjectTemplates.values().toArray(ar);
		List<WfSubjectTemplateReg> datas = new ArrayList<WfSubjectTemplateReg>();
		for (WfSubjectTemplateReg st : ar) {
			// A template whose id equals this fixed literal is logged at debug level; this does
			// not affect the filter.
			if (st.getSubjectTemplateId().equals("qinbi2"))
				log.debug(st);
			if (st.getDomainId() != domain)
				continue;
			datas.add(st);
		}
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(datas);
		return rdu;
	}
}
