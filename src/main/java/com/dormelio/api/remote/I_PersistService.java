/*
 * Remote persistence contract covering HQL and SQL queries and updates, saving, updating and
 * deleting persistent objects, stored procedures and serial generation. getHandle takes a caller
 * name and freeHandle takes an int handle; that int is the first argument of every other method
 * except loadFactory, which takes a configuration name, a caller name and a flag instead. Objects
 * and collections passed in are serialized to the server, so they must be serializable, and the
 * caller's copies are left unchanged.
 */
package com.dormelio.api.remote;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.pub.db.HqlFieldValuePairList;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateBean;
import com.dormelio.service.ps.PoUpdateQueue;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

public interface I_PersistService extends I_WfRemote{
    public abstract SRDU hqlstrUpdate(int handle, Collection<String> hqllist) throws RemoteException;

    public abstract SRDU getHandle(String callName) throws RemoteException;

    public abstract SRDU freeHandle(int handle) throws RemoteException;

    /**
     * Two overloads, one checking a single PO name and one checking an array of names.
     */
    public abstract SRDU checkPoClassLoaded(int handle, String poName) throws RemoteException;

    public abstract SRDU checkPoClassLoaded(int handle,
                                            String[] poNames) throws RemoteException;

    public abstract SRDU testConnection(int handle, String handleId) throws RemoteException;

    /**
     * A later overload adds an int maxStep, and hqlQuery_uniqueResult takes the same arguments as
     * this form.
     */
    public abstract SRDU hqlQuery(int handle, String queryHql, HqlParameters vals) throws RemoteException;

    public abstract SRDU hqlQuery_uniqueResult(int handle, String queryHql,
                                               HqlParameters vals) throws RemoteException;

    public abstract SRDU hqlUpdate(int handle, String hql, HqlParameters vals) throws RemoteException;

    /**
     * Batch form taking parameter-bound HQL objects, whereas hqlstrUpdate above takes plain
     * strings.
     */
    public abstract SRDU hqlsUpdate(int handle, Collection<ParaBindedHql> hqllist) throws RemoteException;

    public abstract SRDU savePersistObject(int handle, Object po) throws RemoteException;

    /**
     * Each single-object method has a plural form taking a raw Collection, so element types are
     * not checked at compile time.
     */
    public abstract SRDU savePersistObjects(int handle, Collection poList) throws RemoteException;

    public abstract SRDU updatePersistObject(int handle, Object po) throws RemoteException;

    public abstract SRDU updatePersistObjects(int handle, Collection poList) throws RemoteException;

    public abstract SRDU saveOrUpdatePersistObject(int handle, Object po) throws RemoteException;

    public abstract SRDU saveOrUpdatePersistObjects(int handle, Collection poList) throws RemoteException;

    public abstract SRDU deletePersistObject(int handle, Object po) throws RemoteException;

    public abstract SRDU deletePersistObjects(int handle, Collection poList) throws RemoteException;

    public abstract SRDU sqlUpdate(int handle, String sqlstr) throws RemoteException;

    public abstract SRDU sqlsUpdate(int handle, Collection<String> sqllist) throws RemoteException;

    /**
     * Parameters are keyed by String here, unlike I_DAgentApi.execProcedure, which keys them by
     * Integer; the next overload takes no parameters at all.
     */
    public abstract SRDU execProcedure(int handle, String strProcedure,
                                       Map<String, RuntimeBindedPropValue_Input> inPara,
                                       Map<String, RuntimeBindedPropValue_Output> outPara) throws RemoteException;

    public abstract SRDU execProcedure(int handle, String strProcedure) throws RemoteException;

    public abstract SRDU updatePo(int handle, PoUpdateBean poub) throws RemoteException;

    public abstract SRDU updatePojos(int handle, PoUpdateQueue poqueue) throws RemoteException;

    /**
     * The field-value pairs arrive as one HqlFieldValuePairList, and wantSerialNums is a plain int
     * count.
     */
    public abstract SRDU requestSerialGenerator(int handle, String flowCode,
                                                String resgoupSerial, HqlFieldValuePairList fvPairs,
                                                int wantSerialNums) throws RemoteException;

    public abstract SRDU getNextSerial(int handle, String code) throws RemoteException;

    public abstract SRDU hqlQuery(int handle, String queryHql,
                                  HqlParameters vals, int maxStep) throws RemoteException;

    /**
     * Takes one PoUpdateAction for the whole raw collection, whereas updatePo and updatePojos take
     * a PoUpdateBean or a PoUpdateQueue.
     */
    public abstract SRDU updatePoQueue(int handle, PoUpdateAction updateType,
                                       Collection poList) throws RemoteException;

    public abstract SRDU loadFactory(String configName, String callName,
                                     boolean inversedDecoder) throws RemoteException;

    public abstract SRDU getSession(int handle) throws RemoteException;

    public abstract SRDU sqlQuery(int handle, String strSQL, String poName) throws RemoteException;    
}
