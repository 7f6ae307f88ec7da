package com.dormelio.tools.createtool;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class CreateInstTool extends AbstractAgent {
	public static Log log = LogFactory.getLog("CreateInstTool", "bca-log.properties");

	public CreateInstTool() {
		log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
		super.sinit();
	}

	// App
	@Override
	public String getAppName() {
		return "CreateInstTool";
	}

	/**
	 * Replaces bweClientApi with a fresh client; false means the tool cannot proceed.
	 */
	boolean connectBWE() {
		bweClientApi = new BweClientApi();
		if (!bweClientApi.connectServer().isRetSuccess()) {
			log.fatal("bweClientApi.connectBWE()  failed. CreateInstTool cannot work. please check the base and bwe process and the config.");
			return false;
		}
		log.info("bweClientApi.connectBWE()  ok. ");
		return true;
	}

	/**
	 * Both are filled by API calls and reset before each use, so results for one instance do not
	 * mix into the next.
	 */
	StringBuffer info = new StringBuffer();
	List<String> failedVarList = new ArrayList<>();

	public static void main(String[] args) {
		SGlobal.parseConfigArgs(args);

		CreateInstTool appx = new CreateInstTool();
		log.info("CreateInstTool start.");
		if (!appx.connectBWE()) {
			Toolfunc.SystemDelayExit(5000, 1);
		}

		String leading_destroy = "/KillInst:";
		// Matches an argument of the form /KillInst:*; the prefix is then removed, so
		// /KillInst:DemoFlow gives DemoFlow.
		String flowName = Stringtool.findStringFromArray(args, leading_destroy + "*", true);
		if (flowName != null && !flowName.isEmpty()) {
			flowName = flowName.replace(leading_destroy, "");
			log.info("CreateInstTool Destroy flow:%s", flowName);
			appx.killInst(flowName);
			Toolfunc.SystemDelayExit(5000, 0);
		}

		String leading_flow = "/Flow:";
		flowName = Stringtool.findStringFromArray(args, leading_flow + "*", true);
		if (flowName != null && !flowName.isEmpty()) {
			flowName = flowName.replace(leading_flow, "");
			log.info("CreateInstTool use flow:%s", flowName);
			appx.createFlowInstance(flowName);
			Toolfunc.SystemDelayExit(5000, 0);
		}

		String leading = "/Config:";
		String configFile = Stringtool.findStringFromArray(args, leading + "*", true);
		if (configFile == null || configFile.length() == 0) {
			configFile = "create-inst-config.xml";
		} else {
			configFile = configFile.replace(leading, "");
		}
		log.info("CreateInstTool use :%s", configFile);
		appx.createOrderedInstance(configFile);

		log.info(appx.getClass().getName() + " closed.\n");
		Toolfunc.SystemDelayExit(5000, 0);
	}

	@Override
	public Log getLog() {
		return log;
	}

	private void createFlowInstance(String flowName) {
		info.setLength(0);
		WfFlowRegRt flow = wfBaseClientApi.getFlowReg(flowName, info);
		if (flow == null) {
			log.error("flow <%s> not exist, create inst ignored.", flowName);
			return;
		}
		WfProperties inArgs = new WfProperties();
		failedVarList.clear();
		// Instance ID 0 is passed here, unlike createInstance, which passes the configured instId;
		// -1 means creation failed, and info then holds the reason.
		int instId = bweClientApi.createTopInstance(flow.getFlowId(), 0, 0, inArgs, failedVarList, info);
		if (instId != -1) {
			log.info("createInstance<%s>: instId:<%d>, info:<%s>", flow.getFlowName(), instId, info.toString());
		} else {
			log.error("createInstance<%s> failure: err info:<%s>", flow.getFlowName(), info.toString());
		}
	}

	private void createInstance(CreateInstCfg cfg, String flowName, int instanceId, Configuration argscfg) {
		info.setLength(0);
		WfFlowRegRt flow = wfBaseClientApi.getFlowReg(flowName, info);
		if (flow == null) {
			log.error("flow <%s> not exist, create inst ignored.", flowName);
			return;
		}

		WfProperties inArgs = new WfProperties();
		// Every child key under inArgs becomes a property of the same name, of the type the flow's
		// inArg of that name has (a string when the flow has none).
		WfProperties declared = wfBaseClientApi.getFlowBuild(flow.getFlowId(), 0, true, info).getInArgsNode().properties;
		// For an instance with inArgs.pcmChannelName=pcm01, the single key pcmChannelName is read
		// and set after conversion.
		List<String> argNames = cfg.getChildrenList(argscfg, "*");
		for (String key : argNames) {
			String value = argscfg.getString(key);
			inArgs.setProp(key, Wftool.getValByType(value, declared.getPropVal(key)));
		}

		// Cleared again so text from getFlowReg and getFlowBuild does not precede the creation
		// result.
		info.setLength(0);
		failedVarList.clear();
		int instId = bweClientApi.createTopInstance(flow.getFlowId(), 0, instanceId, inArgs, failedVarList, info);
		if (instId != -1) {
			log.info("createInstance<%s>: instId:<%d>, info:<%s>", flow.getFlowName(), instId, info.toString());
		} else {
			log.error("createInstance<%s> failure: err info:<%s>", flow.getFlowName(), info.toString());
		}

	}

	private void createOrderedInstance(String configFile) {
		CreateInstCfg cfg = CreateInstCfg.getConfig(configFile);

		Configuration subcfg = cfg.subset("Instance");
		// Group names are the first level under Instance, such as CallLsn; only groups listed in
		// flowGrpToCreate are processed.
		List<String> grpNames = cfg.getChildrenList(subcfg, "*");
		for (String grpName : grpNames) {
			if(!cfg.getEnabledGroups().contains(grpName)) {
				continue;
			}
			Configuration subOnGrp = subcfg.subset(grpName);
			List<String> instNames = cfg.getChildrenList(subOnGrp, "*");
			for (String instName : instNames) {
				// Missing keys default to an empty flow name and instId 0.
				String flowName = subOnGrp.getString(instName + ".flowName", "");
				int instId = subOnGrp.getInt(instName + ".instId", 0);
				// Arguments come from the instance's own subtree, so each instance receives only
				// its own inArgs.
				Configuration argscfg = subOnGrp.subset(instName).subset("inArgs");
				createInstance(cfg, flowName, instId, argscfg);
			}
		}
	}

	@Override
	protected void prepareShutdown() {
	}

	@Override
	protected void mainLoopProc() {
	}

	@Override
	public String getRmiName() {
		return "demo";
	}

	@Override
	protected String[] getEmbededPoClasses() {
		return new String[]{};
	}

	private void killInst(String flowName) {
		info.setLength(0);
		// Kills by flow name in one call; the Ret result is logged whether or not it succeeded.
		Ret r = bweClientApi.killInstances(flowName);
		log.info("KillInst<%s>: %s", flowName, r);
	}

	@Override
	public boolean reloadConfig() {
		return true;
	}

}
