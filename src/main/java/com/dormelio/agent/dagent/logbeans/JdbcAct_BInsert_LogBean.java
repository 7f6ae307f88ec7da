/*
 * Log record for a JDBC insert activity, bound to XML; summary() lists alias, table name and SQL
 * as comma-separated key=value pairs.
 */
package com.dormelio.agent.dagent.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JdbcAct_BInsert_LogBean implements I_BlogBean {

    public String alias;
    public String tableName;
    public String sql;

    @Override
    public String summary() {
        return String.format("alias=%s,tableName=%s,sql=%s", alias, tableName, sql);
    }

}
