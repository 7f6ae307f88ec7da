/*
 * Runs a configured SQL query against a data source chosen by alias and appends each result row,
 * as a WfProperties set, to the queue returned by getMyQueueA(). runActivity registers the log
 * parser once per class, then execQuery resolves the alias to a pooled JDBC connection, numbers
 * the runtime input and output bindings, binds inputs through reflective setter calls and reads
 * each row through reflective getter calls. The outcome "success" or "failure" goes to runRet, the
 * row count to the "resultRows" variable, and the bound values to blogNodeBindIs and
 * blogNodeBindOs for the activity log. The result set, statement and connection are closed in a
 * finally block once a connection was obtained.
 */
package com.dormelio.agent.dagent.squeue.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.agent.dagent.squeue.logbeans.SQueueAct_Query_LogBean;
import com.dormelio.agent.dagent.td.logviews.TdAct_Query_LogViewForm;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeBindO;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.BcaDAO_c3p0;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.tools.log.Log;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

/**
 * subject搜集队列查询数据的act 
 */
public class SQueueAct_Query_Impl extends AbstractBQueueAct {
    /** 配置 */
    public static final DAgentConfig cfg = DAgentConfig.getConfig();
    
    /** 本act的日志数据 */
    final SQueueAct_Query_LogBean logBean = new SQueueAct_Query_LogBean();

    /** 本act对应的日志解析实现类的id */
    private static int myBLogParserId = 0;
    
    /** 本act对应的日志组件是否已经注册 */
    private static boolean logBeanRegFlag = false;
    
    @Override
    public void runActivity() {
        // The flag is static, so registration runs once per class in the JVM. It is set only after
        // regLogBean returns, so a registration that throws is tried again on the next run.
        if (!logBeanRegFlag) { //执行注册
            regLogBean();
            logBeanRegFlag = true;
        }

        final DataContainer_4_DAgent ws = (DataContainer_4_DAgent)workSpace;
        
        try {
            // Any exception escaping execQuery, including a NullPointerException from a null alias
            // or sql, is caught here and recorded as "failure".
            blogActStart();
            //执行sql
            runRet = execQuery();
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
            runRet = "failure";
            runInfo.append(ex.toString());
        } finally {
            // Runs on every path, so the activity is finished and committed even after a failure.
            blogActFinish();
            super.commitMe();
        }
    }

    @Override
    public void setRequestVars() {
        // fetchRequestVars reads the first three names back by the same strings. The group and
        // queue names use names held by the base class and are not read in this class.
        requestVarList.add("alias"); //数据源别名
        requestVarList.add("sql");  //sql语句
        requestVarList.add("clearBeforeFill");  //填充前是否先清空
        requestVarList.add(wholeVarNameOfBQueueGroup);  //组名
        requestVarList.add(wholeVarNameOfBQueueName);   //队列名
    }

    @Override
    protected int getBLogParserId() {
        return myBLogParserId;
    }
    
    @Override
    protected I_BlogBean getBLogBean() {
        return logBean;
    }
    

