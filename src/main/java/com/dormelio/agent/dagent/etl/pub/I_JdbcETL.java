/*
 * Contract for a runnable ETL job: loadFactory receives the named session managers and the
 * file-table factory, plus a buffer. execute runs the job against a log bean and returns -1 on
 * failure. A flow-variable accessor, init and close are also part of the contract.
 */
package com.dormelio.agent.dagent.etl.pub;

import com.dormelio.agent.dagent.logbeans.DeAct_Etl_LogBean;
import com.dormelio.db.impl.file.I_FileTableFactory;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Map;

public interface I_JdbcETL {

    /**
     * Interface fields are implicitly static final, so every implementation shares this one
     * logger.
     */
    public final Log log = LogFactory.getLog();

    /**
     *
     * @param exceptionLog null:使用默认log; 如你提供，所有的log都向此输出
     * @return -1,失败;；成功（正式接口）
     */
    public int execute(DeAct_Etl_LogBean exceptionLog);

    public boolean loadFactory(Map<String, WfSessionManager> allConnections, I_FileTableFactory filetableFactory, StringBuffer rec);

    public String[] getExpectAlias();
    
    public void  setFlowVarHacker(I_FlowVarHacker  fhacker);
    
    public void init();
    
    public void close();
}
