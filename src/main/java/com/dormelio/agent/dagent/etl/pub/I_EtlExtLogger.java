/*
 * Contract for an external ETL logger: init takes a name and parameters and returns false on any
 * error, and close receives the ETL log bean. Between them it logs messages, exceptions and failed
 * file rows, and marks where sub-plans start and end. The overloads that also take an etlRunID
 * pass a run number with each message, and a flow-variable accessor can be attached.
 */
package com.dormelio.agent.dagent.etl.pub;

import com.dormelio.agent.dagent.logbeans.DeAct_Etl_LogBean;
import com.dormelio.agent.dagent.logbeans.EtlProc;
import com.dormelio.db.impl.file.FileRowBean;
import com.dormelio.pub.util.NInfo;

public interface I_EtlExtLogger {

    /**
     *
     * @param name
     * @param params
     * @return false 任何错误导致关闭
     */
    boolean init(String name, NInfo params);

    /**
     * 记录文件行出错信息，出错的文件行由FileRowBean给出。
     */
    void logFileRowError(EtlProc proc, FileRowBean frb, Exception ex);

    void logInfo(String msg);

    void logError(String msg);

    void logError(Exception ex);
    
    void close(DeAct_Etl_LogBean log_bean);

    void subPlanStart(int planid, String varType, String vartag, String tableAlias, String remark);

    void subPlanStart2(EtlProc plan);

    void subPlanEnd(int planid, EtlProc plan);

    void logInfo(int etlRunID, String msg);

    void logError(int etlRunID, String msg);

    void logError(int etlRunID, Exception ex);
    
    void  setFlowVarHacker(I_FlowVarHacker  fhacker);
}
