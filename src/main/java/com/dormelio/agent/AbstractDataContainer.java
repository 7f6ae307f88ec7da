/*
 * Keeps, per process instance id, a lazily created DataContainerByInst that holds that instance's
 * JDBC and table-data subjects, plus one data-engine subject shared by every instance.
 * prepareSubject is the entry the workspace base class calls. It picks the subject kind from the
 * NInfo template id and fetches or creates the matching subject through getJdbcSubj or
 * getTableData, and both of those go through getDataContainerByInst. connectMetaService checks the
 * metadata service and loads the active connection list that initHibDataConnections then walks.
 * Starting and stopping the service is left to subclasses.
 */
package com.dormelio.agent;

import com.dormelio.agent.dagent.DataContainerByInst;
import com.dormelio.agent.dagent.etl.DataEngineSubj;
import com.dormelio.agent.dagent.jdbc.JdbcSubj;
import com.dormelio.agent.dagent.td.TableDataSubj;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.DClientApi;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.templ.pub.AbstractApp;

import java.util.HashMap;
import java.util.Queue;

/**
 * 按实例管理运行时数据主题的agent workspace基类。
 */
public abstract class AbstractDataContainer extends AbstractAgentWorkspace {

    //region 全局的插件实例执行器

    /**
     * 插件实例的class pool
     */
    public static ClassPool dataClassPool = AbstractApp.getClassPool_s();

    //endregion

    public DClientApi dclientApi;
    /**
     * 元数据容器，一般也只要这个设施了。全局唯一的。
     */
    protected LocalMetaDataContainer localMetaDataContainer = LocalMetaDataContainer.getLocalMetaDataContainer();

    /**
     * 运行时的各实例数据池，每个Id对应一套map包
     */
    public HashMap<Integer, DataContainerByInst> dataPool = new HashMap<>();

    /**
     * One object shared by all process instances; prepareSubject returns it for template id "de"
     * without touching dataPool.
     */
    public DataEngineSubj dataEngineSubj = new DataEngineSubj(2, "de");

    public AbstractDataContainer(AbstractAgent app,
                                 BweClientApi bweClientApi,
                                 Queue<NInfo> notifyMsgPool,
                                 boolean isAppBWE,
                                 boolean autoCommitAtEveryActivityRun,
                                 int sleepLen) {
        super(app, bweClientApi, notifyMsgPool, isAppBWE, autoCommitAtEveryActivityRun, sleepLen);
    }

    public LocalMetaDataContainer getLocalMetaDataContainer() {
        return localMetaDataContainer;
    }

    /**
     * Starts at 0, so the first getDataContainerByInst call always logs the pool size.
     */
    long nextLogSizeTime = 0;

    /**
     * Creates the per-instance container on first request and keeps it in dataPool until
     * removeInstanceDatas drops it, so the result is never null.
     */
    public DataContainerByInst getDataContainerByInst(int instID) {
        DataContainerByInst dc = dataPool.get(instID);
        if (dc == null) {
            dc = new DataContainerByInst(instID);
            dataPool.put(instID, dc);

        }

        // 每30秒最多记录一次数据池大小
        if (Timetool.nowTime > nextLogSizeTime) {
            log.info("dataPool.size=%d", dataPool.size());
            // Pushes the next log 30000 nowTime units ahead; with nowTime at 100000, the size is
            // logged again only once nowTime exceeds 130000.
            nextLogSizeTime = Timetool.nowTime + 1000 * 30;
        }
        return dc;
    }

    /**
     * 从dataPool中移除某个JdbcSubj,
     *
     * @return 被移除的JdbcSubj
     */
    public JdbcSubj removeJdbcSubj(int instID, int subjectId) {
        DataContainerByInst dc = dataPool.get(instID);
        // Returns null both when the instance has no container and when it never had a JDBC
        // subject map; the container itself stays in dataPool even if its map becomes empty.
        if (dc == null || dc.jdbcSubjects == null) return null;
        return dc.jdbcSubjects.remove(subjectId);
    }

    private void addJdbcSubj(int instID, JdbcSubj jdbcSubj) {
        DataContainerByInst dc = getDataContainerByInst(instID);
        assert dc != null;
        if (dc.jdbcSubjects == null) {
            dc.jdbcSubjects = new HashMap<>();
        }
        dc.jdbcSubjects.put(jdbcSubj.getSubjectId(), jdbcSubj);
    }


