/*
 * Starts the base program as its own process, stores a flow with two saved builds, edits and
 * removes version attributes, then restarts the base and checks what it reports on first use. The
 * base and api fields serve both runs: startBase fills them, and stopBase, run in the test and
 * again by JUnit afterwards, closes the client only while it is ready before stopping the process.
 */
package com.dormelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowVer;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.test.FlowBuilder;
import com.dormelio.test.Programs;

/**
 * The rules under the base's flow jobs that show across a restart: at start the base reads only
 * the flow registrations; a flow's versions and latest build load on its first use (lazy
 * loading), and its save serials continue from the stored ones.
 */
public class FlowLoadingTest {

	private Process base;
	private WfBaseClientApi api;
	private final String url = Programs.url("bca-base", "wfbase");

	@After
	public void stopBase() throws Exception {
		// The guard covers a test that fails before startBase built the client or before it
		// connected.
		if (api != null && api.isReady()) {
			api.close();
		}
		Programs.stop(base, url);
	}

	private void startBase() throws Exception {
		base = Programs.start("com.dormelio.base.BcaBase");
		Programs.await(url, 120, base);
		api = new WfBaseClientApi();
		assertTrue(api.connectServer().isRetSuccess());
	}

	@Test
	public void flowLoadsOnFirstUseAfterRestart() throws Exception {
		startBase();
		// A base-36 time suffix gives each run a new flow name, so rows left in the store by
		// earlier runs do not collide with it.
		FlowBuilder flow = new FlowBuilder(api, "test.base.Loading_" + Long.toString(System.currentTimeMillis(), 36));
		int flowId = flow.getFlowId();
		flow.startEnd().save();
		// The second builder starts from the first flow and adds a wait node and a note, and the
		// assertion expects its save to take serial 2.
		FlowBuilder second = new FlowBuilder(api, flow).startEnd();
		second.node("wait", "sys", "Delay");
		second.fvb.getPojo().setNote("a wait added");
		assertEquals(2, second.save());
		StringBuffer info = new StringBuffer();
		WfFlowVerRt ver = api.getFlowVer(flowId, FlowBuilder.VERSION_ID, info);
		// The note change is what the restart must keep; info collects the base's message, which
		// is shown if the return code is not 0.
		ver.setNote("kept");
		assertEquals(info.toString(), 0, api.updateFlowVerAttribute(ver, info));
		// An extra version, numbered 2 in this call and in the removal, is added and then removed,
		// so after the restart only VERSION_ID may be listed.
		assertEquals(0, api.updateFlowVerAttribute(new WfFlowVerRt(flow.fvb.flow, new WfFlowVer(1, flowId, 2)), info));
		assertEquals(0, api.removeFlowVer(flowId, 2, info));

		stopBase();
		startBase();

		// the first lookups of the flow since the start, none of them getFlowBuild
		assertEquals(2, api.getLatestSaveSerial(flowId, FlowBuilder.VERSION_ID, info));
		WfFlowVerRt loaded = api.getFlowVer(flowId, FlowBuilder.VERSION_ID, info);
		assertEquals(flowId, loaded.getFlowId());
		assertEquals("kept", loaded.getNote());
		assertEquals(Collections.singleton(FlowBuilder.VERSION_ID), api.getFlowVerList(flowId, info).keySet());

		// a new build takes the next serial; the stored ones stay
		assertEquals(3, new FlowBuilder(api, flow).startEnd().save());
		WfFlowBuildRt stored = api.getFlowBuild(flowId, 2, true, info);
		assertNotNull(stored.getNode("wait"));
		assertEquals("a wait added", stored.getPojo().getNote());
		// The assertion treats serial 0 as a request for the latest build, which must now be
		// serial 3.
		assertEquals(3, api.getFlowBuild(flowId, 0, true, info).getSaveSerial());
	}
}
