/*
 * Log record for one JDBC SQL statement, bound to XML; summary() prints alias, SQL and rowCount.
 */
package com.dormelio.agent.dagent.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JdbcAct_BSql_LogBean implements I_BlogBean {

    public String alias;
    public String sql;
    /**
     * Stays -1 until a row count is assigned, so -1 in a summary means no count was recorded.
     */
    public int rowCount = -1;

    @Override
    public String summary() {
        return String.format("alias=%s,sql=%s,rowCount=%d", alias, sql, rowCount);
    }

}
