/*
 * Wraps a PersistClientApi for one alias: each call borrows a handle, runs an HQL query, an update
 * or a pojo action on it, and releases the handle afterwards. Most methods report their own
 * outcome through the caller's Ret, while release status goes to the shared ret field;
 * checkPoClassLoaded releases into the caller's Ret instead.
 */
package com.dormelio.pub.db;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.service.ps.PoUpdateAction;

import java.util.List;

/**
 * hibernate sql Dao类(常用的hql查询、执行、pojo删/改/增三个函数)
 */
public abstract class BcaDAOH {
    protected final Ret ret = new Ret();
    protected PersistClientApi api;
    public final String alias;

    public BcaDAOH(String alias) {
        this.alias = alias;
    }

    /**
     * The finally block releases the handle whether the query returns or throws; a thrown
     * exception becomes a failure in r and a null result.
     */
    public List hqlQuery(HqlBean hbean, Ret r) {
    	int handle = api.getHandle(alias,r);
        try {
            return api.hqlQuery( handle, hbean.getHql(), hbean.getP(), r);
        } catch (Exception ex) {
            r.setFailure(ex.toString());
            return null;
        }
        finally{
            api.freeHandle(handle, ret);
        }
    }

    public Object hqlQuery_uniqueResult(String hql, HqlParameters p, Ret r){
    	int handle = api.getHandle(alias, r);
        try {
            return api.hqlQuery_uniqueResult(handle,  hql,  p, r);
        } catch (Exception ex) {
            r.setFailure(ex.toString());
            return null;
        }
        finally{
            api.freeHandle(handle, ret);
        }
    }

    public Ret savePojo(Object pojo) {
        return pojoAct(PoUpdateAction.Save, pojo);
    }

    public Ret updatePojo(Object pojo) {
        return pojoAct(PoUpdateAction.Update, pojo);
    }

    public Ret deletePojo(Object pojo) {
        return pojoAct(PoUpdateAction.Delete, pojo);
    }

    /**
     * Acquisition and release report into the shared ret, while the update outcome goes into a
     * fresh Ret, so the returned value reflects only the pojo action.
     */
    public Ret pojoAct(PoUpdateAction act, Object pojo) {
    	int handle = api.getHandle(alias, ret);
    	Ret retx= new Ret();
        api.updatePo(handle, act, pojo, retx);
        api.freeHandle(handle, ret);
        return retx;
    }

    public Ret hqlExec(String hql) {
        Ret r = new Ret();
        int handle = api.getHandle(alias,r);
        try{
            api.hqlUpdate(handle, hql, r);
            return r;
        }
        finally{
            api.freeHandle (handle, ret);
        }
    }

    public void checkPoClassLoaded(String[] classes, Ret r) {
    	int handle = api.getHandle(alias, r);
        try {
            api.checkPoClassLoaded(handle, classes, r);
        } catch (Exception ex) {
            r.setFailure(ex.toString());
            return;
        }
        finally{
            api.freeHandle(handle, r);
        }
    }

}
