/*
 * Acts as one agent program toward the engine. The constructor binds an AgentNotifyHandler in the
 * RMI registry and registers its URL with the engine, and the handler then puts each notice it
 * receives into the tasks queue. notice and next take from that queue, with next keeping tasks of
 * other instances in kept until they are asked for. seize and commit answer a task with the same
 * host and app used at registration. Only the queue is built for use by more than one thread; kept
 * and inputs are plain fields.
 */
package com.dormelio.bwe;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.AgentNotifyHandler;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;

/**
 * Plays an agent as the agents do: registers a notify handler with bwe under this host and the
 * given agent process, takes the tasks bwe sends, seizes and commits them.
 */
public class TestAgent {
	final BweClientApi bwe;
	final String host, app;
	/**
	 * Filled by the handler, read by notice.
	 */
	final LinkedBlockingQueue<NInfo> tasks = new LinkedBlockingQueue<NInfo>();

	public TestAgent(BweClientApi bwe, String app) throws Exception {
		this.bwe = bwe;
		this.app = app;
		this.host = Wftool.redirectIpAddr("127.0.0.1", "agentHost");
		AgentNotifyHandler h = new AgentNotifyHandler(new Thread());
		h.init(host, app, tasks);
		// bound and registered by URL, as the agents do (AbstractLocalRmiApi.regNotifyParty_byUrl, which needs an app)
		String url = PubConfig.getConfig().getActiveServerHost("bca-local-notify") + "/test_notify_" + app;
		// rebind replaces a handler left under the same name, such as one from a TestAgent created
		// before an engine restart.
		Naming.rebind(url, h);
		SRDU r = bwe.getWfRemote().regNotifiable_byUrl(url);
		// Without registration no notices arrive, so the constructor throws rather than letting
		// tests wait for tasks that cannot come.
		if (!r.isRetSuccess()) {
			throw new IllegalStateException("regNotifiable_byUrl: " + r.getInfoString());
		}
	}

	/** The next notice of the given kind (1 task arriving, 4 discarded, 12 instance ended, 14 path ended), or null after the given seconds. */
	public NInfo notice(int kind, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		NInfo n;
		// Each poll waits the time left, at least 1 ms; notices of other kinds are consumed and
		// lost, and null means the time ran out.
		while ((n = tasks.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null && n.notifyKey != kind) {
			// other notices are dropped
		}
		return n;
	}

	/** Tasks taken from the queue while waiting for another instance's. */
	final List<NInfo> kept = new ArrayList<NInfo>();

	/** The next task sent to this agent for the given instance; tasks of other instances are kept for later. */
	public NInfo next(int inst, int seconds) throws InterruptedException {
		// Kept tasks are checked first, without waiting; returning right after the removal stops
		// the loop from going on over the changed list.
		for (NInfo n : kept) {
			if (n.instanceId == inst) {
				kept.remove(n);
				return n;
			}
		}
		long end = System.currentTimeMillis() + seconds * 1000L;
		NInfo n;
		// The time left is passed in whole seconds, at least 1: with 20 s and 2.5 s gone notice
		// gets 17 s, and with 0.4 s left it still gets 1 s, so the total wait can run past
		// seconds.
		while ((n = notice(1, (int) Math.max(1, (end - System.currentTimeMillis()) / 1000))) != null && n.instanceId != inst) {
			kept.add(n);
		}
		return n;
	}

	/** The input bindings the last seize got, by name. */
	public final Map<String, RuntimeBindedPropValue_Input> inputs = new LinkedHashMap<String, RuntimeBindedPropValue_Input>();

	/** Seizes the task; returns the requested variables. */
	public WfProperties seize(NInfo n, String... vars) {
		WfProperties got = new WfProperties();
		List<String> failed = new ArrayList<String>();
		StringBuffer info = new StringBuffer();
		List<String> req = new ArrayList<String>();
		for (String v : vars) {
			req.add(v);
		}
		// Cleared first so inputs holds only this seize's bindings.
		inputs.clear();
		int r = bwe.seizeRemoteTask(n.flowId, n.instanceId, n.pathID, n.nodeId, host, app, req, got, failed, inputs, null, info);
		// Codes 0 and 1 are both accepted; any other code throws with the engine's info text.
		if (r != 0 && r != 1) {
			throw new IllegalStateException("seize: " + r + " " + info);
		}
		if (!failed.isEmpty()) {
			// Names the engine could not read are reported as text under failed rather than
			// thrown.
			got.setProp("failed", failed.toString());
		}
		return got;
	}

	/** Commits the task with the given runRet and variables ("key=value"). */
	public Ret commit(NInfo n, String runRet, String... vars) {
		WfProperties p = new WfProperties();
		p.setProp("runRet", runRet);
		for (String v : vars) {
			// Split at the first '=': flow.note=done sets flow.note to done, and the value may
			// itself contain '='; an entry without '=' makes substring throw.
			int eq = v.indexOf('=');
			p.setProp(v.substring(0, eq), v.substring(eq + 1));
		}
		return bwe.commitRemoteTask(n.flowId, n.instanceId, n.pathID, n.nodeId, host, app, p, null, new ArrayList<String>());
	}
}
