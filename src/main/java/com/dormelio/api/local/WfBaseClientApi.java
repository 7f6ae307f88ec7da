/*
 * Gives client code access to the remote workflow base server (I_WfBaseAPI) through an RMI stub
 * held in wfbaseApi. connectServer or loopbackConnect sets that stub, and most other methods
 * depend on it. Most methods forward one call, read the returned SRDU's success flag, info string
 * and payload, and cast the payload to the expected type. Failures are reported in three ways:
 * int-returning methods usually give 0, -1 for a server-side failure and -2 for an exception;
 * object-returning methods give null; Ret-returning methods give a communication-failure Ret. The
 * detail text goes into a caller-supplied StringBuffer or Ret. If wfbaseApi is null, the resulting
 * NullPointerException is caught inside each method's try block and reported like a remote
 * failure.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfBaseAPI;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.deploy.po.CfgBasicSetting;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.SubjectTreeLeaf;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfConnectionStyleReg;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.sum.WfNodePropUnit;
import com.dormelio.kernel.sum.WfNodeSummary;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.ps.PoUpdateAction;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Relies on members inherited from WfProcessRegApi, including log, url, pubcfg and setReady, which
 * the connection methods read and update.
 */
public class WfBaseClientApi extends WfProcessRegApi {
	/**
	 * Remote stub that every forwarding method uses. It is null until connectServer or
	 * loopbackConnect assigns it. connectServer and disconnectServer set it back to null. Because
	 * the field is public, other code can also replace it directly.
	 */
	public I_WfBaseAPI wfbaseApi = null; // define in the subclass,not super class.

