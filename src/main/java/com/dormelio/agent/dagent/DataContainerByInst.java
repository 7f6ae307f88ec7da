/*
 * Per-instance holder of a process instance's table-data and JDBC subjects.
 */
package com.dormelio.agent.dagent;

import com.dormelio.agent.dagent.jdbc.JdbcSubj;
import com.dormelio.agent.dagent.td.TableDataSubj;

import java.util.HashMap;

/**
 * 这个变量空间对象是和流程实例一一对应的。通俗的说，就是某个流程的运行时变量 
 */
public class DataContainerByInst {
	/**
	 * one instance has one DataContainerByInst
	 */
	public final int instID;
	
	/**
	 * The constructor leaves both maps null, so they must be assigned before use.
	 */
	public HashMap<Integer, TableDataSubj> tableDatas;
	
	public HashMap<Integer, JdbcSubj>  jdbcSubjects;
	
	public DataContainerByInst(int instID) {
		this.instID = instID;
	}
}
