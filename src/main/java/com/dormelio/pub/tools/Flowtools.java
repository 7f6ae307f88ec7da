package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.templates.AbstractRuntimeFlow;
import com.dormelio.pub.util.FlowtoolExecuter;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Flow开发可以使用的非常多的工具方法集合
 * <p>所有的不允许在Flow开发中使用的或者机器内部使用的方法属于 com.dormelio.pub.util.FlowtoolExecuter</p>
 * <p>这个工具类的方法实际调用委托给 FlowtoolExecuter 实现，出现异常时打印日志</p>
 */
public class Flowtools {
	static final Log log = LogFactory.getLog();
	private static FlowtoolExecuter inst = FlowtoolExecuter.getInst();
	
	/**
	 * <p>从sourcInstId对应的流程上，找 sourceNodeName对应的节点，获取节点状态参数fieldNames对应的值
	 * ，然后对目标流程 destInstId 对应的流程 destNodeName 对应的节点，更新状态参数 fieldNames对应的值
	 * </p>
	 * 该工具类，主要用于BCA支线流程 BranchFlow 向主流程的调用
	 * @param sourcInstId
	 * @param sourceNodeName
	 * @param destInstId
	 * @param destNodeName
	 * @param fieldNames 字段名字组
	 */
	public static Ret copyNodePropertiesByField(int sourcInstId, String sourceNodeName, int destInstId, String destNodeName
			, String... fieldNames) {
		try {
			// Mode 1 is passed for the listed-fields and copy-all forms, and 2 for the exclude
			// form. With no field names, varargs passes an empty array here, not the null used by
			// the four-argument copyNodeProperties.
			return inst.copyNodeProperties_byFieldName_p(sourcInstId, sourceNodeName, destInstId, destNodeName, fieldNames, 1);
		} catch (Exception ex) {
			// Exceptions never reach flow code. They are logged with the caller's location and
			// turned into a failure Ret, or into null or 0 in the getters below.
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return Ret.getFailureRet(ex.toString());
		}
	}
	
    /**
     * 从sourcInstId对应的流程上，找 sourceNodeName对应的节点，
     * 获取属性名称列表 excludeFields 之外的节点状态参数的值
     * , 然后对目标流程 destInstId对应的流程， destNodeName对应的节点，
     * 更新属性名称列表 excludeFields 之外的该节点状态参数的值
     * 该工具类，主要用于BCA支线流程 BranchFlow 向主流程的调用
     * @param sourcInstId 源派生流程id
     * @param sourceNodeName 源变量派生节点名
     * @param destInstId 目标流程id
     * @param destNodeName 目标流程变量派生节点名
     * @param excludeFields 不拷贝的属性名
     * @return
     */
	public static Ret copyNodePropertiesExclude(int sourcInstId, String sourceNodeName, int destInstId, String destNodeName
			,String... excludeFields) {
		try {
			return inst.copyNodeProperties_byFieldName_p(sourcInstId, sourceNodeName, destInstId, destNodeName, excludeFields, 2);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return Ret.getFailureRet(ex.toString());
		}
	}
	
    /**
     * 复制 sourcInstId 对应的流程的 sourceNodeName 派生变量至 destInstId 对应的流程的 destNodeName
     * 派生变量，全部状态变量都复制
     * 从sourcInstId对应的流程上，找 sourceNodeName对应的节点，
     * 获取所有的节点状态参数，
     * 然后对目标流程 destInstId对应的流程，destNodeName对应的节点，
     * 更新所有的该节点状态参数的值
     * 该工具类，主要用于BCA支线流程 BranchFlow 向主流程的调用
     * @param sourcInstId 源派生流程id
     * @param sourceNodeName 源变量派生节点名
     * @param destInstId 目标流程id
     * @param destNodeName 目标流程变量派生节点名
     * @return
     */
	public static Ret copyNodeProperties(int sourcInstId, String sourceNodeName, int destInstId, String destNodeName) {
		try {
			// A null list with mode 1 is the copy-all case described above.
			return inst.copyNodeProperties_byFieldName_p(sourcInstId, sourceNodeName, destInstId, destNodeName, null,1);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return Ret.getFailureRet(ex.toString());
		}
	}
	
