/*
 * Singleton keyed pool that builds its objects on demand through ClassPool.getNewInstance, passing
 * the borrow key's string form as the name. borrowObject and returnObject defer to the
 * commons-pool base and, when SGlobal.debugLogEnable is set, log the key, the object and, on
 * borrow, the active count. Because it extends BcaKeyedObjectPool, the per-key property maps are
 * available on the same instance.
 */
package com.dormelio.pub.pool;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;

public class BcaObjectPool extends BcaKeyedObjectPool {

	final Log log = LogFactory.getLog();
	
	/**
	 * Shared ClassPool that makeObject asks for each new instance.
	 */
	final ClassPool bcaClassPool = ClassPool.getClassPool();
	
	/**
	 * Private, so getInst is the only way to obtain an instance.
	 */
	private BcaObjectPool(){
		// Installs the factory before the active limit is set.
		initFactory();
		// Raises the per-key active limit from the commons-pool default, so borrowing is not held
		// back by a count of outstanding objects.
		setMaxActive(Integer.MAX_VALUE);
	}
	
	public Object borrowObject(Object key) throws Exception{
		Object obj = super.borrowObject(key);
		if(SGlobal.debugLogEnable) {
			log.debug("BcaObjectPool borrowObject(%s):%s, getNumActive:%d", key, obj, getNumActive());
		}
		return obj;
	}
	
	public void returnObject(Object key, Object obj) throws Exception{
		super.returnObject(key, obj);
		if(SGlobal.debugLogEnable) {
			log.debug("BcaObjectPool returnObject(%s):%s", key, obj);
		}
	}
	
	private void initFactory(){
		BaseKeyedPoolableObjectFactory factory = new BaseKeyedPoolableObjectFactory(){
			public Object makeObject(Object key) throws Exception{
				try{
					// The key's toString is the name passed to getNewInstance; the StringBuffer
					// created here is not kept after the call.
					return bcaClassPool.getNewInstance(key.toString(), new StringBuffer());
				}catch(Exception ex){
					// Any exception is logged with its call location and turned into a null return
					// instead of propagating to the pool.
					log.error(Toolfunc.getCallLocation( ex.getStackTrace() ) +":"+ ex.getMessage(), ex);
					return null;
				}
			}
			
			@Override
			public void destroyObject(Object key, Object obj) throws Exception {
				super.destroyObject(key, obj);
			}
		};
		setFactory(factory);
	}
	
	private static BcaObjectPool inst;
	/**
	 * Created on the first call and reused for every later one.
	 */
	public static BcaObjectPool getInst(){
		if(inst == null){
			inst = new BcaObjectPool();
		}
		return inst;
	}
}
