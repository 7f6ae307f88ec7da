/*
 * Caches agent registrations, agent process types and configuration items in memory for use during
 * flow execution. Changes to agents and process types go first to a remote store through subclass
 * hooks, and the cache is changed only when the remote call reports success. getAgentID searches
 * the cached agents, treating the loopback address as this host's IP on both sides of the
 * comparison.
 */
package com.dormelio.kernel;

import com.dormelio.api.pub.Ret;
import com.dormelio.deploy.po.CfgBasicSetting;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程执行时缓存系统部署信息：Agent注册、Agent处理类型注册及用户配置项。
 */

public abstract class DeployContainer {

    public static Log log = LogFactory.getLog();


    /**
     * 已注册的Agent，key为Agent名称
     */
    public Map<String, WfAgentReg> agents = new LinkedHashMap<String, WfAgentReg>();



    /**
     * 已注册的Agent处理类型，key为处理类型名称
     */
    public Map<String, WfAgentProcessReg> agentProcesses = new LinkedHashMap<String, WfAgentProcessReg>();


    /**
     * 系统中各种用户配置项，on fly use<br>
     * key为CfgBasicSetting的PK
     */
    public Map<String, CfgBasicSetting> centerConfigs = new HashMap<String, CfgBasicSetting>();


    /**
     * 根据分类/键获取配置项
     * @param funcGrp - 类型/分组/特定用户/场景 等
     * @param paraKey - Key，类型/场景内唯一
     * @return
     */
    public CfgBasicSetting getCfgBasicSetting(String funcGrp, String paraKey) {
        // The lookup key is built by CfgBasicSetting.getMapKey, so it must match the key under
        // which entries were put into centerConfigs; returns null if there is no entry.
        String wholeKey = CfgBasicSetting.getMapKey(funcGrp, paraKey);

        return centerConfigs.get(wholeKey);
    }



    /**
     * 
     * 更新远端以及对应缓存对象
     * @param act
     * @param p
     * @return 操作结果信息
     */
    public Ret updateAgentProcess(PoUpdateAction act, WfAgentProcessReg p) {

        // The remote update runs first. On failure the cache is left as it was, and the Ret is
        // returned either way.
        Ret ret = updateAgentProcess_toRemote(act, p);

        if (ret.isRetSuccess()) {
            switch (act) {
                case Save:
                case Update:
                    // Save and Update both put the entry, replacing any cached entry under the
                    // same process name.
                    agentProcesses.put(p.getAgentProcess(), p);
                    break;
                case Delete:
                    agentProcesses.remove(p.getAgentProcess());
                    break;
                // Any other action leaves the cache unchanged.
                default:
            }
        }


        return ret;
    }



    /**
     * 更新远端以及对应缓存对象
     * @param act
     * @param p
     * @return 操作结果信息
     */
    public Ret updateAgent(PoUpdateAction act, WfAgentReg p) {

        Ret ret = updateAgent_toRemote(act, p);

        if (ret.isRetSuccess()) {
            switch (act) {
                case Save:
                case Update:
                    agents.put(p.getAgentName(), p);
                    break;
                case Delete:
                    agents.remove(p.getAgentName());
                    break;
                default:
            }
        }


        return ret;
    }




    protected abstract Ret updateAgentProcess_toRemote(PoUpdateAction act, WfAgentProcessReg p);


    protected abstract Ret updateAgent_toRemote(PoUpdateAction act, WfAgentReg p);



    /**
     * 查找在指定IP上注册、能处理某类型任务的Agent，有多台时返回第一个匹配项
     * @param hostIp agent注册的IP。允许"127.0.0.1"代表使用本机地址注册的。
     * @param processName
     * @return 匹配的Agent ID，未找到时为空串
     */
    public String getAgentID(String hostIp, String processName) {

        if ("127.0.0.1".equals(hostIp)) {
            hostIp = Nettool.getMyHostIp();
        }

        // 遍历寻找能处理该任务类型的注册Agent
        List<WfAgentReg> list = new ArrayList<WfAgentReg>(agents.values());
        // Scans a copy of the agents in insertion order and returns on the first match, so if
        // several agents qualify, the earliest registered one wins.
        for (WfAgentReg a : list) {
            // A null processName or hostIp throws NullPointerException here.
            if (processName.equals(a.getAgentProcess()) && hostIp.equals(translateRealIp(a.getIpAddr()))) {
                return a.getAgentId();
            }
        }

        // Not finding a match yields "", not null.
        return "";
    }


    /**
     * 将可能记载为"127.0.0.1"的注册地址翻译为本机真实IP地址
     * @return
     */
    private String translateRealIp(String ipAddr) {
        return "127.0.0.1".equals(ipAddr) ? Nettool.getMyHostIp() : ipAddr;
    }

}