    /**
     * 复制sourcInstId 对应的流程的 sourceNodeName 派生变量至 destInstId对应的流程的 destNodeName
     * 派生变量，指定状态变量名列表
     * @param sourcInstId 源派生流程id
     * @param sourceNodeName 源变量派生节点名
     * @param destInstId 目标流程id
     * @param destNodeName 目标流程变量派生节点名
     * @param properties 复制属性名列表
     * @return
     */
	public static Ret copyNodeProperties(int sourcInstId, String sourceNodeName, int destInstId, String destNodeName ,String[] properties) {
		try {
			return inst.copyNodeProperties_byFieldName_p(sourcInstId, sourceNodeName, destInstId, destNodeName, properties,1);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return Ret.getFailureRet(ex.toString());
		}
	}
	
    /**
     * 复制主题subject节点的属性
     * 从sourcInstId对应的流程上，找 sourceSubjectName对应的主题subject节点，
     * 获取所有的节点状态参数，
     * 然后对目标流程 destInstId对应的流程，destSubjectName对应的subject节点，
     * 更新所有的该主题状态参数的值
     * 
     * @param sourcInstId
     * @param sourceSubjectName
     * @param destInstId
     * @param destSubjectName
     * @return
     */
	public static Ret copySubjectProperties(int sourcInstId, String sourceSubjectName, int destInstId, String destSubjectName) {
		try {
			return inst.copySubjectProperties(sourcInstId, sourceSubjectName, destInstId, destSubjectName, null);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return Ret.getFailureRet(ex.toString());
		}
	}
	
    /**
     * 复制主题subject节点的指定属性
     * @param sourcInstId
     * @param sourceSubjectName
     * @param destInstId
     * @param destSubjectName
     * @param properties
     * @return
     */
	public static Ret copySubjectProperties(int sourcInstId, String sourceSubjectName, int destInstId, String destSubjectName, String[] properties) {
		try {
			return inst.copySubjectProperties(sourcInstId, sourceSubjectName, destInstId, destSubjectName, properties);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return Ret.getFailureRet(ex.toString());
		}
	}
	
	/**
	 * 返回全局变量的属性值，
	 * <b>请注意：允许返回null,调用该方法用户需要处理返回null的情况</b>
	 * @param instId
	 * @param globalPropName
	 * @return
	 */
	public static Object getGlobalPropertyVal(int instId, String globalPropName) {
		try {
			return inst.getGlobalPropertyVal(instId, globalPropName);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			// A null here can mean a failure or a property whose value is null; getLastErrMsg()
			// may tell them apart.
			return null;
		}
	}
	
	/**
	 * 动态属性，获取 任意类型的属性值
	 * <b>请注意：允许返回null,调用该方法用户需要处理返回null的情况</b>
	 * @param instId
	 * @param nodeName
	 * @param propName
	 * @return
	 */
	public static Object getNodePropertyVal(int instId, String nodeName, String propName) {
		try {
			return inst.getNodePropertyVal(instId, nodeName, propName);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return null;
		}
	}
	
	/**
	 * 动态属性，设置 任意类型的属性值
	 * @param instId
	 * @param nodeName
	 * @param propName
	 * @param propVal
	 * @return
	 */
	public static Ret setNodePropertyVal(int instId, String nodeName, String propName, Object propVal){
		try {
			return inst.setNodePropertyVal(instId, nodeName, propName, propVal);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return Ret.getFailureRet(ex.toString());
		}
		
	}

	
	
	/**
	 * 通过RunTime流程的ID，获取其对应的RunTime流程对象
	 * @param instId
	 * @return
	 */
	public static AbstractRuntimeFlow getRuntimeFlow(int instId) {
		try {
			return inst.getRuntimeFlow(instId);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return null;
		}
	}
	
	
	/**
	 * 设置流程的全局变量的属性值
	 * @param instId 目标流程实例ID
	 * @param globalPropName 全局变量名称
	 * @param propVal 属性值
	 * @return
	 */
	public static Ret setGlobalPropertyVal(int instId, String globalPropName, Object propVal) {
		try {
			return inst.setGlobalPropertyVal(instId, globalPropName, propVal);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return Ret.getFailureRet(ex.toString());
		}
	}
	
	/**
	 * 修复序号对应的指针
	 * @param businessLabel
	 * @param serial 指针下移到该序号
	 * @return 出错时返回0
	 */
	public static long fixSerialPointer(String businessLabel, long serial) {
		try {
			// 0 means failure, so a real serial of 0 can't be told from an error.
			return inst.fixSerialPointer(businessLabel, serial);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return 0;
		}
	}
	
	/**
	 * 获取下一个序号
	 * @param businessLabel 业务标示
	 * @return 下一个可能使用的序号，出错时返回0
	 */
	public static long getNextSerial(String businessLabel) {
		try {
			return inst.getNextSerial(businessLabel);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return 0;
		}
	}
	
