/*
 * Abstract base that adds process-registry calls on top of the remote object a subclass exposes
 * through getWfRemote, cast to I_WfProcessReg. Each call forwards to the registry, copies the SRDU
 * status into the caller's Ret, and turns exceptions into code -2 with the exception text. ret
 * must not be null, which only an assert checks. regProcess also writes the assigned id back into
 * the bean.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfProcessReg;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.tools.Toolfunc;

import java.util.Map;

/**
 * WfProcessReg的API.
 */
public abstract class WfProcessRegApi extends AbstractLocalRmiApi {


	public I_WfProcessReg getWfProcessReg() {
		// A remote that is not an I_WfProcessReg raises ClassCastException; a null remote gives
		// null.
		return (I_WfProcessReg) getWfRemote();
	}

	/**
	 * 获取所有Process配置.
	 *
	 * @param ret 状态返回
	 *
	 * @return 成功返回ProcessId到ProcessBean的表,失败返回null,详细信息在Ret中
	 */
	public Map<Integer, WfProcessBean> getAllProcesses(Ret ret) {
		try {
			assert ret != null;
			SRDU rdu = getWfProcessReg().getAllProcesses();
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return null;
			}
			
			return (Map<Integer, WfProcessBean>) rdu.getRetObject();
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			return null;
		}
	}

	/**
	 * 注册Process到会话器中.
	 *
	 * @param processBean 流程配置信息
	 * @param ret 状态返回
	 *
	 * @return 成功返回ProcessId,失败返回-1,详细信息在Ret中
	 */
	public int regProcess(WfProcessBean processBean, Ret ret) {
		try {
			assert ret != null;
			I_WfProcessReg api = getWfProcessReg();
			// Only regProcess checks for a missing remote; the other methods hit a
			// NullPointerException and report -2 through their catch.
			if (api == null) {
				log.warn("api unready, regProcess skipped:" + processBean);
				ret.setFailure("api unready");
				return -1;
			}
			SRDU rdu = api.regProcess(processBean);
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return -1;
			}

			Integer processId = (Integer) rdu.getRetObject();
			// The registry's id is stored in the caller's bean; a null id fails on unboxing for
			// the return and is reported through the catch.
			processBean.setProcessId(processId);
			return processId;
		} catch (Exception ex) {
			log.error("getWfProcessReg().regProcess error: %s", ex.toString());
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			return -1;
		}
	}

	/**
	 * 获取Process配置.
	 *
	 * @param processId 流程ID
	 * @param ret 状态返回
	 *
	 * @return 成功返回ProcessBean
	 */
	public WfProcessBean getProcess(int processId, Ret ret) {
		try {
			assert ret != null;
			SRDU rdu = getWfProcessReg().getProcess(processId);
			ret.copyFrom(rdu);
			// The object is returned even when the status is not success, unlike getAllProcesses.
			return (WfProcessBean) rdu.getRetObject();
		} catch (Exception ex) {
			log.error("getWfProcessReg().getProcess error: %s", ex.toString());
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			return null;
		}
	}

	/**
	 * 反注册Process.
	 *
	 * @param processId 流程ID
	 * @param ret 状态返回
	 *
	 * @return 成功返回True
	 */
	public boolean unregProcess(int processId, Ret ret) {
		try {
			assert ret != null;
			SRDU rdu = getWfProcessReg().unregProcess(processId);
			ret.copyFrom(rdu);
			// True only when the registry reports success.
			return rdu.isRetSuccess();
		} catch (Exception ex) {
			log.error("getWfProcessReg().unregProcess error: %s", ex.toString());
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			return false;
		}
	}
}
