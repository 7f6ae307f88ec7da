/*
 * Client-side wrapper that forwards persistence work (handles, HQL and SQL queries and updates,
 * stored procedures, object updates, serial numbers, sessions) to an I_PersistService that is
 * either looked up over RMI or handed in by loopbackConnect. Most methods take a handle from
 * getHandle, call the service, copy the reply's status code and info into the caller's Ret, and
 * then unwrap the reply object. Most exceptions are logged and turned into status -2 with a
 * sentinel return of -1, null or false. The shared api field must be set by reconnectServer or
 * loopbackConnect before any call. saveEx and hqlEx show the intended order: get a handle, use it,
 * free it.
 */
package com.dormelio.api.local;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_PersistService;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.HqlFieldValuePairList;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateBean;
import com.dormelio.service.ps.PoUpdateQueue;

import java.rmi.Naming;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Session;

/**
 * PersistService客户端API<br>
 */
public class PersistClientApi extends AbstractLocalRmiApi{
	
	

	/**
	 * Service every call goes through; it is null before connecting and after disconnectServer,
	 * and then each wrapped call throws inside its try and reports status -2.
	 */
	public I_PersistService api=null;
	
			
	public PersistClientApi()
	{
		super(false);
	}
	
	/**
	 * Ignores n and always returns the same fixed message.
	 */
	public String getTestString(int n) {
		return "the new API not implement this func.";
	}
	
	/**
	 * Returns the same service reference as an I_WfRemote, which compiles because I_PersistService
	 * is a subtype of it.
	 */
	@Override
	public I_WfRemote getWfRemote()
	{
		return api;
	}
	

	@Override
	public void disconnectServer() {
		// Only drops the reference, so later calls fail with status -2 until a reconnect or
		// loopback sets it again.
		api=null;
		log.info("PersistService connection is closed.");
	}

	

	@Override
	public Ret reconnectServer() {
		try
		{
			// The URL is built only when none is set yet: the active host configured for "bca-ps"
			// plus "/persist", so a host value H yields "H/persist".
			if ( url==null || url.isEmpty() )
				url=PubConfig.getConfig().getActiveServerHost("bca-ps") + "/" + "persist";
			
			if ( SGlobal.debugLogEnable )
				log.debug("Naming.lookup(%s)....",url);
			api=(I_PersistService)Naming.lookup(url);
			
			// Checked only when assertions are enabled; otherwise a null result would fail at the
			// heartbeat and land in the catch.
			assert(api!=null);
			
			// A heartbeat round trip confirms the stub reaches a live server before readiness is
			// set; if it throws, setReady is never reached and a failure Ret is returned.
			api.heartBeat();
			
			log.info("Persist Service connection ready:<%s>.",url);
			
			setReady(true);
			return Ret.getSuccessRet();
        }
        catch (Exception e)
		{			
        	// 有异常，说明连接服务端未成功。
			log.fatal(e.toString(), e);
			
			return Ret.getFailureRet(e.toString());
		}
	}
	

	
	
	/**
	 * Returns the server-issued handle that the other methods take, or -1 on failure with the
	 * reason left in ret; saveEx and hqlEx treat any value <= 0 as failure.
	 */
	public int getHandle(String alias,Ret ret)
	{
		try
		{
			SRDU rdu=api.getHandle(alias);
				
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			// The status is checked before unboxing because a failed reply need not carry an
			// Integer.
			if ( ret.isRetSuccess()==false )
				return -1;
						
			return ((Integer)rdu.getRetObject()).intValue();
		}
		
		catch(Exception e)
		{
			log.error(e.toString(), e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return -1;
		}
	}
	
	/**
	 * Releases a handle obtained from getHandle; the boolean mirrors the reply's success flag.
	 */
	public boolean freeHandle(int handle,Ret ret)
	{
		try
		{
			SRDU rdu=api.freeHandle(handle);
				
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			
			return rdu.isRetSuccess();
		}
		
		catch(Exception e)
		{
			log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(),e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return false;
		}
	}
	
	public boolean checkPoClassLoaded(int handle,String poClass,Ret ret)
	{
		try
		{
			SRDU rdu=api.checkPoClassLoaded(handle,poClass);
			
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			
			return rdu.isRetSuccess();
		}
		
		catch(Exception e)
		{	
			// The message names the class being checked, so a failure can be traced to a specific
			// persistent class.
			String msg=String.format("persistApi.checkPoClassLoaded error on <%s>:%s", poClass,e.toString());
			ret.setRetVal(-2);
			ret.setInfo(msg);
			log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(),e);
			return false;
		}
	}
	
