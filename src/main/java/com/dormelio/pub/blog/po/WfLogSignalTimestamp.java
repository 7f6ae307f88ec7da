/*
 * Holds one refresh record per appName as a mutable bean, with an ok flag and the latest refresh
 * time. equals and hashCode span all three fields, whereas the primary-key hash methods use
 * appName alone. getPkHashCode() and getPkHashCode(String) therefore agree for the same name,
 * while records for one app with different flags or times stay unequal.
 */
package com.dormelio.pub.blog.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 工作流的信号灯刷新时间日志记录，实体类
 * 
 * 
 */
public class WfLogSignalTimestamp implements I_WfPojo {

    protected String appName;
    
    /**
     * Primitive boolean, false unless set, so the key-only constructor yields a record flagged
     * false.
     */
    protected boolean okFlag;
    
    protected java.sql.Timestamp latestRefreshTime;
    

    public WfLogSignalTimestamp() {
    }

    /**
    * 主键的构造方法
    * 
    */
    public WfLogSignalTimestamp(String appName) {
        this.appName = appName;
    }

    /**
    * 全成员的构造方法
    * 
    */
    public WfLogSignalTimestamp(String appName, boolean okFlag, java.sql.Timestamp latestRefreshTime) {
        this.appName = appName;
        this.okFlag = okFlag;
        this.latestRefreshTime = latestRefreshTime;
    }


    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    public boolean isOkFlag() {
        return this.okFlag;
    }

    public void setOkFlag(boolean okFlag) {
        this.okFlag = okFlag;
    }


    public java.sql.Timestamp getLatestRefreshTime() {
        return this.latestRefreshTime;
    }

    public void setLatestRefreshTime(java.sql.Timestamp latestRefreshTime) {
        this.latestRefreshTime = latestRefreshTime;
    }

    public int hashCode() {
        // HashCodeBuilder adds 0 for true and 1 for false, so flipping okFlag changes the hash
        // even when the other fields are equal.
        return new HashCodeBuilder().append(appName).append(okFlag).append(latestRefreshTime).toHashCode();
    }

    public boolean equals(Object other) {
        if (!(other instanceof WfLogSignalTimestamp)) return false;
        WfLogSignalTimestamp castOther = (WfLogSignalTimestamp) other;
        return new EqualsBuilder()
                .append(this.appName, castOther.appName)
                .append(this.okFlag, castOther.okFlag)
                .append(this.latestRefreshTime, castOther.latestRefreshTime)
                .isEquals();
    }

    public String toString() {
        return new ToStringBuilder(this)
                .append("appName", getAppName())
                .append("okFlag", isOkFlag())
                .append("latestRefreshTime", getLatestRefreshTime())
                .toString();
    }

    public int getPkHashCode() {
        return new HashCodeBuilder().append(appName).toHashCode();
    }

    public int getPkHashCode(String criteria) {
        Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        // Only the "appName" entry is read and other criteria entries are ignored. A map with no
        // such entry returns null here, which hashes like a null name.
        String appName = criteriaMap.get("appName");
        return getStaticPkHashCode(appName);
    }

    /**
     * Example: appName "ab" has String hash 3105, so the result is 17*37+3105 = 3734.
     */
    static public int getStaticPkHashCode(String appName) {
        return new HashCodeBuilder().append(appName).toHashCode();
    }

}