	/**
	 * 获取全局整型的值
	 * @param key
	 * @return 获取到对应key名称为key的共享整型
	 */
	public static AtomicInteger getGlobalInteger(String key) {
		try {
			// Null on failure, so callers must check it before using the counter.
			return inst.getGlobalInteger(key);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return null;
		}
	}
	
	/**
	 * 获取全局长整型的值
	 * @param key
	 * @return 获取到的对应key名称为key的共享长整形
	 */
	public static AtomicLong getGlobalLong(String key) {
		try {
			return inst.getGlobalLong(key);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return null;
		}
	}
	
	/**
	 * 获取全局布尔值
	 * @param key
	 * @return 获取到的对应key名称为key的共享的布尔值
	 */
	public static AtomicBoolean getGlobalBoolean(String key) {
		try {
			return inst.getGlobalBoolean(key);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return null;
		}
	}
	
	/**
	 * 获取全局动态字符串对象
	 * @param key
	 * @return 获取到的对应key名称为key的字符串对象
	 */
	public static StringBuffer getGlobalStringBuffer(String key) {
		try {
			return inst.getGlobalStringBuffer(key);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			return null;
		}
	}
	
	/**
	 * 读取全局字符串值
	 * @param key
	 * @return
	 */
	public static String getGlobalStringB(String key) {
		StringBuffer sb = getGlobalStringBuffer(key);
		// A missing or failed buffer reads as "".
		return sb==null?"":sb.toString();
	}
	
	/**
	 * 重置全局字符串值
	 * @param key 字符串变量名称
	 * @param val 字符串值
	 */
	public static void setGlobalStringB(String key, String val) {
		try {
			StringBuffer sb = getGlobalStringBuffer(key);
			// The assert runs only with -ea. Otherwise a null sb throws at setLength, the
			// exception is caught below, and the value is left unset.
			assert sb != null;
			// The shared buffer is cleared and refilled in place, so every holder of it sees the
			// new text.
			sb.setLength(0);
			sb.append(val);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
		}
	}
	
	/**
	 * 获取某个流程实例的某个节点的对象
	 * @param instID 流程实例的id
	 * @param nodeName 节点名称
	 * @return
	 */
	public static AbstractRuntimeFlow.AbstractNode getNode(int instID, String nodeName) {
		// Unlike the wrappers above, this and the delegating methods below have no catch, so
		// executor exceptions reach the caller.
		return inst.getNode(instID, nodeName);
	}

	/**
	 * 获取某个流程实例的某个主题节点的对象
	 * @param instID
	 * @param subjName 主题节点的name
	 * @return
	 */
	public static AbstractRuntimeFlow.AbstractSubject getSubject(int instID, String subjName) {
		return inst.getSubject(instID, subjName);
	}
	
	/**
	 * 获取某个流程实例的连接对象
	 * @param instID
	 * @param connectionName
	 * @return
	 */
	public static AbstractRuntimeFlow.AbstractConnection getConnection(int instID, String connectionName) {
		return inst.getConnection(instID, connectionName);
	}
	
	/**
	 * 返回最后一次调用的错误信息
	 * @return
	 */
	public static String getLastErrMsg() {
		return inst.getLastErrMsg();
	}
	
	/***************************************************************************************************************************************************************************************
	 *     BCA流支持给项目提供流程的配置变量
	 *     使用的时候通过下面提供的函数：
	 *     String Flowtools.getFlowConfigVar(String varName) /int Flowtools.getFlowConfigVarAsInt(String varName)
	 *     来获取这些配置参数
	 *     需要默认值时，使用方法 getFlowConfigVar(String varName, String defaultValue)
	 *     或者使用方法 getFlowConfigVarAsInt(String varName, int defaultValue)
	 *     
	 *     使用 reloadFlowConfigs() 导致程序重新读取了配置文件
	 ***************************************************************************************************************************************************************************************/
	private static Properties bcaFlowVars = new Properties();
	/**
	 * 重置配置参数，若不存在配置文件，则建立空白配置文件
	 * @return Properties
	 */
	public synchronized static Properties reloadFlowConfigs(){
		// This relative path resolves against the process working directory.
		String fn = "config" + File.separator + "bca-flow-vars.cfg";
		Properties p = Filetool.loadPropertiesFromFile(fn);
		// When nothing is loaded, an empty set is used and saved with this header, so later
		// reloads find the file.
		if (p == null) {
			p = new Properties();
			Filetool.savePropertiesToFile(p, fn,
					" To store static var values for BCA flows.\n " +
					"Flows can use \"String Flowtools.getFlowConfigVar(String varName)\" / \"int Flowtools.getFlowConfigVarAsInt(String varName)\" " +
					"to get the values for config items.\n " +
					"By this file, you can place the project sensitive vars here. " +
					"For the benefit, you can get better flow accordance.");
		}
		// The whole set is swapped in rather than cleared and refilled, so the old values stay in
		// effect up to this assignment.
		bcaFlowVars = p;
		StringBuffer sb = new StringBuffer("reloadFlowConfigs:");
		// Each entry logs as <key>=<value>; for example, "reloadFlowConfigs:<a>=<1>;<b>=<x>".
		for (Map.Entry<Object, Object> e : p.entrySet()) {
			sb.append('<').append(e.getKey()).append(">=<").append(e.getValue()).append(">;");
		}
		Stringtool.reduceLength(sb, 1);
		log.debug(sb);
		return p;
	}
	
