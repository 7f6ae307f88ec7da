/*
 * Mutable record describing one instance trail file, with identity, input text, timing and storage
 * fields. It is built empty, with only the serial, or with every field, then read and changed
 * through plain accessors. Equality, hash code and string form all use the same eleven fields, so
 * two records are equal only when every field matches.
 */
package com.dormelio.kernel.itrail.po;

import com.dormelio.pub.tools.Stringtool;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class LogFtrailReg implements Serializable {

    // Fields
    /**
     * 序列号，实例化track编号
     */
    private int instTrailSerial;

    /**
     * 流程名称
     */
    private String flowName;

    /**
     * 流程实例号
     */
    private int instId;

    /**
     * 业务编号
     */
    private String bserial;

    /**
     * 描述
     */
    private String inargsInfo;

    /**
     * 开始时间
     */
    private java.sql.Timestamp startTime;

    /**
     * 结束时间
     */
    private java.sql.Timestamp endTime;

    /**
     * 运行时间
     */
    private int runTimeLen;

    /**
     * 存放目录
     */
    private String dirName;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件状态
     */
    private String fileState;

    // Constructors

    /** default constructor */
    public LogFtrailReg() {
    }

    /** minimal constructor */
    public LogFtrailReg(int instTrailSerial) {
        // Every field other than the serial is left null or zero.
        this.instTrailSerial = instTrailSerial;
    }

    /** full constructor */
    public LogFtrailReg(int instTrailSerial, String flowName, int instId, String bserial, String inargsInfo,
            java.sql.Timestamp startTime, java.sql.Timestamp endTime, int runTimeLen, String dirName, String fileName,
            String fileState) {
        this.instTrailSerial = instTrailSerial;
        this.flowName = flowName;
        this.instId = instId;
        this.bserial = bserial;
        // Only this constructor passes the input text through Stringtool.leftSubstr with 512;
        // setInargsInfo stores its argument as given.
        this.inargsInfo = Stringtool.leftSubstr(inargsInfo, 512);
        this.startTime = startTime;
        this.endTime = endTime;
        this.runTimeLen = runTimeLen;
        this.dirName = dirName;
        this.fileName = fileName;
        this.fileState = fileState;
    }

    // Property accessors
    /**
     * Set 序列号，实例化track编号
     */
    public void setInstTrailSerial(int instTrailSerial) {
        this.instTrailSerial = instTrailSerial;
    }

    /**
     * Get 序列号，实例化track编号
     */
    public int getInstTrailSerial() {
        return this.instTrailSerial;
    }

    /**
     * Set 流程名称
     */
    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    /**
     * Get 流程名称
     */
    public String getFlowName() {
        return this.flowName;
    }

    /**
     * Set 流程实例号
     */
    public void setInstId(int instId) {
        this.instId = instId;
    }

    /**
     * Get 流程实例号
     */
    public int getInstId() {
        return this.instId;
    }

    /**
     * Set 业务编号
     */
    public void setBserial(String bserial) {
        this.bserial = bserial;
    }

    /**
     * Get 业务编号
     */
    public String getBserial() {
        return this.bserial;
    }

    /**
     * Set 描述
     */
    public void setInargsInfo(String inargsInfo) {
        // Stores the value unchanged, unlike the full constructor, which passes it through
        // Stringtool.leftSubstr first.
        this.inargsInfo = inargsInfo;
    }

    /**
     * Get 描述
     */
    public String getInargsInfo() {
        return this.inargsInfo;
    }

    /**
     * Set 开始时间
     */
    public void setStartTime(java.sql.Timestamp startTime) {
        this.startTime = startTime;
    }

    /**
     * Get 开始时间
     */
    public java.sql.Timestamp getStartTime() {
        return this.startTime;
    }

    /**
     * Set 结束时间
     */
    public void setEndTime(java.sql.Timestamp endTime) {
        this.endTime = endTime;
    }

    /**
     * Get 结束时间
     */
    public java.sql.Timestamp getEndTime() {
        return this.endTime;
    }

    /**
     * Set 运行时间
     */
    public void setRunTimeLen(int runTimeLen) {
        this.runTimeLen = runTimeLen;
    }

    /**
     * Get 运行时间
     */
    public int getRunTimeLen() {
        return this.runTimeLen;
    }

    /**
     * Set 存放目录
     */
    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    /**
     * Get 存放目录
     */
    public String getDirName() {
        return this.dirName;
    }

    /**
     * Set 文件名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Get 文件名
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Set 文件状态
     */
    public void setFileState(String fileState) {
        this.fileState = fileState;
    }

    /**
     * Get 文件状态
     */
    public String getFileState() {
        return this.fileState;
    }

    public String toString() {
        // Lists every field by name in declaration order, so null fields show as null rather than
        // being omitted.
        return new ToStringBuilder(this)
            .append("instTrailSerial", instTrailSerial)
            .append("flowName", flowName)
            .append("instId", instId)
            .append("bserial", bserial)
            .append("inargsInfo", inargsInfo)
            .append("startTime", startTime)
            .append("endTime", endTime)
            .append("runTimeLen", runTimeLen)
            .append("dirName", dirName)
            .append("fileName", fileName)
            .append("fileState", fileState)
            .toString();
    }

    /**
     * The instanceof test also returns false for null, and it accepts subclasses, so a subclass
     * instance can equal this one when all eleven fields match.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof LogFtrailReg) ) {
            return false;
        }
        LogFtrailReg castOther = (LogFtrailReg) other;
        // Objects such as the timestamps are compared with their own equals, so two start times
        // equal to the millisecond but differing in nanoseconds make the records unequal.
        return new EqualsBuilder()
            .append(this.instTrailSerial, castOther.instTrailSerial)
            .append(this.flowName, castOther.flowName)
            .append(this.instId, castOther.instId)
            .append(this.bserial, castOther.bserial)
            .append(this.inargsInfo, castOther.inargsInfo)
            .append(this.startTime, castOther.startTime)
            .append(this.endTime, castOther.endTime)
            .append(this.runTimeLen, castOther.runTimeLen)
            .append(this.dirName, castOther.dirName)
            .append(this.fileName, castOther.fileName)
            .append(this.fileState, castOther.fileState)
            .isEquals();
    }

    public int hashCode() {
        // Hashes the same fields that equals compares, keeping equal records on equal hash codes;
        // because every field has a setter, changing a field after storing the record in a
        // hash-based collection changes its hash.
        return new HashCodeBuilder()
            .append(instTrailSerial)
            .append(flowName)
            .append(instId)
            .append(bserial)
            .append(inargsInfo)
            .append(startTime)
            .append(endTime)
            .append(runTimeLen)
            .append(dirName)
            .append(fileName)
            .append(fileState)
            .toHashCode();
    }

}
