/*
 * Caches database connection definitions (HibDataConnect) by alias in two maps, one for active and
 * one for inactive connections, and maps database field types to Java field attributes using an
 * ordered rule list. A lookup checks the active map, then the inactive map, and goes to the remote
 * side only when the caller allows it, caching the result in the map that matches its active flag.
 * Subclasses supply every remote operation. Argument saves go to the remote side first and change
 * the local copy only after success, while connection removal clears the local entry before the
 * remote call.
 */
package com.dormelio.kernel;

import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.pub.data.dc.po.DcAggregationFunction;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 继承MetaDataContainer，需要实现其中的远程抽象方法.<br>
加载流程:<br>
1. 如果本地存在，则直接返回;<br>
2. 如果本地不存在并且fromRemoteOnAbsent为true，则调用remote方法来装载;<br>
 *
 */
public abstract class MetaDataContainer {
	public static Log log = LogFactory.getLog();
	
	public final Map<Integer, String> jdbc2JavaTypeDefault = new HashMap<Integer,String> () ;
	// 按别名索引.
	public final Map<String,HibDataConnect> activeHDCs = new TreeMap<String,HibDataConnect>();
	/**
	 * Holds connections whose active flag is false, keyed by alias like activeHDCs.
	 */
	public final Map<String,HibDataConnect> silenceHDCs = new TreeMap<String,HibDataConnect>();
	/**
	 * Order matters: getJavaTypeByFieldType returns the first rule that matches.
	 */
	public final List<DaJdbcFieldAttrReg> jdbcFieldAttrs = new ArrayList<DaJdbcFieldAttrReg>();
	public final List<DcAggregationFunction> aggregationFunctions = new ArrayList<DcAggregationFunction> () ;
	
	public DaJdbcFieldAttrReg getJavaTypeByFieldTypeByAlias (String alias, String fieldType, int fieldLen, int fieldFraclen) {
		HibDataConnect hdc = this.activeHDCs.get(alias) ;
		if (hdc == null) {
			// An unknown alias is not treated as an error; the shared String fallback is returned.
			log.warn("连接<%s>不存在。getJavaTypeByFieldTypeByAlias返回缺省String类型。", alias) ;
			return MetaDataContainer.stringFieldAttr;
		}
		if (fieldLen > 0 && fieldFraclen > 0) log.debug("getJavaTypeByFieldTypeByAlias:%d.%d", fieldLen, fieldFraclen) ;
		// The database type of the connection picks which rules can match.
		return this.getJavaTypeByFieldType(hdc.getDbType().toString(), fieldType, fieldLen, fieldFraclen) ;
	}
	// 按数据库类型和字段类型匹配, 无匹配时返回缺省String类型.
	public DaJdbcFieldAttrReg getJavaTypeByFieldType (String dbType, String fieldType, int fieldLen, int fieldFraclen) {
		for (DaJdbcFieldAttrReg fa : this.jdbcFieldAttrs) {
			// Both the field type and the database type are lowercased before matching, so
			// "VARCHAR" and "varchar" behave the same. The length and fraction checks must also
			// pass.
			if (fa.getCompiledFieldDataTypePattern().matcher(fieldType.toLowerCase()).matches() && 
					fa.getCompiledDbTypePattern().matcher(dbType.toLowerCase()).matches() && 
					fa.isFieldLenEligible(fieldLen) &&
					fa.isDecimalLenEligible(fieldFraclen)) {
				return fa ;
			}
		}
		return MetaDataContainer.stringFieldAttr;
	}	
	
	
	/**
	 * Meta_Table.metaDataContainer = this; 如果之前为null值 
	 */
	protected void checkStaticMetaContainers () {
		// Only the first container that calls this becomes the static one; later calls leave it
		// unchanged.
		if (Meta_Table.metaDataContainer == null) Meta_Table.metaDataContainer = this;
	}
	
	/**
	 * HibDataConnect获取方法.
	 */
	public HibDataConnect getHibDataConnect(String alias, boolean fromRemoteOnAbsent, Ret ret) { 
		HibDataConnect hdc ;
		hdc = activeHDCs.get(alias);
		if (hdc != null) {
			ret.setRetVal(0); return hdc ;
		}
		hdc = silenceHDCs.get(alias);
		if (hdc != null) {
			ret.setRetVal(0); return hdc ;
		}
		if (!fromRemoteOnAbsent) {
			// A miss with remote loading disabled gives return value -1 and a null result.
			ret.setRetVal(-1); ret.setInfo("hdc not exist.");
			return null ;
		}
		hdc = this.getHdcFromRemote(alias, ret) ;
		// On a remote miss, ret stays as getHdcFromRemote left it.
		if (hdc == null) return null ;
		//放入缓存
		if (hdc.isActiveFlag())	this.activeHDCs.put(hdc.getAlias(), hdc) ;
		else this.silenceHDCs.put(hdc.getAlias(), hdc) ;
		return hdc ;
	}
	