    /**
     * Looks the subject up by ninfo.subjectId. With createOnAbsent it builds a new JdbcSubj from
     * the instance id and template id and stores it under that subject id. Even when
     * createOnAbsent is false, the instance container is still created as a side effect of the
     * lookup.
     */
    public JdbcSubj getJdbcSubj(NInfo ninfo, boolean createOnAbsent) {
        DataContainerByInst dc = getDataContainerByInst(ninfo.instanceId);
        JdbcSubj jota = dc.jdbcSubjects == null ? null : dc.jdbcSubjects.get(ninfo.subjectId);
        if (jota == null && createOnAbsent) {
            jota = new JdbcSubj(ninfo.instanceId, ninfo.subjectTemplateId);
            // The map is allocated only when a subject is actually added, so a plain lookup leaves
            // jdbcSubjects null.
            if (dc.jdbcSubjects == null) {
                dc.jdbcSubjects = new HashMap<>();
            }
            dc.jdbcSubjects.put(ninfo.subjectId, jota);
        }
        return jota;
    }

    /**
     * Unlike getJdbcSubj, this returns null early without allocating the table map when the map is
     * absent and createOnAbsent is false.
     */
    private AbstractAgentRuntimeSubject getTableData(NInfo ninfo, boolean createOnAbsent) {
        DataContainerByInst dc = getDataContainerByInst(ninfo.instanceId);
        assert dc != null;
        if (dc.tableDatas == null) {
            if (!createOnAbsent) return null;
            dc.tableDatas = new HashMap<>();
        }
        TableDataSubj tdsubj = dc.tableDatas.get(ninfo.subjectId);
        if (tdsubj == null && createOnAbsent) {
            tdsubj = new TableDataSubj(ninfo.subjectId, ninfo.subjectName, "tableData");
            // The new subject is stored under its own getSubjectId(), which was built from
            // ninfo.subjectId, so the next lookup with the same NInfo finds it.
            dc.tableDatas.put(tdsubj.getSubjectId(), tdsubj);
        }
        return tdsubj;
    }


    /**
     * 全部释放
     */
    public void removeInstanceDatas(int instID) {
        // Removing the container from dataPool discards every subject held for that instance; an
        // unknown id returns without effect.
        DataContainerByInst dc = dataPool.remove(Integer.valueOf(instID));
        if (dc == null) return;
        if (dc.tableDatas != null) {
            dc.tableDatas.remove(instID);
        }

    }


    protected boolean initHibDataConnections() {
        int errors = 0;
        StringBuffer errInfo = new StringBuffer();
        // Each active connection is resolved in turn. Failures are counted and their messages
        // accumulate in errInfo, but the loop does not stop.
        for (HibDataConnect hdc : localMetaDataContainer.activeHDCs.values()) {
            if (!localMetaDataContainer.getHibDataConnectArgValues(hdc, true, errInfo).isRetSuccess()) {
                errors++;
            }
        }

        if (errors == 0) {
            log.info("initHibDataConnections ok.");
        } else {
            log.warn("initHibDataConnections errors:%d.\n%s", errors, errInfo.toString());
        }
        // Returns true even when errors is nonzero. It also returns true when activeHDCs is empty,
        // logging ok without having checked anything.
        return true;
    }
    /**
     *连接MetaDataService
     */
    protected boolean connectMetaService(){
        StringBuffer errInfo = new StringBuffer();
        // Readiness is checked first; if that fails, the connection list is never requested.
        boolean success = localMetaDataContainer.checkReady(errInfo);
        if(!success){
            log.error("连接元数据服务器失败.\n请检查引擎是否启动,并检查JNDI配置.");
            return false;
        }
        // Loads the active data connections into activeHDCs, which initHibDataConnections later
        // iterates.
        boolean b = localMetaDataContainer.getActiveHDCs(true, errInfo);
        if(b)	{
            log.info("连接元数据服务器成功。共<%d>个连接."
                    ,localMetaDataContainer.activeHDCs.size()	);
            errInfo.setLength(0);
            return true;
        }else{
            log.error("获取数据连接清单发生错误:"+errInfo);
            return false;
        }
    }



    public boolean checkDClientApiReady() {
        assert dclientApi != null;
        // Attempts a reconnect only when the client reports it is not ready; the outcome of that
        // attempt is not inspected here.
        if (!dclientApi.isReady()) {
            dclientApi.connectServer();
        }

        return false;
    }

    @Override
    protected AbstractAgentRuntimeSubject prepareSubject(NInfo ninfo) {
        // Clears the shared errInfo before each dispatch so messages from a previous subject do
        // not mix in.
        errInfo.setLength(0);
        // Template ids "de", "jdbc" and "tableData" map to a subject; "simpleData" and any other
        // id, including null, fall through to null.
        if ("de".equals(ninfo.subjectTemplateId)) {
            return dataEngineSubj;
        } else if ("jdbc".equals(ninfo.subjectTemplateId)) {
            return getJdbcSubj(ninfo, true);
        } else if ("tableData".equals(ninfo.subjectTemplateId)) {
            return getTableData(ninfo, true);
        } else if ("simpleData".equals(ninfo.subjectTemplateId)) {
        }
        return null;
    }


    public abstract boolean startService();

    public abstract boolean stopService();

}
