/*
 * RMI client for the timer service, holding the I_Timer stub in timerApi. The stub is set in one
 * of three ways. reconnectServer looks it up at the URL (by default the "bca-timer" host plus
 * "/timer") and sends a heartbeat. The constructor takes a local TimerApi_Impl directly when
 * loopBack is true. loopbackConnect sets it to a given remote. Query methods copy the SRDU status
 * into the caller's Ret, return null when that status is not success, and map exceptions to code
 * -2 with the exception text.
 */
package com.dormelio.api.local;

import com.dormelio.agent.timer.TimerApi_Impl;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_Timer;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.cfg.SGlobal;

import java.rmi.Naming;
import java.util.List;
import java.util.Map;

/**
 * WfTimer客户端API.
 */
public class TimerClientApi extends AbstractLocalRmiApi {

	/**
	 * WfTimer远程对象.
	 */
	public I_Timer timerApi = null;
	
	
	public TimerClientApi() {
		super(false);
	}

	public TimerClientApi(boolean loopBack, TimerApi_Impl agentApi_Impl) {
		super(false);
		// In loopback mode the local implementation serves as the stub, so no lookup is needed;
		// when loopBack is false, agentApi_Impl is ignored.
		if(loopBack) {
			assert agentApi_Impl!=null;
			timerApi = agentApi_Impl;
		}
	}

	@Override
	public void disconnectServer() {
		timerApi = null;
		log.info("WfTimer connection is closed.");
	}

	@Override
	public Ret reconnectServer() {
		try {
			// A URL that is already set is kept; only a missing or empty one is built from the
			// config.
			if (url == null || url.isEmpty()) {
				url = PubConfig.getConfig().getActiveServerHost("bca-timer") + "/" + "timer";
			}

			if (SGlobal.debugLogEnable) {
				log.debug("start Naming.lookup(%s).....", url);
			}
			timerApi = (I_Timer) Naming.lookup(url);

			assert timerApi != null;
			timerApi.heartBeat();

			log.info("WfTimer connection ready:<%s>.", url);
			return Ret.getSuccessRet();
		} catch (Exception ex) {
			log.fatal(ex.toString(), ex);
			return Ret.getFailureRet(ex.toString());
		}
	}

	@Override
	public I_WfRemote getWfRemote() {
		return timerApi;
	}

	@Override
	public boolean loopbackConnect(I_WfRemote remote) {
		timerApi = (I_Timer) remote;
		setReady(remote != null);
		return true;
	}

	/**
	 * 获取等待调度Nodes.
	 *
	 * @param ret 状态返回
	 *
	 * @return 返回时间调度Item,key为schItem的serial代表一个流实例的一个待调度Node
	 */
	public Map<Long, SchItem> getOnlineTasks(Ret ret) {
		try {
			SRDU rdu=timerApi.getOnlineTasks();
			ret.copyFrom(rdu);
			// On failure null is returned, but ret still holds the service's code and info.
			if (!rdu.isRetSuccess()) {
				return null;
			}
			
			return (Map<Long, SchItem>)rdu.getRetObject();
		} catch (Exception ex) {
			log.error("getOnlineTasks error: %s", ex.toString());
			// -2 separates call failures such as a null stub or a remote error from codes sent by
			// the service.
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			return null;
		}
	}

	/**
	 * 获取后续调度Nodes.
	 *
	 * @param schSerial Node调度实例流实例中的序号
	 * @param ret 状态返回
	 *
	 * @return Node调度rec表, 失败返回null
	 */
	public List<WfLogNodePrepare> getFollowedNodes(long schSerial, Ret ret) {
		try {
			SRDU rdu = timerApi.getFollowedNodes(schSerial);
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return null;
			}

			return (List<WfLogNodePrepare>) rdu.getRetObject();
		} catch (Exception ex) {
			log.error("getFollowedNodes error: %s", ex.toString());
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			return null;
		}
	}
	
}
