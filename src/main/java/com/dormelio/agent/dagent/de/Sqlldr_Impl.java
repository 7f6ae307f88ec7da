/*
 * Loads a data file with SQL*Loader for one node. fetchRequestVars copies the node's properties
 * into logBean, and runActivity hands run to a pooled thread. run checks the required names,
 * renders a control file and a command line from the sqlldr code templates, saves the control file
 * and launches the command. Afterwards the loader log is scanned for a fixed sequence of keywords
 * to fill row counts into logBean; these are copied to updateVarList, and the generated files are
 * optionally deleted. The env map built while creating the files is shared with the later steps,
 * which read the resolved file names back from it, and every path through run commits the node
 * exactly once.
 */
package com.dormelio.agent.dagent.de;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DAgentConfigBean;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.agent.dagent.logbeans.Sqlldr_LogBean;
import com.dormelio.api.pub.I_ProcessCallback;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Ostool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Systool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.templ.pool.CodeTemplatePool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 调用 sqlldr 装载数据文件，并从其日志中提取装载结果。
 */
public class Sqlldr_Impl
        extends AbstractAgentRuntimeActivity
        implements Runnable {

    @Override
    public boolean checkEnvExceutable() {
        return true;
    }

    @Override
    public void buildEnv() {
    }

    String sqlldrCommand = "";
    /**
     * Fetched once when the class loads; sqlldrPath for the command template comes from this bean.
     */
    public static final DAgentConfigBean cfg = DAgentConfig.getConfig().getCfgBean();

    @Override
    protected Jaxbtool getBLogJaxbtool() {
        return Jaxbtool.getJaxbtool(Sqlldr_LogBean.class.getPackage().getName());
    }

    /**
     * Holds both the inputs copied by fetchRequestVars and the counts parsed from the loader log,
     * and is the bean handed to the activity log.
     */
    final Sqlldr_LogBean logBean=new Sqlldr_LogBean()  ;
    @Override
    protected I_BlogBean getBLogBean() {
        return logBean;
    }

    /**
     * Static fields, so they are shared by all instances: the first runActivity in the process
     * registers the parser, and its id is reused afterwards.
     */
    private static int myBLogParserId = 0;
    private static boolean logBeanRegFlag = false;

    @Override
    public void setRequestVars() {
        requestVarList.add("ctlFileName");
        requestVarList.add("destTableName");
        requestVarList.add("fieldSepa");
        requestVarList.add("fieldNames");
        requestVarList.add("userid");
        requestVarList.add("password");
        requestVarList.add("tnsname");
        requestVarList.add("dataFileName");
        requestVarList.add("loadMode");
        requestVarList.add("batchRows");
        requestVarList.add("logFileName");
        requestVarList.add("badFileName");
        requestVarList.add("discardFileName");
        requestVarList.add("auxOpt");
        requestVarList.add("clearTempFilesFlag");
    }

    @Override
    protected int getBLogParserId() {
        return myBLogParserId;
    }

    @Override
    public boolean fetchRequestVars() {
        logBean.setCtlFileName(responsedVarList.getPropValAsString("ctlFileName"));
        logBean.setDestTableName(responsedVarList.getPropValAsString("destTableName"));
        logBean.setFieldSepa(responsedVarList.getPropValAsString("fieldSepa"));
        logBean.setFieldNames(responsedVarList.getPropValAsString("fieldNames"));
        logBean.setUserid(responsedVarList.getPropValAsString("userid"));
        logBean.setPassword(responsedVarList.getPropValAsString("password"));
        logBean.setTnsname(responsedVarList.getPropValAsString("tnsname"));
        logBean.setDataFileName(responsedVarList.getPropValAsString("dataFileName"));
        logBean.setLoadMode(responsedVarList.getPropValAsString("loadMode"));
        logBean.setBatchRows(responsedVarList.getPropValAsInt("batchRows"));
        logBean.setLogFileName(responsedVarList.getPropValAsString("logFileName"));
        logBean.setBadFileName(responsedVarList.getPropValAsString("badFileName"));
        logBean.setDiscardFileName(responsedVarList.getPropValAsString("discardFileName"));
        logBean.setAuxOpt(responsedVarList.getPropValAsString("auxOpt"));
        logBean.setClearTempFilesFlag(responsedVarList.getPropValAsBoolean("clearTempFilesFlag"));
        logBean.setRunWarningFlag(responsedVarList.getPropValAsBoolean("runWarningFlag"));
        return true;
    }

    //首次注册
    private void regLogBean() {
        // Registers the Sqlldr_LogBean parser for this node with the workspace's blog tool, then
        // caches the id it assigns in the shared static field.
        workSpace.getBlogTool().regLogBeanParser(ninfo
                , Sqlldr_LogBean.class.getName()
                , Sqlldr_LogBean.class.getPackage().getName(), "");
        myBLogParserId = workSpace.getBlogTool().getLogParserId(ninfo);
    }

    @Override
    public void beforeCommit() {
    }

    @Override
    public void afterCommit(Ret commitRet) {
    }

    @Override
    public SRDU callBackProcedure(WfProperties inNodeVars, HashMap compoundValueMap) {
        // Always answers with a failure result naming the concrete class.
        String errInfo = String.format("callBackProcedure has not been implemented here: %s.", getClass().getName());
        return SRDU.getFailureRDU(errInfo);
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace dataContainer) {
        return dataContainer instanceof DataContainer_4_DAgent;
    }

    @Override
    public boolean cancelRunning() {
        return false;
    }



    @Override
    public void runActivity() {
        // Runs on the first call in this process, before any task relies on getBLogParserId.
        if (!logBeanRegFlag) {
            regLogBean();
            logBeanRegFlag = true;
        }
        try {
            // Runs the load on a pooled thread through run(). If the pool refuses the task, the
            // node is failed and committed here instead.
            Wftool.invokeLater(this);
        } catch (RejectedExecutionException ex) {
            runRet = "failure";
            runInfo.append(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            errInfo.setLength(0);
            commitMe();
        }
    }

    @Override
    public void run() {
        // runRet starts as failure and only the process-finish callback in runSqlldr sets it to
        // success.
        runRet = "failure";
        errInfo.setLength(0);
        Ret ret=new Ret();
        origRuntimePathSerial = workSpace.bweClientApi.getOrigPathSerial(ninfo.instanceId,ninfo.pathID,ret);
        blogActStart();

        // The data file, destination table and control file names must all be non-empty, so a
        // control file name must be given even when it is the literal <auto>. Any empty one
        // commits the node as failure before any file is written.
        if(Stringtool.isAnyStringEmpty(logBean.getDataFileName(),logBean.getDestTableName(),logBean.getCtlFileName())){
            runInfo.append("有关键属性为空值，无法执行。");
            log.error(runInfo.toString());
            errInfo.setLength(0);
            commitMe();
            return;
        }

        // On failure, createSqlldrFiles has already set runRet and appended the reason to runInfo.
        boolean created= createSqlldrFiles();
        if(!created){
            log.error(runInfo.toString());
            errInfo.setLength(0);
            commitMe();
            return;
        }

        runSqlldr();
        // commitMe runs after runSqlldr has set the final runRet and written the counts to
        // updateVarList.
        commitMe();
    }
    /**
     * Template variables for both templates; runSqlldr later reads the resolved log and temporary
     * file names back from here for parsing and cleanup.
     */
    final Map<String, Object> env= new HashMap<>();
    private boolean createSqlldrFiles() {
        CodeTemplatePool templPool=CodeTemplatePool.getPool();
        env.put("dataFileName"   , logBean.getDataFileName()                                 );
        // Each file falls back through getFileName to ./sqlldr/sqlldr_<instanceId>_<nodeName> with
        // its own extension; for example, instance 42 and node load1 give
        // ./sqlldr/sqlldr_42_load1.bad.
        env.put("badFileName", getFileName(logBean.getBadFileName(), "./sqlldr/sqlldr_"+ ninfo.instanceId+'_'+ ninfo.nodeName+".bad"));
        env.put("discardFileName", getFileName(logBean.getDiscardFileName(), "./sqlldr/sqlldr_"+ ninfo.instanceId+'_'+ ninfo.nodeName+".discard"));
        env.put("targetTableName"        , logBean.getDestTableName()                                  );
        env.put("loadMode"       , logBean.getLoadMode()                                              );
        env.put("fieldSepa"       , logBean.getFieldSepa()                                              );
        env.put("fieldList"       , logBean.getFieldNames()                                       );
        env.put("sqlldrCmd"   , cfg.sqlldrPath);
        env.put("userid"   , logBean.getUserid());
        env.put("password"    , logBean.getPassword()          );
        // A non-empty TNS name is passed with a leading @, so ORCL becomes @ORCL; an absent one is
        // passed as an empty string.
        env.put("tnsNameX"      , Stringtool.isStringEmpty(logBean.getTnsname())? "" : "@"+logBean.getTnsname() );
        String ctlFileName=getFileName(logBean.getCtlFileName(), "./sqlldr/sqlldr_"+ ninfo.instanceId+'_'+ ninfo.nodeName+".ctl");
        env.put("ctlFileName"  , ctlFileName);
        env.put("logFileName"   , getFileName(logBean.getLogFileName(), "./sqlldr/sqlldr_"+ ninfo.instanceId+'_'+ ninfo.nodeName+".log")       );
        env.put("batchRows"   , logBean.getBatchRows()             );
        env.put("auxOpt"      , logBean.getAuxOpt());

        // Makes sure the sqlldr template group is loaded before both sources are rendered from it;
        // rendering errors are appended to errInfo.
        templPool.checkTemplateChildrenLoading("sqlldr");
        String ctlSrc = templPool.makeSource("sqlldr", "sqlldr.ctlfile",env,true,errInfo);
        sqlldrCommand = templPool.makeSource("sqlldr", "sqlldr.frame",env,true,errInfo);

        // An empty control-file source or command means rendering failed; errInfo then holds the
        // reason, which is copied into runInfo.
        if(Stringtool.isAnyStringEmpty(ctlSrc , sqlldrCommand)){
            runRet="failure";
            runInfo.append(errInfo);
            return false;
        }
        // Creates ./sqlldr when absent, since all generated default names live there; a supplied
        // control file path elsewhere is written exactly as given.
        Filetool.isDirExist("./sqlldr", true);
        Ret saveRet=Filetool.saveStringToTextFile(ctlFileName, ctlSrc);
        if(!saveRet.isRetSuccess()){
            runRet="failure";
            runInfo.append("save ctl err:").append(saveRet.getInfo());
            return false;
        }
        return true;
    }

    private void runSqlldr() {
        // The command is split on single spaces, so no argument, file paths included, may contain
        // a space, and two adjacent spaces yield an empty argument.
        final String[] args = sqlldrCommand.split(" ")  ;
        final AtomicBoolean finishedFlag=new AtomicBoolean(false);
        I_ProcessCallback cb =new I_ProcessCallback(){
            @Override
            public void onInputStream(String mesg){
            }
            @Override
            public void onErrorStream(String errmsg){
                log.warn("runResueProcedures err:"+errmsg);
            }
            @Override
            public void onProcessFinish(String mesg , Object ... extArgs){
                log.info("runResueProcedures onProcessFinish:"+mesg);
                // Only a normal process finish sets success and clears runInfo; an abort or
                // exception keeps failure and appends its reason.
                runRet="success";
                runInfo.setLength( 0 );
                finishedFlag.set(true);
            }
            @Override
            public void onProcessAbort(String mesg , Object ... extArgs){
                log.warn("runResueProcedures onProcessAbort:"+mesg);
                runRet="failure";
                runInfo.append( mesg );
                finishedFlag.set(true);

            }
            @Override
            public void onRunningException(Exception exception , Object ... extArgs){
                log.warn("runResueProcedures onRunningException:"+exception);
                runRet="failure";
                runInfo.append( exception.toString() );
                finishedFlag.set(true);
            }
        };
        StringBuffer sb=new StringBuffer()  ;
        Ostool.runShell(false, Systool.getStartDir() , Long.MAX_VALUE , cb, sb, log , args) ;

        // The log is read even after a failed run, so counts found before the failure still reach
        // updateVarList. Any captured SQL*Loader- line forces failure even after a normal finish,
        // because errWords holds only such lines.
        pickResultFileInfo();
        if(errWords.toString().startsWith("SQL*Loader-")){
            runRet = "failure";
        }
        // Counts whose keyword never matched keep whatever logBean already held; text that does
        // not parse is passed to Numtool.parseInt with -1 as its fallback.
        updateVarList.setProp("successLoadedRows", logBean.getSuccessLoadedRows() );
        updateVarList.setProp("readRecords", logBean.getReadRecords() );
        updateVarList.setProp("skippedRecords", logBean.getSkippedRecords() );
        updateVarList.setProp("rejectedRecords", logBean.getRejectedRecords() );
        updateVarList.setProp("discardedRecords", logBean.getDiscardedRecords() );
        updateVarList.setProp("logFileSize", logBean.getLogFileSize() );
        // True whenever at least one SQL*Loader- line was captured from the log.
        updateVarList.setProp("runWarningFlag", errWords.length()>0 );
        // 清除临时文件
        if(logBean.isClearTempFilesFlag()){
            log.debug("清除sqlldr文件:%s", ninfo);
            deleteFile((String) env.get("badFileName"));
            deleteFile((String) env.get("discardFileName"));
            deleteFile((String) env.get("ctlFileName"));
            deleteFile((String) env.get("logFileName"));
        }
    }
    /**
     * Uses the property value as given unless it is null, empty or the literal <auto>, in which
     * case the generated name is returned.
     */
    private String getFileName(String fnProp /*属性值*/ , String autoFileName) {
        if(fnProp==null /*空值*/ || fnProp.isEmpty() || "<auto>".equals(fnProp) /*规定自动生成*/){
            return autoFileName;
        }
        return fnProp;
    }
    /**
     * Collects SQL*Loader- lines from the log; no new line is appended once the text reaches 200
     * characters.
     */
    final StringBuffer errWords=new StringBuffer()  ;
    // sqlldr 日志中按顺序出现的关键字
    static final String[] knowdKeyWords={
            "Control File:",
            "Table ",
            " successfully loaded.",
        "Total logical records skipped:",
        "Total logical records read:",
        "Total logical records rejected:",
        "Total logical records discarded:"  ,
    };

    /**
     * Index of the next keyword expected. It is an instance field that the shown code never
     * resets, so it only moves forward.
     */
    int keyIdx=0  ;
    /**
     * Reads the log until all seven keywords have matched or the reader reports no more ready
     * input. runInfo then gets the captured errors and, if the sequence is incomplete, a note that
     * keywords are missing.
     */
    private void pickResultFileInfo() {
        String wholeFileName= (String) env.get("logFileName") ;
    assert (wholeFileName != null )  ;
        File file=new File(wholeFileName)  ;
    assert file != null;

        try {
            // The size is recorded before reading. File.length gives 0 for a missing log, and the
            // FileReader's exception is caught below and appended to runInfo.
            logBean. setLogFileSize(file.length())  ;
            BufferedReader fr= new BufferedReader(new FileReader  (file)) ;
            int lines=0;
            while(fr.ready() && keyIdx<knowdKeyWords.length ){
                String s=fr.readLine()  ;
                pickNextLogLine(s)  ;
                lines++;
            }
            fr.close();
            runInfo.append("errWords:").append(errWords).append('\n')  ;
            if(keyIdx>=knowdKeyWords.length ){
                return;
            }
            // The size note is added only when the keywords were incomplete and at least 1000
            // lines were read.
            if(lines>=1000){
                runInfo.append("file to large: more than ").append(lines).append(" lines text.\n");
            }
            runInfo.append("missing some keywords.");
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            runInfo.append(ex.toString());
        }
    }




    /**
     * Handles one log line. A SQL*Loader- line is captured as an error while there is room; any
     * other line is checked only against the next expected keyword, and a match extracts its value
     * and advances keyIdx.
     */
    private void pickNextLogLine( String s) {
    assert keyIdx<knowdKeyWords.length ;
        if(s==null)
            return;
        // An error line is consumed here and not checked for keywords; once errWords reaches 200
        // characters, such lines fall through to the keyword check.
        if( errWords.length()<200 && s.startsWith("SQL*Loader-")){
            errWords.append(s).append('\n')  ;
            return;
        }
        if(s.contains(knowdKeyWords[keyIdx] )){
            String v ;

            switch (keyIdx) {
                case 0:
                    v=s.substring(knowdKeyWords[keyIdx].length()).trim();
                    break;
                case 1:
                    int sepaPos=s.indexOf(',')  ;
                    if( sepaPos== -1){
                        v=s.substring(knowdKeyWords[keyIdx].length());
                    }
                    else {
                        v=s.substring(knowdKeyWords[keyIdx].length() ,sepaPos );
                    }
                    break;

                case 2:
                    // Table T1, 20420 Rows successfully loaded.
                    int rowPos=s.indexOf("Row" )  ;
                    if( rowPos==  -1){
                        v=s.trim();
                    }
                    else{
                        v=s.substring(0 , rowPos).trim();
                    }
                    logBean .setSuccessLoadedRows(Numtool.parseInt(v, -1))    ;
                    break;

                case 3:
                    // Total logical records skipped:          5
                    v=s.substring(knowdKeyWords[keyIdx].length()).trim();
                    logBean .setSkippedRecords(Numtool.parseInt(v, -1))    ;
                    break;
                case 4:
                    // Total logical records read:             20420
                    v=s.substring(knowdKeyWords[keyIdx].length()).trim();
                    logBean .setReadRecords(Numtool.parseInt(v, -1))    ;
                    break;
                case 5:
                    // Total logical records rejected:         0
                    v=s.substring(knowdKeyWords[keyIdx].length()).trim();
                    logBean .setRejectedRecords(Numtool.parseInt(v, -1))    ;
                    break;
                case 6:
                    // Total logical records discarded:        0
                    v=s.substring(knowdKeyWords[keyIdx].length()).trim();
                    logBean .setDiscardedRecords(Numtool.parseInt(v, -1))    ;
                    break;


                default:
                    break;
            }
            // keyIdx advances only on a match, so each value is taken from the first line
            // containing its keyword after the previous keyword matched.
            keyIdx++;

        }

    }

    private void deleteFile( String fn /*文件名*/){
        // Null names are skipped, but every name passed here comes from env, where getFileName
        // always supplies a non-null value.
        if(fn!=null){
            Filetool.deleteFile( fn);
        }
    }

}