    @Override
    public boolean fetchRequestVars() {
        // logBean both drives execQuery and is the log record that getBLogBean hands to the base
        // class.
        logBean.setAlias(responsedVarList.getPropValAsString("alias"));
        logBean.setSql(responsedVarList.getPropValAsString("sql"));
        logBean.setClearBeforeFill(responsedVarList.getPropValAsBoolean("clearBeforeFill"));
        
        // No validation happens here; empty alias or sql is handled in execQuery.
        return true;
        } 
 
    
    /**
     * 发起查询操作
     */
    private String execQuery() {
        
        // Reset first, so every early failure path leaves 0 rather than a count from an earlier
        // run.
        updateVarList.setProp("resultRows", 0);
        
        errInfo.setLength(0);
        
        //获取队列
        Queue<WfProperties> queue = super.getMyQueueA();
        if ( null == queue ) {
            runInfo.append("getMyQueueA() = null");
            runRet = "failure" ;
            return "failure";
        }
        
        // The queue is cleared before alias and sql are checked, so a run that later fails still
        // leaves an empty queue when clearBeforeFill is true.
        if ( logBean.isClearBeforeFill() ) {//根据配置清空队列数据
            queue.clear();
        }
        
        // An empty alias or sql fails without any database access; a null value makes length()
        // throw instead.
        if ( 0 == logBean.getAlias().length()
                || 0 == logBean.getSql().length() ) {
            blogActStart();
            runInfo.append(
                    String.format(
                            "alias<%s> or sql<%s> missing. %s failed.",
                            logBean.getAlias(),
                            logBean.getSql(),
                            this.getClass().getName()
                       ));
            
            log.error(runInfo.toString());
            try {
                logTdActQueryFailure(runInfo.toString());
            } catch (Exception ex) {
                log.error("%s on run<%s.logTdActQueryFailure> : %s ",
                        ex.getClass().getSimpleName(),
                        this.getClass().getSimpleName(),
                        ex.toString()
                        );

            }
            errInfo.setLength(0);
            return "failure";
        }
        
        
        // The status written into the new Ret is not inspected; only a null result is treated as
        // failure.
        HibDataConnect hdc = dataContainer.getLocalMetaDataContainer().getHibDataConnect(
                logBean.getAlias(),
                true,
                new Ret()
                );
        if ( null == hdc ) {
            blogActStart();
            runInfo.append(
                    String.format(
                            "HibDataConnect<%s> missing. %s failed.",
                            logBean.getAlias(),
                            this.getClass().getName()
                       ));
            
            log.error(runInfo.toString());
            try {
                logTdActQueryFailure(runInfo.toString());
            } catch (Exception ex) {
                log.error("%s on run<%s.logTdActQueryFailure> : %s ",
                        ex.getClass().getSimpleName(),
                        this.getClass().getSimpleName(),
                        ex.toString()
                        );

            }
            errInfo.setLength(0);
            return "failure";
            
        }
        BcaDAO_c3p0 c3p0 = BcaDAO_c3p0.getDao(hdc);
        if (null == c3p0)
            return null;
        
        //获取连接
        final long reqserial = AbstractJdbcAct.sessionReqSerial.getNextSerial();
        AbstractJdbcAct.sessionReqSerial.putSerial(reqserial);
        Connection con = c3p0.getConnection(DAgentConfig.getConfig().getCfgBean().dbConnectWaitLen_ms);
        AbstractJdbcAct.sessionReqSerial.removeSerial(reqserial);

        // With no connection there is nothing to close, so this path returns before the
        // try/finally that releases resources.
        if ( null == con ) {
            blogActStart();
            errInfo.setLength(0);
            try {
                logTdActQueryFailure("连接池失败");
            } catch (Exception ex) {
                log.error("%s on run<%s.logTdActQueryFailure> : %s ",
                        ex.getClass().getSimpleName(),
                        this.getClass().getSimpleName(),
                        ex.toString()
                        );

            }
            return "failure";
        }
        
        // Final copy used by the finally block to close the connection.
        final Connection jdbcCon = con;
        //执行普通的sql，而不进行内部批量化或内部多条。。等操作
        PreparedStatement stmt = null;
        
        ResultSet  rs = null;
        
        try {

            //准备绑定变量 
            prepareBindings();
            
            // Debug output is built only when SGlobal.debugLogEnable is set, avoiding the
            // formatting cost otherwise.
            if (SGlobal.debugLogEnable)
                log.debug("SQueueAct_Query_Impl on <%s> sql:<%s>",
                    logBean.getAlias(), logBean.getSql());
            
            try {
                logNewBQuery();
            } catch (Exception ex) {
                log.error("%s on run<%s.logNewBQuery> : %s ",
                        ex.getClass().getSimpleName(),
                        this.getClass().getSimpleName(),
                        ex.toString()
                        );

            }

            // 创建表达式，并给占位块绑定变量
            stmt = jdbcCon.prepareStatement(logBean.getSql());
            // Keys of inputVarBuf start at 1 and so match the JDBC parameter positions of the ?
            // placeholders in the SQL, in order.
            this.bindInputArguments(stmt, inputVarBuf );

            //执行查询
            
            blogActStart();
            
            rs = stmt.executeQuery();   
            
            // Reported as failure; the finally block still closes the statement and connection.
            if ( null == rs ){
                runInfo.append("ResultSet is null");
                return "failure";
            }

            //输出查询结果
            int rows = 0;
            WfProperties subj;
            // A null from fetchOutputValues ends the loop when the rows run out. A failed column
            // read throws and the method returns "failure"; rows added before that stay in the
            // queue.
            while (true) {
                // Each call advances the cursor one row and returns that row's values as a new
                // property set.
                subj = fetchOutputValues(rs, this.blogNodeBindOs, runInfo,log);
                if ( null == subj) { //查询完毕
                    break;
                }
                queue.add(subj);
                rows++;
            }
            // Example: a query returning three rows adds three entries to the queue and sets
            // resultRows to 3.
            updateVarList.setProp("resultRows" , rows); //查询到的行数
            logBQueryFinished(true, "");
            
            if (SGlobal.debugLogEnable)
                log.debug("JDBC connection <%s> exec query ok:<%s>", logBean.getAlias(),
                    logBean.getSql());
            
            errInfo.setLength(0);
            return "success";
        } catch (Exception ex) {
            // The message includes the exception class, the SQL and the alias; rows already added
            // to the queue are not removed.
            runInfo.append(String.format(
                    "%s:%s, TdAct_Query <%s> on <%s> failed.",
                    ex.getClass(),
                    ex.toString(),
                    logBean.getSql(),
                    logBean.getAlias()
                    ));
            log.error(runInfo.toString(), ex);
            runRet = "failure";
            logBQueryFinished(false, runInfo.toString());
            errInfo.setLength(0);
            return "failure";
        } finally {
            // Closing runs result set, statement, connection, the reverse of opening; close errors
            // for the first two are collected in errInfo.
            Htool.closeResultset(rs,errInfo);
            Htool.closeStatement(stmt,errInfo);
            Htool.closeConnection(jdbcCon);
        }
    }
    
