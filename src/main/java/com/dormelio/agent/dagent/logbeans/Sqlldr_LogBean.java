/*
 * Log record for one sqlldr bulk-load run: the settings handed to the loader and its control file
 * (target table, field separator and names, login, data, log, bad and discard file names, load
 * mode, batch size, extra options) plus the record counts, log size and warning flag read back
 * afterwards. Every field is private and reached only through a plain getter and setter, and JAXB
 * binds these pairs rather than the fields. summary() returns an empty string, so log lines built
 * from it carry no detail for this activity.
 */
package com.dormelio.agent.dagent.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Sqlldr_LogBean implements I_BlogBean {

    /**
     * Until its setter is called, each String field is null, each int and long is 0 and each
     * boolean is false.
     */
    private String ctlFileName; // 控制文件名称
    private String destTableName;   // 装载的目标 表名称，  （需要在 ctl文件中填入！）
    private String fieldSepa;    // 字段分隔符，  （需要在 ctl文件中填入！）
    private String fieldNames;  // 插入表的 字段列表， （需要在 ctl文件中填入！）
    private String userid;        // 登录目标数据库  用户名， eg：userid=XXX
    private String password;      // 登录目标数据库  登录密码
    private String tnsname;   // 登录目标数据库  tnsname， eg：tnsname@tnsnames.ora
    private String dataFileName;  // 需要入库的 源文件名称，  datafile=****（需要在 ctl文件中填入！）
    private String loadMode;   // Direct Path 或 Conventional Path（需要在 ctl文件中填入！）
    private int batchRows;     // 批次提交行数， eg：rows=500 ;（需要在 ctl文件中填入！）
    private String logFileName;       // log文件名   log=xxx.log
    private String badFileName;       // bad文件名   （需要在 ctl文件中填入！）
    private String discardFileName;   // discard文件名，（需要在 ctl文件中填入！）
    private String auxOpt;   // 辅助选项，（需要在 ctl文件中填入！）
    private boolean clearTempFilesFlag;   // 是否清理 临时文件（bad/discard/log）
    /**
     * These five counts are stored exactly as given; the class enforces no relation among them,
     * such as loaded plus rejected plus discarded against readRecords.
     */
    private int successLoadedRows; // ctl文件  成功加载的 记录数
    private int readRecords; // ctl文件  成功读取的 记录数
    private int skippedRecords; // ctl文件  跳过的 记录数
    private int rejectedRecords; // ctl文件  拒绝的 记录数
    private int discardedRecords; // ctl文件  丢弃的 记录数
    /**
     * A long, so a log file larger than an int can hold still records its full byte count.
     */
    private long logFileSize; // ctl文件  log文件 byte size
    private boolean runWarningFlag;  // 运行过程中， 是否出现warning

    @Override
    public String summary() {
        // An empty pattern with no arguments yields "", so this bean contributes no text to a
        // summary.
        return String.format("");
    }

    public String getCtlFileName() {
        return ctlFileName;
    }

    public void setCtlFileName(String ctlFileName) {
        this.ctlFileName = ctlFileName;
    }

    public String getDestTableName() {
        return destTableName;
    }

    public void setDestTableName(String destTableName) {
        this.destTableName = destTableName;
    }

    public String getFieldSepa() {
        return fieldSepa;
    }

    public void setFieldSepa(String fieldSepa) {
        this.fieldSepa = fieldSepa;
    }

    public String getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(String fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * This getter annotation keeps the password out of the XML form in both directions; moving it
     * to the field would leave the property bound under PROPERTY access and write the password
     * out.
     */
    @XmlTransient
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTnsname() {
        return tnsname;
    }

    public void setTnsname(String tnsname) {
        this.tnsname = tnsname;
    }

    public String getDataFileName() {
        return dataFileName;
    }

    public void setDataFileName(String dataFileName) {
        this.dataFileName = dataFileName;
    }

    public String getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(String loadMode) {
        this.loadMode = loadMode;
    }

    public int getBatchRows() {
        return batchRows;
    }

    public void setBatchRows(int batchRows) {
        this.batchRows = batchRows;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    public String getBadFileName() {
        return badFileName;
    }

    public void setBadFileName(String badFileName) {
        this.badFileName = badFileName;
    }

    public String getDiscardFileName() {
        return discardFileName;
    }

    public void setDiscardFileName(String discardFileName) {
        this.discardFileName = discardFileName;
    }

    public String getAuxOpt() {
        return auxOpt;
    }

    public void setAuxOpt(String auxOpt) {
        this.auxOpt = auxOpt;
    }

    /**
     * JAXB pairs an is-prefixed boolean getter with its setter as property clearTempFilesFlag;
     * renaming either side breaks that pairing.
     */
    public boolean isClearTempFilesFlag() {
        return clearTempFilesFlag;
    }

    public void setClearTempFilesFlag(boolean clearTempFilesFlag) {
        this.clearTempFilesFlag = clearTempFilesFlag;
    }

    public int getSuccessLoadedRows() {
        return successLoadedRows;
    }

    public void setSuccessLoadedRows(int successLoadedRows) {
        this.successLoadedRows = successLoadedRows;
    }

    public int getReadRecords() {
        return readRecords;
    }

    public void setReadRecords(int readRecords) {
        this.readRecords = readRecords;
    }

    public int getSkippedRecords() {
        return skippedRecords;
    }

    public void setSkippedRecords(int skippedRecords) {
        this.skippedRecords = skippedRecords;
    }

    public int getRejectedRecords() {
        return rejectedRecords;
    }

    public void setRejectedRecords(int rejectedRecords) {
        this.rejectedRecords = rejectedRecords;
    }

    public int getDiscardedRecords() {
        return discardedRecords;
    }

    public void setDiscardedRecords(int discardedRecords) {
        this.discardedRecords = discardedRecords;
    }

    public long getLogFileSize() {
        return logFileSize;
    }

    public void setLogFileSize(long logFileSize) {
        this.logFileSize = logFileSize;
    }

    /**
     * Same is-prefix pairing as clearTempFilesFlag, here forming the runWarningFlag property.
     */
    public boolean isRunWarningFlag() {
        return runWarningFlag;
    }

    public void setRunWarningFlag(boolean runWarningFlag) {
        this.runWarningFlag = runWarningFlag;
    }
}
