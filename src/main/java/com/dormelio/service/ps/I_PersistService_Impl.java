/*
 * Exposes remote persistence operations over integer handles. getHandle resolves a session manager
 * by alias and registers it in the shared PersistWorkSpace. Every other handle-based method looks
 * up the PersistWorkUnit for that handle, delegates to Htool or to the unit's WfSessionManager,
 * and packs the outcome into an SRDU whose success flag, info text and return object the caller
 * reads. A handle must be obtained before use and released with freeHandle. An unknown handle
 * makes each method return a failure with "error handle." rather than throw.
 */
package com.dormelio.service.ps;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.jdbc.BindableProcedureRunner;
import com.dormelio.agent.dagent.jdbc.I_BindableProcedureCaller;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_PersistService;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.db.HqlFieldValuePairList;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.WfUnicastRemoteObject;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.hibernate.Session;

public class I_PersistService_Impl extends WfUnicastRemoteObject implements I_PersistService {

    /**
     * Shared workspace holding the alias lookup and the handle table; every call resolves its
     * state through it, and this object keeps no per-handle state of its own.
     */
    final PersistWorkSpace ws;

    /**
     * wholeURL goes to the remote-object superclass, and ws is the workspace that every later call
     * reads handles from.
     */
    public I_PersistService_Impl(PersistWorkSpace ws, String wholeURL)throws RemoteException
    {
    	super(wholeURL);
        this.ws = ws;
    }


    @Override
    public SRDU getHandle(String alias) throws RemoteException {
         // A null manager means the workspace does not know the alias, and in that case no handle
         // is created.
         WfSessionManager sm = ws.getSessionManager(alias);
         if(sm == null)
         {
             return SRDU.getFailureRDU("SessionManager for alias <%s> not found.",alias);
         }
         // The new handle is returned as an Integer in the return object, and clients pass it to
         // every other method until freeHandle.
         int handle = ws.createSessionManagerHandle(sm);
         SRDU rdu = SRDU.getSuccessRDU();
         rdu.setRetObject(handle);
         return rdu;
    }

    @Override
    public SRDU freeHandle(int handle) throws RemoteException {
            // A null result from the workspace means it held no such handle, so this reports
            // failure instead of silently succeeding.
            if (null == ws.freeSessionManagerHandle(handle))
            {
                return  SRDU.getFailureRDU("handle <%d> not found.",handle);
            }
        return SRDU.getSuccessRDU();
    }

    @Override
    public SRDU hqlQuery(int handle, String hql, HqlParameters hqlParameters) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {//no_such_handle
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        // Htool signals failure by returning a null list and writing the reason to errInfo, so an
        // empty list still counts as success.
        List pos = Htool.hqlQuery(wu.getSessionManager(), hql, hqlParameters, errInfo);
        SRDU rdu = SRDU.getRDU(pos != null);
        // Info is set on both paths, so on success it carries whatever Htool wrote to errInfo,
        // possibly nothing.
        rdu.setInfo(errInfo.toString());
        if(rdu.isRetSuccess())
        {
            rdu.setRetObject(pos);
        }
        return rdu;
    }

    @Override
    public SRDU hqlQuery_uniqueResult(int handle, String hql, HqlParameters hqlParameters) throws RemoteException{
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {//no_such_handle
            return SRDU.getFailureRDU("error handle.");
        }
        // Starts as failed so that it stays failed unless the work unit's query sets retVal to 0;
        // the work unit writes its status and messages into this same object.
        SRDU rdu = SRDU.getRDU(false); // 缺省failed
        Object po = wu.hqlQuery_uniqueResult(hql, hqlParameters, rdu);
        // Only retVal 0 counts as success here, and only then is the query result attached.
        if(rdu.getRetVal() == 0)
        {
            rdu.setRetObject(po);
        }
        return rdu;
    }