    /**
     * Registers the parser under ninfo and caches its id; until the first runActivity,
     * getBLogParserId returns 0.
     */
    private void regLogBean() {
        //注册LogParser
        workSpace.getBlogTool().regLogBeanParser(
                ninfo,
                SQueueAct_Query_LogBean.class.getName(), 
                SQueueAct_Query_LogBean.class.getPackage().getName(),
                TdAct_Query_LogViewForm.class.getName()
                );
        myBLogParserId = workSpace.getBlogTool().getLogParserId(ninfo);
    }

    
    @Override
    public boolean checkEnvExceutable() {
        return true;
    }

    @Override
    public void beforeCommit() {
        
    }

    @Override
    public void afterCommit(Ret commitRet) {
        
    }

    @Override
    public void buildEnv() {
        
    }

    @Override
    protected Jaxbtool getBLogJaxbtool() {
        // Built from the log bean's package, the same package name passed to regLogBeanParser.
        return Jaxbtool.getJaxbtool(
                SQueueAct_Query_LogBean.class.getPackage().getName()
                );
    }

    @Override
    public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
        // This act supports no callbacks; every call gets a failure result naming the class.
        return SRDU.getFailureRDU(String.format(
                "callBackProcedure has not been implemented here: %s.",
                this.getClass().getName()
                ));
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
        // Only a DataContainer_4_DAgent workspace is accepted.
        return (ws instanceof DataContainer_4_DAgent);
    }
 

  

    /**
     * Failure logging here only writes to the error log.
     */
    private void logTdActQueryFailure(String s) {
        log.error(s);
    }
    
    private void logNewBQuery() {
        // Both helpers below are no-ops unless debug logging is enabled.
        if (SGlobal.debugLogEnable)
            log.debug("run %s : <%s>", this.getClass().getName(), logBean.getSql());
    }
    
    private void logBQueryFinished(boolean b, String string) {
        if (SGlobal.debugLogEnable)
            log.debug("act %s finished: <%b> : %s", this.getClass().getName(), b, string);        
    }
    

    ///////////////////////////////////////////

    /** 表达式内的变量绑定序号以及被绑定变量的映射，以便依据序号向表达式提交变量值，内部使用，简化执行SQL过程 */
    public final Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf = new TreeMap<>();

    /** 输出变量绑定序号以及赋值的变量的映射，以便从结果集中提取相应列的值 */
    public final Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf = new TreeMap<>();
    
    /**
     * 准备绑定变量和查询列名
     */
    private void prepareBindings() {
        // These asserts are checked only when the JVM runs with assertions enabled.
        assert this.runtimeBindedPropValues_input != null;
        assert this.runtimeBindedPropValues_output != null;
        // Numbers follow the iteration order of the runtime binding maps starting at 1; e.g. three
        // inputs get keys 1, 2 and 3, which must match the order of the ? placeholders in the SQL.
        int argIdx = 0;
        for (RuntimeBindedPropValue_Input pb : this.runtimeBindedPropValues_input.values()) {
            argIdx++;
            inputVarBuf.put(argIdx, pb);
        }

        // Output keys are column positions in the result set, so the SELECT column order must
        // match the output binding order.
        argIdx = 0;
        for (RuntimeBindedPropValue_Output pb : this.runtimeBindedPropValues_output.values()) {
            argIdx++;
            outputVarBuf.put(argIdx, pb);
        }

    }
    
    /**
     * 给statement绑定参数
     * 
     * @param stmt 需要绑定参数的statement
     * @param inputVarBuf 编号变量映射表，将序号和被绑定变量关联到一起
     * @return 是否执行成功
     */
    protected boolean bindInputArguments(Object stmt, Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf) {

        // Setters are looked up on the driver's runtime class of the statement, since the method
        // name comes from registry data.
        final Class stmtRealClass = stmt.getClass();

        StringBuffer sb = new StringBuffer("input binding values:");
        //清空上次执行内容
        this.blogNodeBindIs.clear();
        
        for (Map.Entry<Integer, RuntimeBindedPropValue_Input> entry : inputVarBuf.entrySet()) {
            final RuntimeBindedPropValue_Input bp = entry.getValue();
            // The registry entry maps the binding's Java type to a setter name and a parameter
            // class; e.g. for key 2 the call becomes setter(2, convertedValue).
            DaJdbcFieldAttrReg jdbcField = Dbtool.getJdbcFieldAttrByJavaType(bp.getMappedJavaType(), errInfo);
            assert jdbcField != null;

            Class[] argClasses = new Class[2];
            argClasses[0] = int.class;
            // The parameter class is resolved by name through the workspace class pool.
            argClasses[1] = workSpace.app.classPool.getClass(jdbcField.getJavaVarType(), errInfo);
            assert argClasses[1] != null;

            try {
                // getMethod needs a public method whose parameter types match exactly, so a
                // primitive versus wrapper mismatch fails the lookup.
                Method meth = stmtRealClass.getMethod(jdbcField.getFuncSetName(), argClasses);
                Object[] argValues = new Object[2];
                argValues[0] = entry.getKey();
                // The current value is converted to the setter's parameter class before the call
                // and before it is logged.
                argValues[1] = Wftool.convertDataType(bp.getCurrentValue(), argClasses[1]);
                sb.append(argValues[0]).append('=').append(argValues[1]).append(';');
                meth.invoke(stmt, argValues);

                //记录绑定的值
                WflogNodeBindI b = new WflogNodeBindI(
                        0L,
                        bp.getRuntimePropName(),
                        bp.getInputBindingTargetExpress(),
                        bp.getDispSerial(),
                        Toolfunc.toStringX(argValues[1])
                        );
                this.blogNodeBindIs.add(b);
            } catch (Exception e) {
                log.error("%s on run<%s.bindInputArguments> : %s ",
                        e.getClass().getSimpleName(),
                        this.getClass().getSimpleName(),
                        e.getMessage()
                        );
                return false;
            }
        }
        if (SGlobal.debugLogEnable)
            log.debug(sb.toString());
        return true;
    }

    /**
     * 获取ResultSet指针指向的记录的各列值
     * 
     * @return 如果返回null,则表示该结果集遍历完毕
     * @throws SQLException
     */
    private WfProperties fetchOutputValues(ResultSet resultSet,
            final Queue<WflogNodeBindO> blogNodeBindOs, 
            StringBuffer runInfo, 
            Log log)
            throws SQLException {

        // A null result set is treated like an exhausted one, with a note in runInfo.
        if (resultSet == null) {
            runInfo.append("resultSet null");
            return null;
        }

        // next() both moves to the row read below and signals the end of data by returning false.
        if (!resultSet.next())
            return null;

        Class stmtRealClass = resultSet.getClass();
        WfProperties subjdata = new WfProperties();

        //清空上次内容
        blogNodeBindOs.clear();
        // Cleared per row, so after the loop blogNodeBindOs holds only the last row's values.
        for (Map.Entry<Integer, RuntimeBindedPropValue_Output> entry : this.outputVarBuf.entrySet()) {
            final RuntimeBindedPropValue_Output bp = entry.getValue();

            // The registry supplies the getter name for the binding's Java type; it is called with
            // the column position as its only argument.
            DaJdbcFieldAttrReg jdbcField = Dbtool.getJdbcFieldAttrByJavaType(bp.getMappedJavaType(), errInfo);
            assert jdbcField != null;

            Class[] argClasses = new Class[1];
            argClasses[0] = int.class;

            try {
                Method meth = stmtRealClass.getMethod(jdbcField.getFuncGetName(), argClasses);
                Object[] argValues = new Object[1];
                argValues[0] = entry.getKey();
                Object retValue = meth.invoke(resultSet, argValues);
                
                // Each column is stored under the binding's target variable name; two bindings
                // with the same target leave the later column's value.
                subjdata.setProp(entry.getValue().getOutputBindingTargetVar(),retValue);
                
                //记录绑到变量的值
                WflogNodeBindO b = new WflogNodeBindO(
                        0L,
                        bp.getRuntimePropName(),
                        bp.getOutputBindingTargetVar(),
                        bp.getDispSerial(),
                        retValue==null?"":retValue.toString()
                        );
                blogNodeBindOs.add(b);
                
            } catch (Exception ex) {//如果抛出异常，不再继续
                // The first failing column stops the row; the text goes to runInfo so the caller's
                // failure message includes it.
                runInfo.append(String.format(
                        "error on run<%s.fetchOutputValues> on <%s> : %s\n",
                        this.getClass().getSimpleName(),
                        entry.getKey(),
                        ex.toString()
                        ));
                log.error(runInfo.toString(),ex);
                // Wrapped as SQLException so execQuery's catch reports the whole query as failed.
                throw new SQLException(ex.toString(), ex);
            }
        }

        return subjdata;
    }

    
}
