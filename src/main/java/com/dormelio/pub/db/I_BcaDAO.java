/*
 * Declares a data-access contract: batch and single SQL updates with Queue arguments, SQL queries
 * taking an I_PojoCreaterOnQuery and a read size, HQL queries, unique-result queries and updates
 * bound by HqlParameters, batch execution of ParaBindedHql, and PsApiUnit allocation.
 */
package com.dormelio.pub.db;

import com.dormelio.api.local.PsApiUnit;
import com.dormelio.api.pub.Ret;

import java.util.Collection;
import java.util.List;
import java.util.Queue;

public interface I_BcaDAO {

	public PsApiUnit allocApiUnit();
		
	public Ret sqlsUpdate(String sql, Queue<Queue> args);
	
	public List sqlQuery(String sql, Queue args,
                         I_PojoCreaterOnQuery pojoCreater, int onceRead, Ret ret);

	
	public Ret sqlUpdate(String sql);
	
	public int sqlUpdate(String sql, Queue args, Ret ret);
	
	public List query(String hql, HqlParameters hqlParameters);

	public Object queryUniqueResult(String hql, HqlParameters hqlParameters, Ret ret);
	
	public int hqlUpdate(String hql, HqlParameters hqlParameters);
	
	public boolean hqlsExec(Collection<ParaBindedHql> hqls);
	
}
