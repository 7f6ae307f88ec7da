/*
 * Keeps named runtime properties in one shared pool and calls a per-name listener whenever a value
 * is set. Construction registers five logging and daemon switches whose listeners copy the parsed
 * value into SGlobal flags, so those flags take their defaults as soon as the pool exists.
 * loadFromFile overrides only names the pool already knows, and it remembers the file so
 * saveToFile can write all values back as strings.
 */
package com.dormelio.templ.pub;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.PropertyTool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统的运行期属性池，属性修改时回调对应的监听者
 */
public class AppRuntimePropPool {

	static final Log log=LogFactory.getLog();

	private static final AppRuntimePropPool inst=new AppRuntimePropPool();
	public static AppRuntimePropPool getInst(){
		return inst;
	}

	private final Map<String,Object> runtimeProperties=new ConcurrentHashMap<String,Object>();
	private final Map<String,I_RuntimePropChangeListener> runtimePropChangeListeners
	=new ConcurrentHashMap<String,I_RuntimePropChangeListener>();

	public AppRuntimePropPool(){
		wfinit();
	}

	public Map<String,Object> getRuntimeProperties(){
		return runtimeProperties;
	}
	public Map<String,I_RuntimePropChangeListener> getRuntimePropChangeListeners(){
		return runtimePropChangeListeners;
	}

	/**
	 * Stores the value and listener, then fires the listener at once; both maps are
	 * ConcurrentHashMaps, so a null val or propLsn throws NullPointerException.
	 */
	public void initProp(String prop,Object val,I_RuntimePropChangeListener propLsn){
		runtimeProperties.put(prop,val);
		runtimePropChangeListeners.put(prop,propLsn);
		if(propLsn!=null){
			propLsn.onPropChange(prop,val);
		}
	}
	private void wfinit(){
		initProp("RuntimeLog.Debug",true,new I_RuntimePropChangeListener(){
			public void onPropChange(String prop,Object val){
				SGlobal.debugLogEnable=Numtool.parseBooleanEx(val);
			}
		});
		initProp("RuntimeLog.Trace",false,new I_RuntimePropChangeListener(){
			public void onPropChange(String prop,Object val){
				SGlobal.traceLogEnable=Numtool.parseBooleanEx(val);
			}
		});
		initProp("RuntimeLog.Stack",false,new I_RuntimePropChangeListener(){
			public void onPropChange(String prop,Object val){
				SGlobal.stackLogEnable=Numtool.parseBooleanEx(val);
			}
		});
		initProp("RuntimeLog.Sql",true,new I_RuntimePropChangeListener(){
			public void onPropChange(String prop,Object val){
				SGlobal.sqlLogEnable=Numtool.parseBooleanEx(val);
			}
		});

		initProp("RuntimeLog.daemonEnable",true,new I_RuntimePropChangeListener(){
			public void onPropChange(String prop,Object val){
				SGlobal.daemonEnable=Numtool.parseBooleanEx(val);
			}
		});

	}

	/**
	 * Only names registered through initProp have a listener, and other names are stored silently.
	 * A null val throws NullPointerException.
	 */
	public void setRuntimeProperty(String name,Object val){
		runtimeProperties.put(name,val);
		I_RuntimePropChangeListener k=runtimePropChangeListeners.get(name);
		if(k!=null){
			k.onPropChange(name,val);
		}
	}

	public Object getRuntimeProperty(String name){
		return runtimeProperties.get(name);
	}

	public boolean contaiasProp(String propName){
		return runtimeProperties.containsKey(propName);
	}

	public void saveToFile(){
		// Nothing is written until loadFromFile has set fileName.
		if((fileName==null) || (fileName.isEmpty())){
			return ;
		}
		Properties p=new Properties();

		for(Map.Entry<String,Object> e:runtimeProperties.entrySet()){
			p.setProperty(e.getKey(), Toolfunc.toStringX(e.getValue()));
		}

		PropertyTool.savePropertiesToFile(p, fileName);
	}

	String fileName="";

	public void loadFromFile(String fn){
		// The name is kept before loading, so saveToFile targets this file even when reading it
		// fails.
		this.fileName=fn;
		Ret ret=new Ret();
		Properties p=PropertyTool.loadPropertiesFromFile(fn, ret);
		if(p==null){
			log.debug("AppRuntimePropPool.loadFromFile error:"+ret.toString());
			return;
		}

		// Only existing keys are read, and each text is converted by Wftool.getValByType given the
		// current value; absent or empty entries keep their value. Setting entries during
		// iteration is allowed on a ConcurrentHashMap.
		for(Map.Entry<String,Object> e:runtimeProperties.entrySet()){
			String t=p.getProperty(e.getKey());
			if((t!=null) && (!t.isEmpty())){
				Object val=Wftool.getValByType(t, e.getValue());
				setRuntimeProperty(e.getKey(), val);
			}
		}
	}
}
