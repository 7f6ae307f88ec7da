/*
 * Per-procedure ETL log entry: it holds the source and target node and entity, the query, clear
 * and insert SQL used, the counts of rows that succeeded or failed, and the failing row numbers.
 * It is Serializable and bound to XML, and toString() gives a one-line form for logs.
 */
package com.dormelio.agent.dagent.logbeans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EtlProc implements Serializable {

    /**
     * Fixed id for Java serialization; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 20090527L;

    public int funcId;

    public String functionName;   // 表达式使用的是哪个
    public String sourceAlias;    // rdbm 模式， 表示源端 节点db  实例名
    public String targetAlias;    // rdbm 模式， 表示目标端 节点db 实例名

    public String sourceEntity;   // 表级名称  rdbm 模式中表示表名
    public String targetEntity;   // 表级名称

    public String querySql;  // 在源端查询用的sql
    public String clearSql;  // 清理目标端的 sql
    public String insertSql; // 插入目标端的 sql

    public int successRows = 0;
    public int failureRows = 0;

    public List<Integer> failRowNoList = new ArrayList<>(); // 本次失败中，所有 rowNum列表

    public long startTime;
    public long endTime;

    public int retVal;  // 本次运行的 返回值
    public String info; // 运行词条

    public EtlProc() {
    }

    @Override
    public String toString() {
        // Example: functionName f, src.T1 to dst.T2 with 5 good and 1 bad rows prints
        // "functionName=f, src.T1->dst.T2, successRows=5, failureRows=1"; null fields print as
        // null.
        return new StringBuffer()
                .append("functionName=").append(functionName).append(", ")
                .append(sourceAlias).append('.').append(sourceEntity).append("->")
                .append(targetAlias).append('.').append(targetEntity).append(", ")
                .append("successRows=").append(successRows)
                .append(", failureRows=").append(failureRows)
                .toString();
    }
}