	/**
	 * Returns the server's Ret unchanged. On an exception it returns a communication-failure Ret
	 * built from the exception text, and the log line carries the call location from the stack
	 * trace.
	 */
	public Ret updateAgent(PoUpdateAction act, WfAgentReg p) {
		try {
			return wfbaseApi.updateAgent(act, p);
		} catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return ret;
		}
	}

	public Ret updateAgentProcess(PoUpdateAction act, WfAgentProcessReg p) {
		try {
			return wfbaseApi.updateAgentProcess(act, p);
		} catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return ret;
		}
	}

	/**
	 * Returns 0 on success and appends "OK" to info, which differs from the sibling methods. It
	 * returns -1 with the server's info text when the server rejects the call, and -2 when the
	 * remote call throws. reservedSaveVersions is passed to the server unchanged.
	 */
	public int batchRemoveBuildOfFlowVer(int flowId, int version, int reservedSaveVersions, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.batchRemoveBuildOfFlowVer(flowId, version, reservedSaveVersions);
			if (ret.isRetSuccess()) {
				info.append("OK");
				return 0;
			}
			info.append(ret.getInfoString());
			return -1;
		} catch (Exception ex) {
			info.append("wfbaseApi.batchRemoveBuildOfFlowVer error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * Returns 0 when the server reports success and leaves info untouched. It returns -1 with the
	 * server's message when the server reports a failure, and -2 on an exception.
	 */
	public int checkFlowExistInBase(int flowId, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.checkFlowExistInBase(flowId);
			if (ret.isRetSuccess()) {
				return 0;
			}
			info.append(ret.getInfoString());
			return -1;
		} catch (Exception ex) {
			info.append("wfbaseApi.checkFlowExistInBase error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * Same contract as the flowId overload, but the flow is looked up by its name.
	 */
	public int checkFlowExistInBase(String flowName, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.checkFlowExistInBase(flowName);
			if (ret.isRetSuccess()) {
				return 0;
			}
			info.append(ret.getInfoString());
			return -1;
		} catch (Exception ex) {
			info.append("wfbaseApi.checkFlowExistInBase error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * Returns 0, -1 or -2 in the same way as checkFlowExistInBase. Only the failure paths write to
	 * info.
	 */
	public int clearHistoryBuildOfFlowVer(int flowId, int version, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.clearHistoryBuildOfFlowVer(flowId, version);
			if (ret.isRetSuccess()) {
				return 0;
			}
			info.append(ret.getInfoString());
			return -1;
		} catch (Exception ex) {
			info.append("wfbaseApi.clearHistoryBuildOfFlowVer error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * A null result means failure, and info then says why. A successful call returns the server
	 * payload cast to WfFlowVerRt.
	 */
	public WfFlowVerRt getDefaultEditVersion(int flowId, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getDefaultEditVersion(flowId);
			if (ret.isRetSuccess()) {
				return (WfFlowVerRt) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getDefaultEditVersion error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * Same contract as getDefaultEditVersion, applied to the default run version of the flow.
	 */
	public WfFlowVerRt getDefaultRunVersion(int flowId, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getDefaultRunVersion(flowId);
			if (ret.isRetSuccess()) {
				return (WfFlowVerRt) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getDefaultRunVersion error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * The payload is cast to DupKeyMap without any check. If the server sends another type, the
	 * ClassCastException is thrown here, caught, and turned into a null result.
	 */
	public DupKeyMap<String, String, WfSubjectTemplateReg> getSubjectsTemplates(StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getSubjectsTemplates();
			if (ret.isRetSuccess()) {
				return (DupKeyMap<String, String, WfSubjectTemplateReg>) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getEntityTemplates error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * Returns the server's list cast without a check. It returns null and appends to info on
	 * failure or on an exception.
	 */
	public List<SubjectTreeLeaf> getSubjectTreeLeafList(StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getSubjectTreeLeafList();
			if (ret.isRetSuccess()) {
				return (List<SubjectTreeLeaf>) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getSubjectTreeLeafList error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * regx is sent to the server unchanged, and any filtering happens there. The result maps
	 * flowId to its registration, or is null on failure.
	 */
	public Map<Integer, WfFlowRegRt> getFlowList(String regx, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getFlowList(regx);
			if (ret.isRetSuccess()) {
				return (Map<Integer, WfFlowRegRt>) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getFlowList error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * This overload sends several patterns in one remote call. The map returned keys flow names to
	 * flow ids.
	 */
	public Map<String, Integer> getFlowNameIdMaps(String loginUserId, String[] regxs, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getFlowNameIdMaps(loginUserId, regxs);
			if (ret.isRetSuccess()) {
				return (Map<String, Integer>) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getFlowNameIdMaps error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * This overload sends a single pattern. Otherwise it behaves the same as the array overload.
	 */
	public Map<String, Integer> getFlowNameIdMaps(String loginUserId, String regx, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getFlowNameIdMaps(loginUserId, regx);
			if (ret.isRetSuccess()) {
				return (Map<String, Integer>) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getFlowNameIdMaps error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * The server sends the pages as a byte array. When zipRmiObj is true, Ziptool.unzipAndPop
	 * unzips and deserializes it in one step and reports into ret; otherwise Serialtool.popObject
	 * deserializes the plain bytes. The pages are merged into the caller's flowPages with putAll,
	 * so entries with the same page key are overwritten and other entries stay. On a server
	 * failure flowPages is left unchanged. The SRDU itself is returned as the Ret.
	 */
	public Ret getFlowPages(int flowId, int saveSerial, boolean zipRmiObj, Map<String, WfFlowPageRt> flowPages) {
		try {
			SRDU ret = wfbaseApi.getFlowPages(flowId, saveSerial, zipRmiObj);
			if (ret.isRetSuccess()) {
				byte[] bb = (byte[]) ret.getRetObject();
				Object o;
				if (zipRmiObj) {
					o = Ziptool.unzipAndPop(bb, ret);
				} else {
					o = Serialtool.popObject(bb);
				}
				assert o instanceof Map<?, ?>;
				flowPages.putAll((Map<String, WfFlowPageRt>) o);
			}
			return ret;
		} catch (Exception ex) {
			String s = "wfbaseApi.getFlowPages error, RemoteException:" + ex.toString();
			log.error(s, ex);
			return Ret.getCommFailureRet(s);
		}
	}

	public WfFlowRegRt getFlowReg(int flowId, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getFlowReg(flowId);
			if (ret.isRetSuccess()) {
				return (WfFlowRegRt) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getFlowReg error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * Copies the server's status into r before checking it, so r reflects the outcome even when
	 * the method returns -1. On an exception r is set to a communication failure and the method
	 * also returns -1.
	 */
	public int getFlowId(String flowName, Ret r) {
		try {
			SRDU ret = wfbaseApi.getFlowId(flowName);
			r.copyFrom(ret);
			if (!ret.isRetSuccess()) {
				return -1;
			}
			return ((Integer) ret.getRetObject()).intValue();
		} catch (Exception ex) {
			r.setCommFailure("wfbaseApi.getFlowReg error, RemoteException:" + ex.toString());
			log.error(r.getInfoString(), ex);
			return -1;
		}
	}

	/**
	 * Overload of getFlowReg that looks the flow up by name. It returns null with info on failure.
	 */
	public WfFlowRegRt getFlowReg(String flowName, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getFlowReg(flowName);
			if (ret.isRetSuccess()) {
				return (WfFlowRegRt) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getFlowReg error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * Fetches one version of a flow. It returns null with info when the server fails or the call
	 * throws.
	 */
	public WfFlowVerRt getFlowVer(int flowId, int version, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getFlowVer(flowId, version);
			if (ret.isRetSuccess()) {
				return (WfFlowVerRt) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getFlowVer error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * When zipRmiObj is true, the payload is unzipped with Ziptool.unzip into serialized bytes and
	 * then deserialized. Otherwise the payload already is the build object. In both cases
	 * rebuildAllPointers and then rebuildAllTransientObjects run before the build is returned, so
	 * every successful path returns a build that has been through both calls.
	 */
	public WfFlowBuildRt getFlowBuild(int flowId, int saveSerial, boolean zipRmiObj, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getFlowBuild(flowId, saveSerial, zipRmiObj);
			if (ret.isRetSuccess()) {
				WfFlowBuildRt fvb;
				if (zipRmiObj) {
					byte[] zz = (byte[]) ret.getRetObject();
					byte[] ss = Ziptool.unzip(zz, ret);
					fvb = (WfFlowBuildRt) Serialtool.popObject(ss);
				} else {
					fvb = (WfFlowBuildRt) ret.getRetObject();
				}
				assert fvb != null;
				fvb.rebuildAllPointers();
				fvb.rebuildAllTransientObjects();
				return fvb;
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getFlowVerBuild error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * The map returned keys each version number to its WfFlowVerRt. It is null on failure.
	 */
	public Map<Integer, WfFlowVerRt> getFlowVerList(int flowId, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getFlowVerList(flowId);
			if (ret.isRetSuccess()) {
				return (Map<Integer, WfFlowVerRt>) ret.getRetObject();
			}
			info.append(ret.getInfoString());
		} catch (Exception ex) {
			info.append("wfbaseApi.getFlowVerList error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
		}
		return null;
	}

	/**
	 * Returns the server's integer as is, with no SRDU unpacking. Only an exception yields -1 and
	 * writes to info.
	 */
	public int getLatestSaveSerial(int flowId, int version, StringBuffer info) {
		try {
			return wfbaseApi.getLatestSaveSerial(flowId, version);
		} catch (Exception ex) {
			info.append("wfbaseApi.clearHistoryBuildOfFlowVer error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -1;
		}
	}

	/**
	 * Copies the server's properties into the caller's properties object rather than returning
	 * them. The return value is 0 on success, -1 on a server failure and -2 on an exception.
	 */
	public int getNodeProperties(int flowId, int saveSerial, String nodeCode, WfProperties properties,
			StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getNodeProperties(flowId, saveSerial, nodeCode);
			if (ret.isRetSuccess()) {
				properties.copyFrom((WfProperties) ret.getRetObject());
				return 0;
			}
			info.append(ret.getInfoString());
			return -1;
		} catch (Exception ex) {
			info.append("wfbaseApi.getNodeProperties error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * Returns the server's Ret unchanged, or a communication-failure Ret when the call throws.
	 */
	public Ret removeFlowReg(int flowId) {
		try {
			return wfbaseApi.removeFlowReg(flowId);
		} catch (Exception ex) {
			String s = "wfbaseApi.removeFlowReg error, RemoteException:" + ex.toString();
			log.error(s, ex);
			return Ret.getCommFailureRet(s);
		}
	}

	/**
	 * Appends the server's info text whether or not the call succeeded, and returns the server's
	 * own retVal. Only an exception produces -2 here.
	 */
	public int removeFlowVer(int flowId, int version, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.removeFlowVer(flowId, version);
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("wfbaseApi.removeFlowVer error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * Follows the same pattern as removeFlowVer, but for a single save serial of the flow.
	 */
	public int removeFlowBuild(int flowId, int saveSerial, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.removeFlowBuild(flowId, saveSerial);
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("wfbaseApi.removeFlowVerBuild error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * The flow is sent inside a map under the key "flow". A flowId of 0 marks a new flow. In that
	 * case a successful reply carries the new id, which is written back into the caller's flow.
	 * For example, a flow with id 0 and a reply of 17 leaves flow.getPojo() with flowId 17.
	 */
	public int updateFlowRegAttribute(WfFlowRegRt flow, StringBuffer info) {
		try {
			HashMap<String, Object> complexObjs = new HashMap<>();
			complexObjs.put("flow", flow);
			SRDU ret = wfbaseApi.updateFlowRegAttribute(complexObjs);
			if (flow.getFlowId() == 0 && ret.isRetSuccess()) { // flowId == 0时新建流程
				Integer i = (Integer) ret.getRetObject();
				assert i != null;
				flow.getPojo().setFlowId(i.intValue());
			}
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("wfbaseApi.updateFlowReg error, RemoteException:").append(ex.toString()).append("\n");
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * The version is sent inside a map under the key "flowVer". Info is appended and the server's
	 * retVal is returned without any further processing.
	 */
	public int updateFlowVerAttribute(WfFlowVerRt flowVer, StringBuffer info) {
		try {
			HashMap<String, Object> complexObjs = new HashMap<>();
			complexObjs.put("flowVer", flowVer);
			SRDU ret = wfbaseApi.updateFlowVerAttribute(complexObjs);
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("wfbaseApi.updateFlowVer error, RemoteException:").append(ex.toString()).append("\n");
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * Serializes (optionally zips) the build and its pages and sends them to the base server.
	 * On success the new save serial is stored in newSaveSerialPtr[0].
	 */
	public Ret updateFlowBuild(WfFlowBuildRt fvb, Map<String, WfFlowPageRt> flowPages, boolean zipRmiObj,
			int[] newSaveSerialPtr) {
		// newSaveSerialPtr acts as an output parameter and must have at least one element.
		// Serialization and zipping run before the try block, so exceptions they throw are not
		// turned into a Ret here and propagate to the caller.
		assert newSaveSerialPtr.length > 0;
		Ret rx = new Ret();
		byte[] fvbByteArray;
		byte[] pageByteArray;
		// With zipping on, each object is serialized first and the resulting bytes are then
		// zipped. The build and the page map go through this separately.
		if (zipRmiObj) {
			byte[] bb = Serialtool.pushObject(fvb);
			fvbByteArray = Ziptool.zip(bb, rx);
			bb = Serialtool.pushObject(flowPages);
			pageByteArray = Ziptool.zip(bb, rx);
		} else {
			fvbByteArray = Serialtool.pushObject(fvb);
			pageByteArray = Serialtool.pushObject(flowPages);
		}
		SRDU ret = null;
		try {
			// The page bytes come before the build bytes in the remote call. The zip flag tells
			// the server how to decode both arrays.
			ret = wfbaseApi.updateFlowBuild(pageByteArray, fvbByteArray, zipRmiObj);
			if (ret.isRetSuccess()) {
				// Element 0 is written only on success, so on failure it keeps whatever value the
				// caller put there.
				newSaveSerialPtr[0] = ((Integer) ret.getRetObject()).intValue();
			}
			return ret;
		} catch (Exception ex) {
			String s = "wfbaseApi.updateFlowVerBuild error, RemoteException:" + ex.toString();
			log.error(s, ex);
			return Ret.getCommFailureRet(s);
		}
	}

	/**
	 * 修改流程的实例名称表达式
	 */
	public int updateFlowInstNamePtr(int flowId, int instPtr, StringBuffer info) {
		// Appends the server's info text and returns its retVal. An exception returns -2.
		try {
			SRDU ret = wfbaseApi.updateFlowInstNamePtr(flowId, instPtr);
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("wfbaseApi.updateFlowReg error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * Copies the server's status into ret. The method returns null on failure, and the agent map
	 * keyed by string otherwise.
	 */
	public Map<String, WfAgentReg> getAgents(Ret ret) {
		try {
			SRDU rdu = wfbaseApi.getAgents();
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return null;
			}
			return (Map<String, WfAgentReg>) rdu.getRetObject();
		} catch (Exception ex) {
			ret.setCommFailure("wfbaseApi.getAgents error, RemoteException:" + ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return null;
		}
	}

	/**
	 * Same pattern as getAgents, for the agent process registrations.
	 */
	public Map<String, WfAgentProcessReg> getAgentProcesses(Ret ret) {
		try {
			SRDU rdu = wfbaseApi.getAgentProcesses();
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return null;
			}
			return (Map<String, WfAgentProcessReg>) rdu.getRetObject();
		} catch (Exception ex) {
			ret.setCommFailure("wfbaseApi.getAgentProcesses error, RemoteException:" + ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return null;
		}
	}

	/**
	 * Info is appended unconditionally. The caller's map is cleared and refilled only on success,
	 * so a failed call leaves its old contents in place.
	 */
	public int getCenterConfigs(Map<String, CfgBasicSetting> centerConfigs, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getCenterConfigs();
			info.append(ret.getInfoString());
			if (ret.isRetSuccess()) {
				centerConfigs.clear();
				centerConfigs.putAll(((Map<String, CfgBasicSetting>) ret.getRetObject()));
			}
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("wfbaseApi.getCenterConfigs error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * Clears and refills the caller's map only on success, just as getCenterConfigs does.
	 */
	public int getWfConnectionStyles(Map<String, WfConnectionStyleReg> connectionStyles, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getWfConnectionStyles();
			info.append(ret.getInfoString());
			if (ret.isRetSuccess()) {
				connectionStyles.clear();
				connectionStyles.putAll((Map<String, WfConnectionStyleReg>) ret.getRetObject());
			}
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("wfbaseApi.getWfConnectionStyles error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * Info is appended before the status check, so it holds the server's text on both success and
	 * failure.
	 */
	public WfNodeSummary getNodeSummary(int flowId, int saveSerial, int nodeId, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getNodeSummary(flowId, saveSerial, nodeId);
			info.append(ret.getInfoString());
			if (!ret.isRetSuccess()) {
				return null;
			}
			return (WfNodeSummary) ret.getRetObject();
		} catch (Exception ex) {
			info.append("wfbaseApi.getNodeSummary error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return null;
		}
	}

	/**
	 * On success the payload is a two-element array. Element 0 is the WfProperties returned to the
	 * caller, and element 1 is a list of failed variable names, which is appended to
	 * failedVarList.
	 */
	public WfProperties getNodeProperties(int flowId, int saveSerial, int nodeId, List<String> keys,
			List<String> failedVarList, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getNodeProperties(flowId, saveSerial, nodeId, keys);
			info.append(ret.getInfoString());
			if (!ret.isRetSuccess()) {
				return null;
			}
			Object[] objs = (Object[]) ret.getRetObject();
			failedVarList.addAll(((List<String>) objs[1]));
			return (WfProperties) objs[0];
		} catch (Exception ex) {
			info.append("wfbaseApi.getNodeProperties error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return null;
		}
	}

	/**
	 * A null result can mean failure, or a null value sent back by the server. Check info to tell
	 * the two apart.
	 */
	public Object getNodePropertyVal(int flowId, int saveSerial, int nodeId, String key, StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getNodePropertyVal(flowId, saveSerial, nodeId, key);
			info.append(ret.getInfoString());
			if (!ret.isRetSuccess()) {
				return null;
			}
			return ret.getRetObject();
		} catch (Exception ex) {
			info.append("wfbaseApi.getNodePropertyVal error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return null;
		}
	}

	/**
	 * Returns the resolved property units; units that could not be resolved are added to failureProperties.
	 */
	public List<WfNodePropUnit> getNodePropertyValList(int flowId, int saveSerial, List<WfNodePropUnit> request,
			List<WfNodePropUnit> failureProperties, StringBuffer info) {
		// The payload is a two-element array. Element 0 holds the resolved units, which are
		// returned. Element 1 holds the unresolved ones, which are appended to failureProperties.
		// A server failure is logged together with the accumulated info text.
		try {
			SRDU ret = wfbaseApi.getNodePropertyValList(flowId, saveSerial, request);
			info.append(ret.getInfoString());
			if (ret.isRetSuccess()) {
				Object[] objs = (Object[]) ret.getRetObject();
				assert objs.length == 2;
				failureProperties.addAll(((List<WfNodePropUnit>) objs[1]));
				return (List<WfNodePropUnit>) objs[0];
			}
			log.error("getNodePropertyValList error: %s", info.toString());
			return null;
		} catch (Exception ex) {
			info.append("wfbaseApi.getNodePropertyValList error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return null;
		}
	}

	/**
	 * Builds on getNodePropertyValList and always returns a map, which is empty when that call
	 * fails. Units are keyed by getMapKey. When two units share a key, HashMap.put keeps the later
	 * one, so [a(k), b(k)] yields {k: b}.
	 */
	public Map<String, WfNodePropUnit> getNodePropertyValMap(int flowId, int saveSerial, List<WfNodePropUnit> request,
			List<WfNodePropUnit> failureProperties, StringBuffer info) {
		List<WfNodePropUnit> list = getNodePropertyValList(flowId, saveSerial, request, failureProperties, info);
		Map<String, WfNodePropUnit> m = new HashMap<>();
		if (list != null) {
			for (WfNodePropUnit pu : list) {
				m.put(pu.getMapKey(), pu);
			}
		}
		return m;
	}

	/**
	 * ret takes the server's status. An exception sets retVal to -2 and the error text, and the
	 * method returns null.
	 */
	public List<WfNodeSummary> getFollowedNodes(int flowId, int saveSerial, int nodeId, String nodeNamePattern,
			String actIdPattern, Ret ret) {
		try {
			SRDU rdu = wfbaseApi.getFollowedNodes(flowId, saveSerial, nodeId, nodeNamePattern, actIdPattern);
			ret.copyFrom(rdu);
			if (!ret.isRetSuccess()) {
				return null;
			}
			return (List<WfNodeSummary>) rdu.getRetObject();
		} catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo("wfbaseApi.getFollowedNodes error, RemoteException:" + ex.toString());
			log.error(ret.toString(), ex);
			return null;
		}
	}

	/**
	 * Mirrors getFollowedNodes, but asks the server for the nodes before nodeId.
	 */
	public List<WfNodeSummary> getPreviousNodes(int flowId, int saveSerial, int nodeId, String nodeNamePattern,
			String actIdPattern, Ret ret) {
		try {
			SRDU rdu = wfbaseApi.getPreviousNodes(flowId, saveSerial, nodeId, nodeNamePattern, actIdPattern);
			ret.copyFrom(rdu);
			if (!ret.isRetSuccess()) {
				return null;
			}
			return (List<WfNodeSummary>) rdu.getRetObject();
		} catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo("wfbaseApi.getFollowedNodes error, RemoteException:" + ex.toString());
			log.error(ret.toString(), ex);
			return null;
		}
	}

	/**
	 * Returns the new id on success. Otherwise it returns the server's retVal, or -2 on an
	 * exception. Info is appended on every path.
	 */
	public int getNextFlowId(StringBuffer info) {
		try {
			SRDU ret = wfbaseApi.getNextFlowId();
			info.append(ret.getInfoString());
			if (ret.isRetSuccess()) {
				return ((Integer) ret.getRetObject()).intValue();
			}
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("wfbaseApi.getNextFlowId error, RemoteException:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * Serializes a TreeMap and then a list, and sends each byte array through testRMI with the
	 * first three arguments null. When debug logging is on, it logs timestamps labelled by the
	 * counter i and the byte sizes. Exceptions are only logged.
	 */
	public void testRMI() {
		try {
			List<String> list = new ArrayList<String>();
			TreeMap<String, String> map = new TreeMap<>();
			for (int i = 0; i < 2000; i++) {

			}
			int i = 0;
			if (SGlobal.debugLogEnable) {
				log.debug("time <%d> : %s", i++, Timetool.getSysTimestamp());
			}
			byte[] b = Serialtool.pushObject(map);
			if (SGlobal.debugLogEnable) {
				log.debug("### bytes:<%d>", b.length);
			}
			if (SGlobal.debugLogEnable) {
				log.debug("time <%d> : %s", i++, Timetool.getSysTimestamp());
			}
			wfbaseApi.testRMI(null, null, null, b);
			if (SGlobal.debugLogEnable) {
				log.debug("time <%d> : %s", i++, Timetool.getSysTimestamp());
			}
			b = Serialtool.pushObject(list);
			if (SGlobal.debugLogEnable) {
				log.debug("### bytes:<%d>", b.length);
			}
			if (SGlobal.debugLogEnable) {
				log.debug("time <%d> : %s", i++, Timetool.getSysTimestamp());
			}
			wfbaseApi.testRMI(null, null, null, b);
			if (SGlobal.debugLogEnable) {
				log.debug("time <%d> : %s", i++, Timetool.getSysTimestamp());
			}
		} catch (Exception ex) {
			log.error(ex.toString());
		}
	}

	@Override
	public I_WfRemote getWfRemote() {
		return wfbaseApi;
	}

	@Override
	public void disconnectServer() {
		wfbaseApi = null;
		log.info("WfBase connection is closed.");
	}

	@Override
	public Ret reconnectServer() {
		return connectServer(pubcfg.rmiConnectMaxTryTimes, pubcfg.rmiConnectTryInterval);
	}

	public Ret connectServer(int tryTimes, int tryInterval) {
		// Passes true for warningFlag, so failed attempts and the final failure are logged.
		return connectServer(tryTimes, tryInterval, true);
	}

	public Ret connectServer(int tryTimes, int tryInterval, boolean warningFlag) {
		// Clearing the stub and the ready flag first means a failed run leaves the client marked
		// not ready.
		wfbaseApi = null;
		setReady(false);
		for (int i = 0; i < tryTimes; i++) {
			try {
				// url is resolved only when empty, from the active "bca-base" host plus "/wfbase",
				// and kept for later attempts and calls.
				if (url == null || url.isEmpty()) {
					url = PubConfig.getConfig().getActiveServerHost("bca-base") + "/" + "wfbase";
				}
				if (SGlobal.debugLogEnable) {
					log.debug("Naming.lookup(%s)....", url);
				}
				wfbaseApi = (I_WfBaseAPI) Naming.lookup(url);
				assert wfbaseApi != null;
				// A found stub counts only once heartBeat also succeeds. If heartBeat throws, the
				// attempt fails, ready stays false, and the loop retries.
				wfbaseApi.heartBeat();
				log.info("WfBase connection ready:<%s>.", url);
				setReady(true);
				return Ret.getSuccessRet();
			} catch (Exception ex) {
				if (warningFlag) {
					String s = String.format("%s.connectServer try <%d> times failed: %s on run<%s.connectServer> : %s ",
							this.getClass().getName(), i, ex.getClass().getSimpleName(), this.getClass().getSimpleName(),
							ex.toString());
					log.error(s, ex);
				}
				// Sleeps only between attempts. With tryTimes 3 it sleeps after attempts 0 and 1
				// but not after 2. With tryTimes 0 the loop never runs and failure is returned at
				// once.
				if (i < tryTimes - 1) {
					Toolfunc.sleep(tryInterval);
				}
			}
		}
		String s = "wfbase connection failure. System cannot work.";
		if (warningFlag) {
			log.fatal(s);
		}
		return Ret.getFailureRet(s);
	}

	/**
	 * Returns the server's Ret. An exception gives a communication-failure Ret and is logged
	 * without its stack trace.
	 */
	public Ret compileSource(String source, String fileName, String sourceType) {
		try {
			return wfbaseApi.compileSource(source, fileName, sourceType);
		} catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet("wfbaseApi.compileSource error, RemoteException:" + ex.toString());
			log.error(ret.getInfoString());
			return ret;
		}
	}

	/**
	 * Copies the server's retVal and info into ret and returns its success flag. An exception sets
	 * -2 and returns false.
	 */
	public boolean renameFlow(int flowId, String newName, Ret ret) {
		try {
			SRDU rdu = wfbaseApi.renameFlow(flowId, newName);
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			return rdu.isRetSuccess();
		} catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo("wfbaseApi.renameFlow error, RemoteException:" + ex.toString());
			log.error(ret.getInfoString());
			return false;
		}
	}

	@Override
	public boolean loopbackConnect(I_WfRemote remote) {
		// Uses the given remote object directly, without a lookup. The cast throws if it is not an
		// I_WfBaseAPI. Ready is set only for a non-null remote, yet the method returns true either
		// way.
		wfbaseApi = (I_WfBaseAPI) remote;
		this.setReady(remote != null);
		return true;
	}

	public Ret saveWfActReg(WfActRegRt act) {
		try {
			// Returns the server's Ret. Failures become communication-failure Rets and are logged
			// without the stack trace.
			return wfbaseApi.saveWfActReg(act);
		} catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet("wfbaseApi.saveWfActReg error, RemoteException:" + ex.toString());
			log.error(ret.getInfoString());
			return ret;
		}
	}

	public Ret saveWfSubjectTemplateReg(WfSubjectTemplateReg subjectTemplateReg) {
		try {
			// Same forwarding contract as saveWfActReg, for subject template registrations.
			return wfbaseApi.saveWfSubjectTemplateReg(subjectTemplateReg);
		} catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet("wfbaseApi.saveWfSubjectTemplateReg error, RemoteException:" + ex.toString());
			log.error(ret.getInfoString());
			return ret;
		}
	}

	public Ret reloadSubjectDir() {
		try {
			// Forwards to the server. Unlike the save methods, the failure log here includes the
			// exception.
			return wfbaseApi.reloadSubjectDir();
		} catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet("wfbaseApi.reloadSubjectDir error, RemoteException:" + ex.toString());
			log.error(ret.getInfoString(), ex);
			return ret;
		}
	}

	public Ret deleteSubjectDir(String dir) {
		try {
			// Forwards the directory name unchanged. On failure it logs the call location and
			// message and returns a communication-failure Ret.
			return wfbaseApi.deleteSubjectDir(dir);
		} catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return ret;
		}
	}

	public Ret deleteSubject(WfSubjectTemplateReg subj) {
		try {
			// Forwards the subject registration to the server. On failure it returns a
			// communication-failure Ret.
			return wfbaseApi.deleteSubject(subj);
		} catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return ret;
		}
	}

	public Ret deleteAct(WfActRegRt act) {
		try {
			// Forwards the activity registration to the server. On failure it returns a
			// communication-failure Ret.
			return wfbaseApi.deleteAct(act);
		} catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return ret;
		}
	}

	/**
	 * 设置系统的关闭标识，用于系统的关闭消息广播。
	 */
	public void setSystemShutdownFlag() {
		// The method returns nothing, so a failure is only logged and the caller cannot detect it.
		try {
			wfbaseApi.setSystemShutdownFlag();
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}
	}

	/**
	 * 查询系统的关闭标识，用于系统的关闭消息广播。
	 */
	public boolean isSystemShutdownFlag() {
		try {
			// Returns false when no stub is set, the server reports failure, or the call throws.
			// Exceptions here are not logged.
			if (wfbaseApi == null) {
				return false;
			}
			SRDU rdu = wfbaseApi.isSystemShutdownFlag();
			if (!rdu.isRetSuccess()) {
				return false;
			}
			return ((Boolean) rdu.getRetObject()).booleanValue();
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * check bca auth
	 */
	public Ret checkBcaAuth(String userid, String password) {
		try {
			// userid and password are forwarded unchanged. The server's Ret decides the result,
			// and an exception gives a communication-failure Ret.
			return wfbaseApi.checkBcaAuth(userid, password);
		} catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return ret;
		}
	}

	public SRDU createBcaFlowByTemplate(String templateFlowName, String newFlowName, String newFlowLabel,
			boolean deleteAtExist, WfProperties args) {
		try {
			// Always returns an SRDU. On an exception the failure Ret is wrapped in a new SRDU so
			// that callers get the same type as on success.
			return wfbaseApi.createBcaFlowByTemplate(templateFlowName, newFlowName, newFlowLabel, deleteAtExist, args);
		} catch (Exception ex) {
			Ret ret = SRDU.getCommFailureRet(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return new SRDU(ret);
		}
	}

	public List<WfSubjectTemplateReg> getSubjectsTemplatesByHDomain(int domain, Ret r) {
		try {
			// r takes the server's status. An exception is recorded in r as a communication
			// failure but is not logged, and the method returns null.
			SRDU rdu = wfbaseApi.getSubjectsTemplatesByHDomain(domain);
			r.copyFrom(rdu);
			if (!r.isRetSuccess()) {
				return null;
			}
			return (List<WfSubjectTemplateReg>) rdu.getRetObject();
		} catch (Exception ex) {
			r.setCommFailure(ex.toString());
			return null;
		}
	}

}
