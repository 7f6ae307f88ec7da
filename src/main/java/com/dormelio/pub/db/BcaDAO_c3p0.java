/*
 * Supplies pooled JDBC connections to AbstractBcaDAO from a C3p0_onBca instance looked up by
 * alias. getDao keeps one DAO per alias in a static map, creating it and loading its pool from the
 * connection's Hibernate arguments on the first request. Closing a connection is how it is given
 * back.
 */
package com.dormelio.pub.db;

import com.dormelio.api.local.PsApiUnit;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BcaDAO_c3p0 extends AbstractBcaDAO
{
	private static Map<String, BcaDAO_c3p0> daoMaps = new ConcurrentHashMap <> ();

	/**
	 * Synchronized so two first calls for the same alias cannot both construct and load a pool;
	 * later calls return the cached instance.
	 */
	public  static synchronized BcaDAO_c3p0 getDao (HibDataConnect hdc) {
		BcaDAO_c3p0 p = daoMaps.get (hdc.alias);
		if(p == null)
		{
			p = new BcaDAO_c3p0 (hdc);
			daoMaps.put( hdc.alias, p );
		}
		return p;
	}
	
	public final String alias;
    public final C3p0_onBca c3p0 ;

    public BcaDAO_c3p0(String alias, String c3p0_FileName) {
        this.alias = alias;
        this.c3p0 = C3p0_onBca.getC3p0(alias);
        // Load errors are logged, not thrown, so construction always completes.
        try {
            c3p0.load(c3p0_FileName);
        } catch (Exception ex) {
        	log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
    }

	public BcaDAO_c3p0(HibDataConnect hdc) {
		this.alias = hdc.alias;
		this.c3p0 = C3p0_onBca.getC3p0 (this.alias);
        try {
            c3p0.loadByHibernateArgs(hdc.getArgValues());
        } catch (Exception ex) {
        	log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

	}

	@Override
	public synchronized PsApiUnit allocApiUnit( ) {
		return null;
	}

	final StringBuffer errInfo = new StringBuffer ();
	@Override
	public Connection getConnection(int waitLen_ms) {
		// With a wait, polls every 200 ms until the deadline and then tries once more, so the
		// result can still be null; e.g. 1000 ms allows about five polls plus the final attempt.
		if(waitLen_ms == 0)
		{
			return c3p0.getConnection();
		}
		
		long deadline = System.currentTimeMillis() + waitLen_ms;
		while(System.currentTimeMillis() < deadline)
		{
			Connection c = c3p0.getConnection();
			if(c != null)
				return c;
			Toolfunc.sleep(200);
		}
		return c3p0.getConnection ();
	}

    
	protected void closeX (Connection c){
		 try {
            c.close();
        } catch (Exception ex) { }
	}
   
	@Override
	public void freeConnection (Connection c){
	        // A null connection is only logged, and closeX ignores any error from close.
	        if (c == null) {
	            log.warn("freeConnection fail: Connection null.");
	            return;
	        }
		 closeX(c);
	}
}
