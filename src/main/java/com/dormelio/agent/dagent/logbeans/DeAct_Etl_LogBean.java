/*
 * Log record for one DeAct run that can execute several ETL procedures, bound to XML as a root
 * element; each procedure's EtlProc goes into the list, and summary() reports only the counters
 * kept beside it.
 */
package com.dormelio.agent.dagent.logbeans;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.pub.util.NInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 此为 一个DeAct 多次 etl的 blog
 */
@XmlRootElement
public class DeAct_Etl_LogBean implements I_BlogBean {

    public NInfo ninfo;

    // 此段代码登记运行过的 所有procedure
    public final List<EtlProc> etlProcedures = new ArrayList<>();

    public int totalProcedures = 0;
    public int successProcedures = 0;
    public long totalSuccessEtlRows = 0;
    public long totalFailureEtlRows = 0;

    public int retVal = -1;  // -1为默认缺省 值
    public String info = ""; // 运行词条

    public DeAct_Etl_LogBean() {
    }

    @Override
    public String summary() {
        // The etlProcedures label prints the totalProcedures counter, not etlProcedures.size(), so
        // the two match only if the caller updates both.
        return String.format("etlProcedures=%d, successProcedures=%d, totalSuccessEtlRows=%d, totalFailureEtlRows=%d",
                totalProcedures, successProcedures, totalSuccessEtlRows, totalFailureEtlRows);
    }
}