    @Override
    public SRDU hqlUpdate(int handle, String hql, HqlParameters hqlParameters) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        int i = Htool.hqlUpdate(wu.getSessionManager(), hql, hqlParameters, errInfo);
        // Any non-negative count is success, including 0 rows. For example, i = 3 gives success
        // with 3, while a negative i gives failure and that negative value is still returned as
        // the object.
        SRDU rdu = SRDU.getRDU(i >= 0);
        rdu.setRetObject(i);
        rdu.setInfo(errInfo.toString());
        return rdu;
    }

    @Override
    public SRDU hqlsUpdate(int handle, Collection<ParaBindedHql> hqls) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        // The collection is copied into a queue because Htool.hqlUpdateQueue takes a Queue;
        // statements keep the collection's iteration order.
        Queue< ParaBindedHql > hqlsQ = new ConcurrentLinkedQueue();
        StringBuffer errInfo = new StringBuffer();
        hqlsQ.addAll(hqls);
        Ret ret =
            Htool.hqlUpdateQueue(wu.getSessionManager(), hqlsQ);
        // The success flag is taken from ret first, and then copyFrom brings over ret's remaining
        // content.
        SRDU rdu = SRDU.getRDU(ret.isRetSuccess());
        rdu.copyFrom(ret);
        return rdu;

    }

    @Override
    public SRDU savePersistObject(int handle, Object po) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        // Save uses its own Htool method, while update, saveOrUpdate and delete below share
        // updatePersistObject and differ only in the PoUpdateAction passed.
        boolean b = Htool.savePersistObject(wu.getSessionManager(), po, errInfo);
        SRDU rdu = SRDU.getRDU(b);
        rdu.setInfo(errInfo.toString());
        return rdu;
    }


    @Override
    public SRDU updatePersistObject(int handle, Object po) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        boolean b = Htool.updatePersistObject(wu.getSessionManager(), PoUpdateAction.Update, po, errInfo);
        SRDU rdu = SRDU.getRDU(b);
        rdu.setInfo(errInfo.toString());
        return rdu;
    }

    @Override
    public SRDU saveOrUpdatePersistObject(int handle, Object po) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        boolean b = Htool.updatePersistObject(wu.getSessionManager(), PoUpdateAction.SaveOrUpdate,po, errInfo);
        SRDU rdu = SRDU.getRDU(b);
        rdu.setInfo(errInfo.toString());
        return rdu;
    }

    @Override
    public SRDU deletePersistObject(int handle, Object po) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        boolean b = Htool.updatePersistObject(wu.getSessionManager(), PoUpdateAction.Delete, po, errInfo);
        SRDU rdu = SRDU.getRDU(b);
        rdu.setInfo(errInfo.toString());
        return rdu;
    }

    @Override
    public SRDU sqlUpdate(int handle, String sql) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {//no_such_handle
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        WfSessionManager sm = wu.getSessionManager();
        assert sm != null;
        int effectRows = Htool.sqlUpdate( sm, sql, errInfo);
        // Zero affected rows still counts as success; on failure only the error text is returned,
        // with no row count.
        if(effectRows >= 0)
        {
            SRDU rdu = SRDU.getSuccessRDU();
            rdu.setRetObject(effectRows);
            return rdu;
        }
        else
        {
            return SRDU.getFailureRDU(errInfo);
        }
    }

    @Override
    public SRDU sqlsUpdate(int handle, Collection<String> sqls) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {//no_such_handle
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        WfSessionManager sm = wu.getSessionManager();
        assert sm != null;
        // Htool returns one count for the whole collection, and a negative count means failure.
        int effectRows = Htool.sqlsUpdate( sm, sqls, errInfo);
        if(effectRows >= 0)
        {
            SRDU rdu = SRDU.getSuccessRDU();
            rdu.setRetObject(effectRows);
            return rdu;
        }
        else
        {
            return SRDU.getFailureRDU(errInfo);
        }
    }

    @Override
    public SRDU testConnection(int handle, String qrySQL) throws RemoteException{
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {//no_such_handle
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        WfSessionManager sm = wu.getSessionManager();
        assert sm != null;
        // A null or empty query falls back to the test SQL that the workspace holds for this
        // manager's alias.
        if(Stringtool.isStringEmpty(qrySQL))
            qrySQL = ws.getTestSql(sm.getAlias());
        // The rows are discarded, so the connection counts as working whenever the query returns a
        // non-null list; an empty toEntityClass is passed, as in sqlQuery.
        List rs = Htool.sqlQuery(sm, qrySQL, "", errInfo);
        if(rs != null)
        {
            return SRDU.getSuccessRDU();
        }
        else
        {
            return SRDU.getFailureRDU(errInfo);
        }
    }


    /**
     * One class pool shared by all instances, used to resolve persistent-object class names before
     * their loading is checked.
     */
    final static ClassPool cp = ClassPool.getClassPool();
     @Override
    public SRDU checkPoClassLoaded(int handle, String className) throws RemoteException {
         PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
         if(wu == null)
         {//no_such_handle
             return SRDU.getFailureRDU("error handle.");
         }
         StringBuffer errInfo = new StringBuffer();
         WfSessionManager sm = wu.getSessionManager();
         assert sm != null;
         // A name that cannot be resolved fails at once with the pool's message, before the
         // session manager is touched.
         Class c = cp.getClass(className, errInfo);
         if(c == null)
         {
             return SRDU.getFailureRDU(errInfo);
         }
         // Checking takes two steps: prepare registers the class and flush runs the check, so the
         // reported outcome comes only from flush.
         sm.preparePoClassLoadingCheck(c);
         boolean b = sm.flushPoClassLoadingCheck(errInfo);
         SRDU rdu = SRDU.getRDU(b);
         rdu.setInfo(errInfo.toString());
         return rdu;
     }

    @Override
    public SRDU checkPoClassLoaded(int handle, String[] classNames)
            throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {//no_such_handle
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        WfSessionManager sm = wu.getSessionManager();
        assert sm != null;
        // Names the pool cannot resolve are collected here instead of failing the call, while the
        // resolved classes are batched for a single flush.
        List<String> failureList = new ArrayList();
        for(String className : classNames)
        {
            Class c = cp.getClass(className, errInfo);
            if(c == null)
            {
                failureList.add(className);
            }
            else
            {
                sm.preparePoClassLoadingCheck(c);
            }
        }
        // The success flag reflects only the flush. For example, with names A and B where B is
        // unknown, the result can succeed while the return object lists B and the info also holds
        // the pool's message for B.
        boolean b = sm.flushPoClassLoadingCheck(errInfo);
        SRDU rdu = SRDU.getRDU(b);
        rdu.setInfo(errInfo.toString());
        rdu.setRetObject(failureList);
        return rdu;
    }

    @Override
    public SRDU execProcedure(int handle, String procedureName,
            Map<String, RuntimeBindedPropValue_Input> inputVarBuf,
            Map<String, RuntimeBindedPropValue_Output> outputVarBuf)
            throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {//no_such_handle
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        WfSessionManager sm = wu.getSessionManager();
        // Starts as successful and is final so the anonymous caller can update it from the
        // runner's thread. The callbacks set retVal to 0 or -1, record the failure text, and store
        // the written-back output map as the return object.
        final SRDU rdu = SRDU.getRDU(true); //一开始假定成功
        I_BindableProcedureCaller caller =
            new I_BindableProcedureCaller()
            {
                @Override
                public void onProcedureStart() {
                }

                @Override
                public void onProcedureSuccess(String runInfo) {
                    rdu.setRetVal(0);
                }

                @Override
                public void onProcedureFailure(String runInfo) {
                    rdu.setRetVal(-1);
                    rdu.setInfo(runInfo);
                }

                @Override
                public void updateOutProperties(
                        Map<String, Object> runtimeBindedPropertyValues_toWriteBack) {
                    rdu.setRetObject(runtimeBindedPropertyValues_toWriteBack);
                }
            };
        // Runs the procedure through the handle's session manager, using the given input and
        // output bindings.
        BindableProcedureRunner runner = new BindableProcedureRunner(wu.getSessionManager(),caller,
            procedureName, inputVarBuf, outputVarBuf);
        // The runner executes on its own thread, but this method polls every 100 ms until that
        // thread ends. The call therefore still blocks, and it returns only after the callbacks
        // have run.
        Thread t = new Thread(runner);
        t.start();
        // 等待存储过程执行完毕
        while(t.isAlive())
        {
            Toolfunc.sleep(100);
        }
        // If neither the success nor the failure callback fires, the result keeps its initial
        // success state.
        return rdu;
    }


    @Override
    public SRDU execProcedure(int handle, String procedureName)
            throws RemoteException {
        // The procedure runs with no bindings: both variable maps are passed as null.
        return execProcedure(handle, procedureName, null, null);
    }


    @Override
    public SRDU savePersistObjects(int handle, Collection pos)
            throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        // Each bulk method maps one collection to a single Htool call, and only a single flag and
        // the info text come back, with no per-object outcome.
        boolean b = Htool.savePersistObjects(wu.getSessionManager(), pos, errInfo);
        SRDU rdu = SRDU.getRDU(b);
        rdu.setInfo(errInfo.toString());
        return rdu;
    }

    @Override
    public SRDU updatePersistObjects(int handle, Collection pos)
            throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        boolean b = Htool.updatePersistObjects(wu.getSessionManager(), PoUpdateAction.Update, pos, errInfo);
        SRDU rdu = SRDU.getRDU(b);
        rdu.setInfo(errInfo.toString());
        return rdu;
    }
    @Override
    public SRDU saveOrUpdatePersistObjects(int handle, Collection pos) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        boolean b = Htool.updatePersistObjects(wu.getSessionManager(),PoUpdateAction.SaveOrUpdate, pos, errInfo);
        SRDU rdu = SRDU.getRDU(b);
        rdu.setInfo(errInfo.toString());
        return rdu;
    }


    @Override
    public SRDU deletePersistObjects(int handle, Collection pos)
            throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        // Delete uses its own bulk Htool method rather than updatePersistObjects with
        // PoUpdateAction.Delete.
        boolean b = Htool.deletePersistObjects(wu.getSessionManager(), pos, errInfo);
        SRDU rdu = SRDU.getRDU(b);
        rdu.setInfo(errInfo.toString());
        return rdu;
    }

    @Override
    public SRDU updatePo(int handle, PoUpdateBean bean)
            throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
                // Everything about the update comes from the bean, so no separate action or object
                // is passed.
                boolean b = Htool.updatePersistObject(wu.getSessionManager(), bean,  errInfo);
                if(!b)
                {
                    // Failures are logged with the bean and the error text, in addition to being
                    // returned.
                    I_PersistService_Impl.log.error("updatePo 【%s】err:【%s】", bean, errInfo);
                }
                SRDU rdu = SRDU.getRDU(b);
                rdu.setInfo(errInfo.toString());
                // The return object is 1 on success and 0 on failure, alongside the flag.
                rdu.setRetObject(b?1:0);
                return rdu;
    }
    @Override
    public SRDU updatePojos(int handle, PoUpdateQueue bean)
            throws RemoteException {

        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        int updateRows = 0;
        updateRows = Htool.updatePersistObjects(wu.getSessionManager(), bean,  errInfo);
        // Only -1 marks failure; any other count, including 0, is success and is returned as the
        // object.
        SRDU rdu = SRDU.getRDU(updateRows != -1);
        rdu.setInfo(errInfo.toString());
        rdu.setRetObject(updateRows);
        return rdu;
    }
    @Override
    public SRDU requestSerialGenerator(int handle,  String poClass, String serialField,
            HqlFieldValuePairList hqlFieldValuePairList, final int initSerial)
            throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {//no_such_handle
            return SRDU.getFailureRDU("error handle.");
        }
        // Starts as failed. Its info is handed straight to the class pool, the loading check and
        // fetchSerialPointer, so their messages land in the result without a separate errInfo.
        SRDU rdu = SRDU.getRDU(false);
        Class c = cp.getClass(poClass, rdu.getInfo());
        if(c == null)
        {
            rdu.setRetVal(-1);
            return rdu ;

        }
        final WfSessionManager sm = wu.getSessionManager();
        assert sm!=null;
        // The persistent class must resolve and pass the loading check before any generator is
        // obtained for it.
        sm.preparePoClassLoadingCheck(c);
        boolean b = sm.flushPoClassLoadingCheck(rdu.getInfo());
        if(!b)
        {
            rdu.setRetVal(-1);
            return rdu;
        }
        // The generator is obtained from the session manager for this class, serial field and
        // field-value pairs, and it is found again later by its string handle.
        SerialGenBean sbean = sm.getSerialGenerator(poClass, serialField, hqlFieldValuePairList, true);
        // fetchSerialPointer works with initSerial and writes status and info into rdu, so the
        // final flag comes from this call.
        sm.fetchSerialPointer(sbean, initSerial, rdu);
        // The string handle is returned even when fetchSerialPointer reported failure; clients
        // pass it to getNextSerial together with the persistence handle.
        rdu.setRetObject(sbean.getSHandle());
        return rdu;
    }


    @Override
    public SRDU getNextSerial(int handle, String shandle)
            throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }

        // The shandle is looked up on this handle's session manager, where requestSerialGenerator
        // registered it.
        SerialGenBean sbean = wu.getSessionManager().getSerialGenerator(shandle);
        if(sbean == null)
        {
            return SRDU.getFailureRDU("SerialGenBean not registered.");
        }
        SRDU rdu = SRDU.getSuccessRDU();
        // Each call advances the generator and returns the new value as the object.
        rdu.setRetObject(sbean.incAndGetSerial());
        return rdu;
    }


    @Override
    public SRDU hqlQuery(int handle, String hql,
            HqlParameters hqlParameters, int maxRowSize)
            throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {//no_such_handle
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        // Works like the other hqlQuery but passes maxRowSize on to Htool, with the same rule that
        // a null list means failure.
        List pos = Htool.hqlQuery(wu.getSessionManager(), hql, hqlParameters, maxRowSize, errInfo);
        SRDU rdu = SRDU.getRDU(pos != null);
        rdu.setInfo(errInfo.toString());
        if(rdu.isRetSuccess())
        {
            rdu.setRetObject(pos);
        }
        return rdu;
    }
    @Override
    public SRDU updatePoQueue(int handle, PoUpdateAction act, Collection poQueue) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        // The caller chooses the PoUpdateAction, which the bulk methods above each fix in code.
        boolean b = Htool.updatePersistObjects(wu.getSessionManager(), act, poQueue,  errInfo);
        SRDU rdu = SRDU.getRDU(b);
        rdu.setInfo(errInfo.toString());
        return rdu;        

    }
    @Override
    public SRDU loadFactory(String alias, String configFile, boolean reloadForcely)
            throws RemoteException {
        SRDU rdu = SRDU.getSuccessRDU();
        // No handle is needed here. The factory is loaded when the alias has no open session
        // manager or reloadForcely is set; otherwise success is returned without touching the
        // workspace.
        if(!WfSessionManager.isSessionManagerOpened(alias) ||reloadForcely)
        {
            // reloadFactory reports any failure through the result it is given.
            ws.reloadFactory(alias, configFile, rdu);
        }
        return rdu;
    }
    @Override
    public SRDU getSession(int handle) throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        SRDU rdu = SRDU.getSuccessRDU();
        // The session is returned as the object, with retVal -1 when the manager yields null, and
        // any reason is written to the result's info.
        Session session = wu.getSessionManager().getSession(rdu.getInfo());        
        rdu.setRetObject(session);
        rdu.setRetVal(session == null?-1:0);
        return rdu;
    }
    
    @Override
    public SRDU hqlstrUpdate(int handle, Collection<String> hqls)
            throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {
            return SRDU.getFailureRDU("error handle.");
        }
        // Works like hqlsUpdate but takes plain HQL strings instead of parameter-bound statements.
        Queue< String > hqlsQ = new ConcurrentLinkedQueue();
        StringBuffer errInfo = new StringBuffer();
        hqlsQ.addAll(hqls);
        Ret ret =
            Htool.hqlstrUpdateQueue(wu.getSessionManager(), hqlsQ);
        SRDU rdu = SRDU.getRDU(ret.isRetSuccess());
        rdu.copyFrom(ret);
        return rdu;    
    }
    
    @Override
    public SRDU getProcessKeyDesc() throws RemoteException {
        return SRDU.getSuccessRDU("尚未实现");
    }
	@Override
	public SRDU sqlQuery(int handle, String sql, String toEntityClass)
			throws RemoteException {
        PersistWorkUnit wu = ws.getPersistWorkUnit(handle);
        if(wu == null)
        {//no_such_handle
            return SRDU.getFailureRDU("error handle.");
        }
        StringBuffer errInfo = new StringBuffer();
        // toEntityClass is passed through to Htool; as in hqlQuery, a null list means failure and
        // the list is attached only on success.
        List pos = Htool.sqlQuery(wu.getSessionManager(), sql, toEntityClass, errInfo);
        SRDU rdu = SRDU.getRDU(pos != null);
        rdu.setInfo(errInfo.toString());
        if(rdu.isRetSuccess())
        {
            rdu.setRetObject(pos);
        }
        return rdu;
	}	

}
