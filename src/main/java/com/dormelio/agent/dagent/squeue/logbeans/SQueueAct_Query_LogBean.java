/*
 * Log record of one SQueueAct_Query run, holding the alias, the query SQL and the clearBeforeFill
 * flag. Its fields reach the user through TdAct_Query_LogViewForm, not through summary().
 */
package com.dormelio.agent.dagent.squeue.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB maps this bean through its getters and setters (PROPERTY access).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class SQueueAct_Query_LogBean implements I_BlogBean {

    /**
     * Alias and sql start empty, so the viewer shows blanks rather than "null" for a bean that was
     * never filled.
     */
    private String alias = "";
    private String sql = "";
    /**
     * Defaults to false; the viewer prints it as "clearBeforeFill: false".
     */
    private boolean clearBeforeFill;

    public SQueueAct_Query_LogBean() {
    }

    @Override
    public String summary() {
        // The summary is always an empty string, as TdAct_Query_LogBean.
        return String.format("");
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public boolean isClearBeforeFill() {
        return clearBeforeFill;
    }

    public void setClearBeforeFill(boolean clearBeforeFill) {
        this.clearBeforeFill = clearBeforeFill;
    }
}