	protected abstract HibDataConnect getHdcFromRemote (String alias, Ret ret);

	public void removeHdcArg(String alias, String arg, Ret ret) {
		// The remote argument is removed first. The local copy is changed only if the connection
		// is already cached, because this lookup never fetches from remote.
		this.removeRemoteHdcArg(alias, arg) ;
		HibDataConnect hdc = getHibDataConnect(alias, false, ret) ;
		if (hdc == null) return ;
		if (hdc.getArgValues() == null) return ;
		hdc.getArgValues().remove(arg);
	}
	
	protected abstract void removeRemoteHdcArg(String alias, String arg);
	/**
	 * 保存连接参数到远程和本地缓存, 并移除本地缓存的密码密文.
	 */
	public Ret saveHdcArg(String alias, String argName, String value) {
		Ret ret = saveRemoteHdcArg(alias, argName, value) ;
		// A failed remote save is returned as is, and the local copy is left untouched.
		if (!ret.isRetSuccess()) return ret ;
		ret = new Ret();
		HibDataConnect hdc = getHibDataConnect(alias, true, ret) ;
		if (hdc == null) return ret ;
		if (hdc.getArgValues() == null) return Ret.getFailureRet("arg not exist.") ;
		hdc.getArgValues().setProperty(argName, value);
		// The cached password ciphertext is dropped after any argument save, not only after a
		// password change.
		hdc.getArgValues().remove("hibernate.connection.password.ciphertext") ;
		return Ret.getSuccessRet() ;
		
	}

	/** 
	 * 如果不存在, 并且加载失败, 返回false. 否则检查或刷新加载完成argValues.
	 */
	public boolean checkHdcArgLoading(String hdcAlias) {
		Ret ret = new Ret() ;
		HibDataConnect hdc = this.getHibDataConnect(hdcAlias, false, ret) ;
		if (hdc == null) return false ;
		// A non-empty argument map counts as loaded; otherwise the arguments are fetched from
		// remote.
		if (hdc.getArgValues() != null && !hdc.getArgValues().isEmpty()) return true ; 
		ret = this.fetchHdcArgsFromRemote(hdc) ;
		return ret.isRetSuccess()?true:false ;
	}
	
	protected abstract Ret saveRemoteHdcArg (String alias, String arg, String value);
	

	public Ret saveHdcProperties(HibDataConnect hdc) {
		Ret ret = new Ret() ;
		HibDataConnect hdc1 = getHibDataConnect(hdc.getAlias(), true, ret) ;
		if (hdc1 == null) {
			// When the connection is found nowhere, the caller's object itself is cached, in the
			// map that matches its active flag.
			if (hdc.isActiveFlag())	this.activeHDCs.put(hdc.getAlias(), hdc) ;
			else this.silenceHDCs.put(hdc.getAlias(), hdc) ;
		} else if (hdc1 != hdc) {
			try {
				// When a different instance is cached, its properties are overwritten from the new
				// object, so existing holders of the cached instance see the new values.
				PropertyUtils.copyProperties(hdc1, hdc) ;
			} catch (Exception e) {
			}
		}
		// The remote save is always made with the caller's object, whichever local branch ran.
		return this.saveRemoteHdcProperties(hdc);
	}
	
	public void removeHdcAtLocal (String alias) {
		// The alias is removed from both maps because it may be in either one.
		this.activeHDCs.remove(alias) ;
		this.silenceHDCs.remove(alias) ;
	}
	
	protected abstract Ret fetchHdcArgsFromRemote (HibDataConnect hdc) ;
	protected abstract Ret saveRemoteHdcProperties (HibDataConnect hdc) ;
	
	public Ret removeHibDataConnect(String alias) {
		this.removeHdcAtLocal(alias);
		return removeRemoteHDC(alias);
	}
	
	protected abstract Ret removeRemoteHDC (String hdcAlias);

	/**
	 * Shared fallback returned when no rule matches or the alias is unknown; it describes a String
	 * field read with getString and written with setString.
	 */
	static final DaJdbcFieldAttrReg stringFieldAttr = 
		new DaJdbcFieldAttrReg("", "", "0-", "0-", 
				"String", "getString", "setString", 
				"java.sql.Types.VARCHAR", "", Integer.MAX_VALUE);
}
