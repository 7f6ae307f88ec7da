/*
 * Gives subclasses shared JDBC and HQL access, leaving only how connections are obtained and
 * released to them. Each JDBC method takes a connection through getConnection(0), binds queued
 * values in order from parameter 1 with stmtSetValueX, runs the statement and hands the connection
 * to freeConnection in a finally block. Update methods commit on that connection before returning.
 * Errors are logged and turned into a failure Ret plus a sentinel result such as null or -1 rather
 * than thrown. The HQL methods instead take a PsApiUnit from allocApiUnit, turn off its SQL
 * response logging, delegate, and free its handle in finally.
 */
package com.dormelio.pub.db;

import com.dormelio.api.local.PsApiUnit;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateQueue;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

public abstract class AbstractBcaDAO implements I_BcaDAO  {
    protected final static Log log = LogFactory.getLog();
    
	/**
	 * Copies every row into an Object[] whose index is the JDBC column minus one, e.g. a
	 * three-column result fills d[0..2] from getObject(1..3). An empty result still returns an
	 * empty list with r set to success; only an SQLException gives null.
	 */
	public List<Object[]>  sqlQuery (String sql, Queue<Object>fieldCriteria, Ret r){
        Connection c = getConnection(0);
        try {
            PreparedStatement stmt = c.prepareStatement(sql);
        	
            int i = 1;
    		if(fieldCriteria != null && ! fieldCriteria.isEmpty()){
    			// The for-each iterates without removing, so the caller's queue is left intact and
    			// its iteration order decides the parameter order.
    			for (Object v : fieldCriteria){
    				stmtSetValueX (stmt,i++,v);
    			}
    		}
    		
    		ResultSet rs = stmt.executeQuery();
    		List<Object[]> datas = new ArrayList<>();
    		int cols = rs.getMetaData().getColumnCount();
    		while(rs.next()){
    			Object[] d = new Object[cols];
    			for(int col=1;col<=cols;col++)
    				d[col-1]=rs.getObject(col);
    			datas.add(d);
    		}
    		rs.close();
            stmt.close();
            
            r.setSuccess("");
            return datas;
        } catch (SQLException ex) {
        	log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            r.setFailure(ex.toString());
            return null;
        }
        finally {
            freeConnection(c);
        }
	}

	@Override
	public List sqlQuery(String sql, Queue dynValuesQueue, I_PojoCreaterOnQuery pojoCreater, int maxRows, Ret r) {
		Connection c = getConnection(0);
        try {
            PreparedStatement stmt = c.prepareStatement(sql);
        	
            int i = 1;
    		if(dynValuesQueue != null && ! dynValuesQueue.isEmpty()){
    			for (Object v : dynValuesQueue){
    				stmtSetValueX (stmt,i++,v);
    			}
    		}
    		
    		if(maxRows > 0)
    		{
    			stmt.setMaxRows(maxRows);
    		}
    		
    		ResultSet rs = stmt.executeQuery();
    		List datas = new ArrayList<>();
    		int cols = rs.getMetaData().getColumnCount();
    	
    		while(rs.next()){
    			if(pojoCreater != null)
    			{
    				datas.add(pojoCreater.createPojo(rs));
    				continue;
    			}
    			Object[] d = new Object[cols];
    			for(int col=1;col<=cols;col++)
    				d[col-1]=rs.getObject(col);
    			datas.add(d);
    		}
    		rs.close();
            stmt.close();
            r.setSuccess("");
            return datas;
        } catch (Exception ex) {
        	log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            r.setFailure(ex.toString());
            return null;
        }
        finally {
            freeConnection(c);
        }
	}

	@Override
	public Ret sqlUpdate(String sql) {
		Connection c = getConnection(0);
        try {
            Statement stmt = c.createStatement();
        	
            stmt.executeUpdate(sql);
            stmt.close();
            // A commit failure is returned as a failure Ret.
            c.commit();
            return Ret.getSuccessRet ();
        } catch (SQLException ex) {
        	log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return Ret.getFailureRet(ex.toString());
        }
        finally {
            freeConnection(c);
        }
	}

	/**
	 * @param waitLen_ms 为0，立即得到，否则为在这个时间内得到，否则返回null
	 * @return
	 */
	public abstract Connection getConnection(int waitLen_ms) ;
	public abstract void freeConnection(Connection c) ;

	/**
	 * Picks the typed setter by the value's runtime class, checked in this order; anything else,
	 * including null and types such as BigDecimal, goes to setObject. For example an Integer 5
	 * uses setInt, while a Short 5 falls through to setObject.
	 */
	protected void stmtSetValueX(PreparedStatement stmt, int i, Object value) throws SQLException {
		if (value instanceof String) {
			stmt.setString(i, (String) value);
			return;
		} 
		else if (value instanceof Integer) {
			stmt.setInt(i, (Integer) value);
			return;
		} 
		else if (value instanceof Timestamp) {
			stmt.setTimestamp(i, (Timestamp) value);
			return;
		} 
		else if (value instanceof Long) {
			stmt.setLong(i, (Long) value);
			return;
		} 
		else if (value instanceof java.lang.Boolean) {
			stmt.setBoolean(i, (Boolean) value);
			return;
		} 
		else if (value instanceof java.lang.Float) {
			stmt.setFloat(i, (Float) value);
			return;
		} 
		else if (value instanceof java.lang.Double) {
			stmt.setDouble(i, (Double) value);
			return;
		} 
		stmt.setObject(i, value);
	}

