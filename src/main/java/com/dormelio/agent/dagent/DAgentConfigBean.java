/*
 * Plain holder of the agent's settings; DAgentConfig fills it in, and its initial values equal the
 * fallbacks used there.
 */
package com.dormelio.agent.dagent;

import java.util.LinkedList;
import java.util.Queue;

public class DAgentConfigBean {
	public  boolean isHibernateSqlLogEnabled = false;
	
	public  int dbConnectWaitLen_ms = 5000;
	
	public final Queue<EtlTransferUnit> defaultEtlTransferUnits = new LinkedList<EtlTransferUnit>();
	
	public int maxJdbcThreads = 200;
	
	public String sqlldrPath = "sqlldr";// Sqlldr running host path
}
