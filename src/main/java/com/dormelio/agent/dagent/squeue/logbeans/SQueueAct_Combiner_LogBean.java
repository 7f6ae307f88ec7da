/*
 * JAXB-serializable log record for a row-combining step, holding the target list text, the row
 * limit and the count of rows combined. Every value is read and written through its getter and
 * setter pair.
 */
package com.dormelio.agent.dagent.squeue.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With PROPERTY access JAXB marshals through the public getter/setter pairs, so a new field is
 * only written to the log XML if it gets both accessors.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class SQueueAct_Combiner_LogBean implements I_BlogBean {

    private String combineTargetList;
    private int limitRowsToCombine;
    private int combinedRows;

    /**
     * Always yields an empty string, so this record adds no summary text wherever summary() is
     * shown.
     */
    @Override
    public String summary() {
        return String.format("");
    }

    public String getCombineTargetList() {
        return combineTargetList;
    }

    public void setCombineTargetList(String combineTargetList) {
        this.combineTargetList = combineTargetList;
    }

    public int getLimitRowsToCombine() {
        return limitRowsToCombine;
    }

    public void setLimitRowsToCombine(int limitRowsToCombine) {
        this.limitRowsToCombine = limitRowsToCombine;
    }

    public int getCombinedRows() {
        return combinedRows;
    }

    public void setCombinedRows(int combinedRows) {
        this.combinedRows = combinedRows;
    }
}