	@Override
	public int sqlUpdate(String sql, Queue dynValuesQueue, Ret r) {
		Connection c = getConnection(0);
        try {
            PreparedStatement stmt = c.prepareStatement(sql);
        	
            int i = 1;
    		if(dynValuesQueue != null && ! dynValuesQueue.isEmpty()){
    			for (Object v : dynValuesQueue){
    				stmtSetValueX (stmt,i++,v);
    			}
    		}
    		
    		int rows = stmt.executeUpdate();
            stmt.close();
            c.commit();
            r.setSuccess("");
            return rows;
        } catch (Exception ex) {
        	log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            r.setFailure(ex.toString());
            return -1;
        }
        finally {
            freeConnection(c);
        }

	}

	@Override
	public Ret sqlsUpdate(String sql, Queue<Queue> hqlBindsQueue) {
		Connection c = getConnection(0);
        try {
            PreparedStatement stmt = c.prepareStatement(sql);
        	
            int i = 1;
    		if(hqlBindsQueue != null){
    			for (Queue dynValuesQueue : hqlBindsQueue){
    				// each batch row binds from the first parameter
    				i = 1;
    				if (dynValuesQueue != null){
    					for (Object v : dynValuesQueue){
    						stmtSetValueX (stmt,i++,v);
    					}
    				}
    				stmt.addBatch();
    			}
    			stmt.executeBatch();
    		}
    		else
    			stmt.executeUpdate();
    		
            stmt.close();
            
    		c.commit();
            return Ret.getSuccessRet ();
        } catch (Exception ex) {
        	log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return Ret.getFailureRet(ex.toString());
        }
        finally {
            freeConnection(c);
        }

	}

	@Override
	public int hqlUpdate(String hql, HqlParameters p) {
		// The unit's handle is freed in finally, so it is released even if hqlUpdate throws; every
		// HQL helper below follows the same pattern.
		PsApiUnit u = allocApiUnit ();
		try{
		u.setLogSqlRespEnable(false);
		return u.hqlUpdate(hql, p);
		}
		finally{
			u.freeHandle();
		}
	}

	@Override
	public boolean hqlsExec(Collection<ParaBindedHql> hqls) {
		PsApiUnit u = allocApiUnit();
		try {
			u.setLogSqlRespEnable(false);
			return u.hqlsUpdate(hqls);
		} finally {
			u.freeHandle();
		}
	}

	public List query(String hql, HqlParameters p, int maxRows) {
		PsApiUnit u = allocApiUnit();
		try {
			u.setLogSqlRespEnable(false);
			return u.hqlQuery(hql, p, maxRows);
		} finally {
			u.freeHandle();
		}
        
	}

	public int updatePersistObjects(PoUpdateQueue q) {
		PsApiUnit u = allocApiUnit();
		try{
		u.setLogSqlRespEnable(false);
		return u.updatePojos(q);
		}
		finally{
			u.freeHandle();
		}
	}

	/**
	 * Returns the unit's own Ret, read before the handle is freed, because updatePo reports its
	 * outcome only there.
	 */
	public Ret updatePO(PoUpdateAction act, Object pojo) {
		PsApiUnit u = allocApiUnit ();
		try{
		u.setLogSqlRespEnable(false);
		u.updatePo(act, pojo);
		return u.getRet();
		}
		finally{
			u.freeHandle();
		}
	}
	@Override
	public List query(String hql, HqlParameters p) {
		PsApiUnit u = allocApiUnit ();
		try{
		u.setLogSqlRespEnable(false);
		return u.hqlQuery(hql, p);
		}
		finally{
			u.freeHandle();
		}
	}

	@Override
	public Object queryUniqueResult(String hql, HqlParameters p, Ret ret) {
		PsApiUnit u = allocApiUnit ();
		try{
		u.setLogSqlRespEnable(false);
		Object o =  u.hqlQueryUniqueResult(hql, p);
		// Copies the unit's status into the caller's Ret before freeHandle runs, so the caller
		// keeps it.
		ret.copyFrom(u.getRet());
		return o;
		}
		finally{
			u.freeHandle();
		}
	}

	/**
	 * A commit SQLException is logged here and not rethrown, so the caller gets no sign of it from
	 * this method.
	 */
	protected void commitx(Connection c)
	{
		try {
			c.commit();
		} catch (SQLException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}
	}
}