	/**
	 * 实现 {@link I_PersistService#checkPoClassLoaded(int, String[]) I_PersistService} 之同名接口。
	 */
	public boolean checkPoClassLoaded(int handle,String [] poClasses,Ret ret)
	{
		try
		{
			SRDU rdu=api.checkPoClassLoaded(handle,poClasses);
						
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			
			return rdu.isRetSuccess();
		}
		
		catch(Exception e)
		{
			log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(),e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return false;
		}
	}
	
	
	/**
	 * Runs qrySQL through the handle on the server as a connectivity probe; the result is only the
	 * success flag plus the info in ret.
	 */
	public boolean testConnection(int handle,String qrySQL,Ret ret)
	{
		try
		{
			assert(ret!=null);
			
			SRDU rdu=api.testConnection(handle, qrySQL);
				
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			
			return rdu.isRetSuccess();
		}
		
		catch(Exception e)
		{
			log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(),e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return false;
		}
	}
	
	public java.util.Map hqlQuery(int handle,String hql,String keyFieldName, Class mapImplClass,Ret ret)
	{
		return hqlQuery(handle, hql, null, keyFieldName, mapImplClass, ret);
	}
	
	/**
	 * Runs the list query and indexes each row by its bean property keyFieldName into a new
	 * instance of mapImplClass, which therefore needs an accessible no-arg constructor. With
	 * duplicate keys the later row wins: rows with ids 1, 2, 1 give two entries, and key 1 maps to
	 * the third row.
	 */
	public java.util.Map hqlQuery(int handle,String hql,HqlParameters hqlParameters,String keyFieldName, Class mapImplClass,Ret ret)
	{
		try
		{
			List datas=hqlQuery(handle, hql,hqlParameters, ret);
			
			// On a query failure, the status and info already written by the list query stay in
			// ret.
			if ( ret.isRetSuccess()==false )
				return null;
			
			Map m=(Map)mapImplClass.newInstance();
			
			Iterator ite=datas.iterator();
			
			while(ite.hasNext())
			{
				Object data=ite.next();
				
				Object key=PropertyUtils.getProperty(data, keyFieldName);
				
				m.put(key,data);
			}
			
			return m;
		}
		catch(Exception e)
		{
			// Unlike the other methods, a failure here sets -1 and appends to the existing info
			// instead of replacing it.
			ret.setRetVal(-1);
			ret.addInfo(e.toString());
			log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(),e);
			
			return null;
		}
	}
	
	public List hqlQuery(int handle,String hql,Ret ret)
	{
		return hqlQuery(handle, hql, null, ret);
	}
	
	/**
	 * The returned list is whatever object the server sent, and it is returned without checking
	 * the status, so callers should test ret first.
	 */
	public List hqlQuery(int handle,String hql,HqlParameters hqlParameters,Ret ret)
	{
		try
		{
			assert(ret!=null);
			SRDU rdu=api.hqlQuery(handle, hql,hqlParameters);
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			return (List)rdu.getRetObject();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.hqlQuery <%s> error: %s",hql,e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return null;
		}
	}
	
	public Object hqlQuery_uniqueResult(int handle,String hql,Ret ret)
	{
		return hqlQuery_uniqueResult(handle,hql,null,ret);
	}
	
	public Object hqlQuery_uniqueResult(int handle,String hql,HqlParameters hqlParameters,Ret ret)
	{
		try
		{
			SRDU rdu=api.hqlQuery_uniqueResult(handle, hql,hqlParameters);
			
			ret.copyFrom(rdu);
			
			// Zero is treated as the success code here; any other value returns null even if an
			// object came back.
			if ( rdu.getRetVal()!=0 )
				return null;
				
			return rdu.getRetObject();
		}
		catch(Exception ex)
		{
			String msg=String.format("persistApi.hqlQuery <%s> error: %s",hql,ex.toString());
			log.error(msg,ex);
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			return null;
		}
	}
	
	/**
	 * Sends all statements in one remote call and returns the Integer the server reports.
	 */
	public int sqlsUpdate(int handle, Collection<String> sqls, Ret ret)
	{
		try
		{
			SRDU rdu=api.sqlsUpdate(handle, sqls);
				
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			
			return ((Integer)rdu.getRetObject()).intValue();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.sqlUpdateCollection error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return -1;
		}
	}
	
	public int hqlUpdate(int handle, String hql, Ret ret)
	{	
		return hqlUpdate(handle,hql,null,ret);
	}

	public int hqlUpdate(int handle, String hql,HqlParameters hqlParameters, Ret ret)
	{	
		try
		{
			SRDU rdu=api.hqlUpdate(handle, hql,hqlParameters);
				
			// copyFrom takes the whole status from the reply, and the result object is unboxed
			// without a status check.
			ret.copyFrom(rdu);
			
			return ((Integer)rdu.getRetObject()).intValue();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.hqlUpdate error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return -1;
		}
	}
	
	
	/**
	 * Sends a batch of parameter-bound statements in one call; only the success flag is returned.
	 */
	public boolean hqlsUpdate(int handle,Collection<ParaBindedHql> hqls,Ret ret)
	{
		try
		{
			SRDU rdu=api.hqlsUpdate(handle, hqls);
				
			ret.copyFrom(rdu);
			
			return rdu.isRetSuccess();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.hqlsUpdate error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return false;
		}
	}
	
	public int sqlUpdate(int handle, String sql, Ret ret)
	{	
		try
		{
			SRDU rdu=api.sqlUpdate(handle, sql);
				
			ret.copyFrom(rdu);
			
			// The status is checked before unboxing, so a failed update returns -1 rather than
			// reading the result object.
			if ( rdu.isRetSuccess()==false )
				return -1;
				
			return ((Integer)rdu.getRetObject()).intValue();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.sqlUpdate error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return -1;
		}
	}

	/**
	 * Passes the input and output variable buffers to the server and returns the map it sends
	 * back, unchecked cast included.
	 */
	public java.util.Map<String, Object> execProcedure(int handle, String procedureName, Map<String, RuntimeBindedPropValue_Input> inputVarBuf, Map<String, RuntimeBindedPropValue_Output> outputVarBuf, Ret ret)
	{
		try
		{
			SRDU rdu=api.execProcedure(handle, procedureName, inputVarBuf, outputVarBuf);
			
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			
			return (java.util.Map<String, Object>)rdu.getRetObject();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.execProcedure error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return null;
		}
	}
	
	public java.util.Map<String, Object> execProcedure(int handle, String procedureName, Ret ret)
	{
		try
		{
			SRDU rdu=api.execProcedure(handle, procedureName);
				
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			
			return (java.util.Map<String, Object>)rdu.getRetObject();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.execProcedure error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return null;
		}
	}
	
	/**
	 * Wraps the action and object into a PoUpdateBean and goes through the bean overload.
	 */
	public int updatePo(int handle, PoUpdateAction act, Object po, Ret ret)
	{	
		return updatePo(handle, new PoUpdateBean(act,po), ret);
	}
	
	public int updatePo(int handle, PoUpdateBean bean, Ret ret)
	{	
		try
		{
			SRDU rdu=api.updatePo(handle, bean);
			
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			
			return ((Integer)rdu.getRetObject()).intValue();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.updatePo error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return -1;
		}
	}
	
	/**
	 * Applies a whole queue of updates in one remote call and returns the Integer the server
	 * reports.
	 */
	public int updatePojos(int handle, PoUpdateQueue queue, Ret ret)
	{	
		try
		{
			SRDU rdu=api.updatePojos(handle, queue);
			
			ret.copyFrom(rdu);
			
			return ((Integer)rdu.getRetObject()).intValue();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.updatePo error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return -1;
		}
	}
	
	/**
	 * Applies the same action to every object in poQueue through the server's updatePoQueue; the
	 * result is read from ret after the copy.
	 */
	public boolean updatePoCollection(int handle, PoUpdateAction act, Collection poQueue, Ret ret)
	{
		try
		{
			assert(ret!=null);
			
			SRDU rdu=api.updatePoQueue(handle, act, poQueue);
			ret.copyFrom(rdu);
			
			return ret.isRetSuccess();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.updatePoQueue error: %s",e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return false;
		}
	}

	/**
	 * Returns a generator key (shandle) for getNextSerial. The field/value pairs and initSerial
	 * are passed through unchanged; null is returned on failure.
	 */
	public String requestSerialGenerator(int handle,String poClass,String serialField,HqlFieldValuePairList hqlFieldValuePairList,int initSerial,Ret ret)
	{	
		try
		{
			SRDU rdu=api.requestSerialGenerator(handle, poClass, serialField, hqlFieldValuePairList, initSerial);
			ret.copyFrom(rdu);
			if ( rdu.isRetSuccess()==false )
				return null;
			
			return ((String)rdu.getRetObject());
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.regSerialGenerator error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return null;
		}
	}
	
	/**
	 * Registers a generator with no field/value pairs and an initial serial of 0.
	 */
	public String regSerialGenerator(int handle,String poClass,String serialField,Ret ret)
	{
		return requestSerialGenerator(handle,poClass,serialField,null,0,ret);
	}
		
	public int getNextSerial(int handle,String shandle,Ret ret)
	{		
		try
		{
			SRDU rdu=api.getNextSerial(handle, shandle);
			ret.copyFrom(rdu);
			if ( rdu.isRetSuccess()==false )
				return -1;
			
			return ((Integer)rdu.getRetObject()).intValue();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.getNextSerial error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return -1;
		}
		
	}
	
	/**
	 * Registers the generator and draws the next value on every call; -1 means one of the two
	 * steps failed, and ret holds that step's status.
	 */
	public int getNextSerial(int handle,String poClass,String serialField,Ret ret)
	{
		String shandle=regSerialGenerator(handle,poClass,serialField,ret);
		if ( shandle==null )
			return -1;
		return this.getNextSerial(handle, shandle, ret);
	}
	
	/**
	 * maxRowSize is passed to the server to limit the rows returned.
	 */
	public List hqlQuery(int handle,String hql,int maxRowSize,Ret ret)
	{
		return hqlQuery(handle, hql,null,maxRowSize, ret);
	}
	
	
	public List hqlQuery(int handle,String hql,HqlParameters hqlParameters,int maxRowSize,Ret ret)
	{
		try
		{
			assert(ret!=null);
			SRDU rdu=api.hqlQuery(handle, hql,hqlParameters,maxRowSize);
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			return (List)rdu.getRetObject();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.hqlQuery <%s> error: %s",hql,e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return null;
		}
	}
	
	
	/**
	 * Uses an in-process service instead of an RMI lookup. Readiness follows whether remote is
	 * non-null, but the method always returns true.
	 */
	@Override
	public boolean loopbackConnect(I_WfRemote remote) 
	{ 
		api=(I_PersistService)remote; 
		setReady(remote!=null);
		return true; 
	}

	/**
	 * Asks the server to load the factory for alias from configFile; reloadForcely is passed
	 * through.
	 */
	public boolean loadFactory(String alias,String configFile,boolean reloadForcely,Ret ret) {
		try {
			assert(ret!=null);
			SRDU rdu=api.loadFactory(alias,configFile,reloadForcely);
			ret.copyFrom(rdu);
			return ret.isRetSuccess();
		} catch (Exception e) {
			log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(),e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return false;
		}
	}

	/**
	 * Returns the server's Session only when the reply succeeded; the caller must release it with
	 * closeSession.
	 */
	public Session getSession(int handle, Ret ret) {
		try {
			assert(ret!=null);
			SRDU rdu = api.getSession(handle);
			ret.copyFrom(rdu);
			return rdu.isRetSuccess()?(Session)rdu.getRetObject():null;
		}catch(Exception ex) {
			log.error("persistApi.getSession error:" + ex.getMessage(),ex);
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			return null;
		}
	}

	/**
	 * Closes the session directly without the service; any exception, including one from a null
	 * session, becomes a failure Ret.
	 */
	public Ret closeSession(Session session) {
		try {
			session.close();
			return Ret.getSuccessRet();
		}catch(Exception ex) {
			log.error("persistApi.closeSession error:" + ex.getMessage(),ex);
			return Ret.getFailureRet(ex.toString());
		}
	}

	
	/**
	 * Like hqlsUpdate, but the statements are plain strings with no bound parameters.
	 */
	public boolean hqlstrUpdate(int handle,Collection<String> hqls,Ret ret)
	{
		try
		{
			SRDU rdu=api.hqlstrUpdate(handle, hqls);
				
			ret.copyFrom(rdu);
			
			return rdu.isRetSuccess();
		}
		catch(Exception e)
		{
			String msg=String.format("persistApi.hqlstrUpdate error:"+e.toString());
			log.error(msg,e);
			ret.setRetVal(-2);
			ret.setInfo(e.toString());
			return false;
		}
	}
	
	/**
	 * updatePo catches its own exceptions, so the handle is always freed after a successful
	 * getHandle. The free uses a throwaway Ret so its status cannot overwrite the update's status
	 * in ret.
	 */
	public int saveEx(String alias,Object pojo,PoUpdateAction act,Ret ret) {
		int handle = getHandle(alias,ret);
		if(handle<=0) {
			return -1;
		}else {
			int rows = this.updatePo(handle, act, pojo, ret);
			freeHandle(handle,new Ret());
			return rows;
		}
	}
	
	public int hqlEx(String alias, String hql, Ret ret)
	{
		return hqlEx(alias,hql,null,ret);
	}
	
	/**
	 * Same acquire, use and free pattern as saveEx; it returns the update's Integer, or -1 when no
	 * handle could be obtained.
	 */
	public int hqlEx(String alias, String hql,HqlParameters hqlParameters, Ret ret)
	{	
		int handle = getHandle(alias,ret);
		if(handle<=0) {
			return -1;
		}else {
			int rows = this.hqlUpdate(handle, hql, hqlParameters, ret);
			freeHandle(handle,new Ret());
			return rows;
		}
	}
	
	/**
	 * Runs native SQL and returns the server's list, which is mapped to the entity class named by
	 * toEntityClass; the status is not checked before returning.
	 */
	public List sqlQuery(int handle, String sql, String toEntityClass, Ret ret) {
		try {
			assert(ret!=null);
			SRDU rdu = api.sqlQuery(handle, sql,toEntityClass);
			ret.setRetVal(rdu.getRetVal());
			ret.setInfo(rdu.getInfoString());
			return (List)rdu.getRetObject();
		}catch(Exception ex) {
			String msg = String.format("persistApi.sqlQuery <%s> error: %s",sql,ex.toString());
			log.error(msg,ex);
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			return null;
		}
	}
}