	/**
	 * 获取String型的配置参数
	 * @param varName 配置参数名
	 * @return 当参数未命名或者不存在的时候，返回空串
	 */
	public static String getFlowConfigVar(String varName){
		// bcaFlowVars starts empty, so until reloadFlowConfigs() runs every lookup returns the
		// default.
		return bcaFlowVars.getProperty(varName, "");
	}
	
	/**
	 * 获取INT型的配置参数
	 * @param varName 配置参数名
	 * @return 当参数未命名或者不存在的时候，返回0
	 */
	public static int getFlowConfigVarAsInt(String varName){
		// A missing key passes "" to Numtool.parseInt with 0 as the fallback.
		return Numtool.parseInt(bcaFlowVars.getProperty(varName, ""),0);
	}
	
	/**
	 * 获取String型的配置参数，该接口的配置参数可以指定返回值
	 * @param varName 配置参数名
	 * @param defaultValue 默认（推荐）值
	 * @return 当参数未命名或者不存在的时候，返回 defaultValue
	 */
	public static String getFlowConfigVar(String varName, String defaultValue){
		return bcaFlowVars.getProperty(varName, defaultValue);
	}
	
	/**
	 * 获取INT型的配置参数，该接口的配置参数可以指定返回值
	 * @param varName 配置参数名
	 * @param defaultValue 默认（推荐）值
	 * @return 当参数未命名或者不存在的时候，返回 defaultValue
	 */
	public static int getFlowConfigVarAsInt(String varName, int defaultValue){
		// This passes null for a missing key, unlike the one-argument form, which passes "".
		return Numtool.parseInt(bcaFlowVars.getProperty(varName, null), defaultValue);
	}
	
	/***************************************************************************************************************************************************************************************
	 *     BCA流支持给项目提供流程的配置变量 --- end...
	 ***************************************************************************************************************************************************************************************/
	
	/**
	 * 检查某个代理状态是否在线
	 * @param agentID
	 * @return
	 */
	public static boolean isAgentReady(String agentID) {
		return inst.isAgentReady(agentID);
	}
	
	/**
	 * 对流程实例的属性做快照
	 * @param instID
	 * @param propertyNames 属性名
	 * @param locationInfo 定位信息
	 * @param me_sn_dn
	 * @return
	 */
	public static int snapshotProperties(int instID, String propertyNames, String locationInfo, String me_sn_dn) {
		return inst.snapshotProperties(instID, propertyNames, locationInfo, me_sn_dn);
	}
	
	/**
	 * 向父节点追加文本
	 * @param instID 流程id
	 * @param text 文本
	 * @param args 参数
	 * @return
	 */
	public static boolean appendParentNodeText(int instID, String text, Object... args) {
		return inst.appendParentNodeText(instID, text, args);
	}
	
	/**
	 * 设置父节点的结果key
	 * @param instID 流程实例id
	 * @param resultKey 结果key
	 * @param args 参数
	 * @return
	 */
	public static boolean setParentNodeResultKey(int instID, String resultKey, Object... args) {
		return inst.setParentNodeResultKey(instID, resultKey, args);
	}
	
	/**
	 * 请求终止兄弟流程实例
	 * @param instID 流程实例id
	 * @param args 参数
	 * @return
	 */
	public static boolean reqKillBrotherInst(int instID, Object... args) {
		return inst.reqKillBrotherInst(instID, args);
	}

}
