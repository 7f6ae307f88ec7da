/*
 * Carries one outgoing route of a workflow node as a serializable value: its connection label,
 * priority, condition expression and a text description of the destination node, filled by setters
 * and rendered by toString for display or logging.
 */
package com.dormelio.agent.magent.app;

import java.io.Serializable;

public class MaoBean_FollowedRoute implements Serializable {
	
	/**
	 * Kept fixed so serialized instances stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 20090527L;
	
	private String connectionLabel;
	private int priority;
	private String expression;
	private String dnDesc;
	
    public MaoBean_FollowedRoute() { }
    
    public String getConnectionLabel() {
        return connectionLabel;
    }

    public void setConnectionLabel(String connectionLabel) {
        this.connectionLabel = connectionLabel;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getDnDesc() {
        return dnDesc;
    }

    public void setDnDesc(String dnDesc) {
        this.dnDesc = dnDesc;
    }
    
    @Override
    public String toString() {
        // Null fields print as null, e.g. label yes, priority 2 and no expression give
        // connectionLabel=yes, priority=2, expression=null, dnDesc=... with the description last.
        StringBuffer sb = new StringBuffer();
        sb.append("connectionLabel=").append(connectionLabel).append(", ")			
			.append("priority=").append(priority).append(", ")
			.append("expression=").append(expression).append(", ")
			.append("dnDesc=").append(dnDesc);
        return sb.toString();
    }
}
