/*
 * Log record for a JDBC procedure call, bound to XML; summary() gives alias and procedure name as
 * key=value pairs.
 */
package com.dormelio.agent.dagent.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JdbcAct_BProcedure_LogBean implements I_BlogBean {

    public String alias;
    public String procName;

    @Override
    public String summary() {
        return String.format("alias=%s,procName=%s", alias, procName);
    }

}
