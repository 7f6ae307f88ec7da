/*
 * Wraps one handle, obtained from a PersistClientApi for a given alias, and forwards HQL/SQL
 * queries, updates and entity updates to that api along with the handle and one shared Ret. The
 * constructor fetches the handle at once. Every later call passes the same handle and overwrites
 * the same Ret, so callers read getRet or isRetSuccess after each call and before the next. When
 * logSqlRespEnable is on, most forwarding methods log the statement and Ret after the call:
 * failures at error level, successes at debug level only when SGlobal.debugLogEnable is set.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateQueue;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Collection;
import java.util.List;

import org.hibernate.Session;

/**
 * 持久层操作单元
 */
public class PsApiUnit {
	static final Log log = LogFactory.getLog();

	private final PersistClientApi api;

	/**
	 * -1 means no handle is held; the constructor sets it through fetchHandle, and freeHandle
	 * resets it.
	 */
	private int handle = -1;

	private final String alias;

	/**
	 * Single status object reused by all forwarding calls; the api fills it on each call, so it
	 * reflects only the latest one.
	 */
	private final Ret ret = new Ret();

	/**
	 * Off by default; while off, no result logging happens, not even for failures.
	 */
	private boolean logSqlRespEnable = false;


	public PsApiUnit(PersistClientApi api, String alias) {
		this.api = api;
		this.alias = alias;
		fetchHandle();
	}
	
	/**
	 * A fresh Ret is passed so the release status does not overwrite the shared ret of the last
	 * operation; the handle is reset to -1 so the released value is not reused.
	 */
	public void freeHandle() {
		if (api != null) {
			api.freeHandle(handle, new Ret());
			handle = -1;
		}
	}

	public PersistClientApi getApi() {
		return api;
	}

	public int getHandle() {
		return handle;
	}

	public Ret getRet() {
		return ret;
	}

	public Session getSession() {
		return api.getSession(handle, ret);
	}

	/**
	 * The int is forwarded as maxRows, with no parameters.
	 */
	public List hqlQuery(String hql, int ordersOnBatch) {
		return hqlQuery(hql, null, ordersOnBatch);
	}

	public List hqlQuery(String hql, HqlParameters params, int maxRows) {
		// Only this overload logs the statement before the call, and only under debug logging.
		if (SGlobal.debugLogEnable) {
			log.debug("hqlQuery<%s>...", hql);
		}
		// datas may be null; the logged row count is then 0.
		List datas = api.hqlQuery(handle, hql, params, maxRows, ret);
		if (logSqlRespEnable) {
			if (ret.isRetSuccess()) {
				if (SGlobal.debugLogEnable) {
					log.debug("hqlQuery<%s>rows:%d:%s", hql, datas == null ? 0 : datas.size(), ret);
				}
			} else {
				log.error("hqlQuery<%s>rows:%d:%s", hql, datas == null ? 0 : datas.size(), ret);
			}
		}
		return datas;
	}

	public List hqlQuery(String hql, HqlParameters params) {
		List datas = api.hqlQuery(handle, hql, params, ret);
		if (logSqlRespEnable) {
			if (ret.isRetSuccess()) {
				if (SGlobal.debugLogEnable) {
					log.debug("hqlQuery<%s>rows:%d:%s", hql, datas == null ? 0 : datas.size(), ret);
				}
			} else {
				log.error("hqlQuery<%s>rows:%d:%s", hql, datas == null ? 0 : datas.size(), ret);
			}
		}
		return datas;
	}

	public Object hqlQueryUniqueResult(String hql, HqlParameters params) {
		Object data = api.hqlQuery_uniqueResult(handle, hql, params, ret);
		if (logSqlRespEnable) {
			if (ret.isRetSuccess()) {
				if (SGlobal.debugLogEnable) {
					log.debug("hqlQueryUniqueResult<%s>:%s", hql, ret);
				}
			} else {
				log.error("hqlQueryUniqueResult<%s>:%s", hql, ret);
			}
		}
		return data;
	}

	public int hqlUpdate(String hql) {
		int row = api.hqlUpdate(handle, hql, ret);
		if (logSqlRespEnable) {
			if (ret.isRetSuccess()) {
				if (SGlobal.debugLogEnable) {
					log.debug("hql<%s>:%s", hql, ret);
				}
			} else {
				log.error("hql<%s>:%s", hql, ret);
			}
		}
		return row;
	}

	public int hqlUpdate(String hql, HqlParameters params) {
		int row = api.hqlUpdate(handle, hql, params, ret);
		if (logSqlRespEnable) {
			if (ret.isRetSuccess()) {
				if (SGlobal.debugLogEnable) {
					log.debug("sql<%s><%s>:%s", hql, params, ret);
				}
			} else {
				log.error("sql<%s><%s>:%s", hql, params, ret);
			}
		}
		return row;
	}

	/**
	 * Takes plain HQL strings, while hqlsUpdate takes parameter-bound statements; both return the
	 * api's boolean and log the whole collection.
	 */
	public boolean hqlstrUpdate(Collection<String> hqls) {
		boolean ok = api.hqlstrUpdate(handle, hqls, ret);
		if (logSqlRespEnable) {
			if (ret.isRetSuccess()) {
				if (SGlobal.debugLogEnable) {
					log.debug("hqls<%s>:%s", hqls, ret);
				}
			} else {
				log.error("hqls<%s>:%s", hqls, ret);
			}
		}
		return ok;
	}

	public boolean hqlsUpdate(Collection<ParaBindedHql> hqls) {
		boolean ok = api.hqlsUpdate(handle, hqls, ret);
		if (logSqlRespEnable) {
			if (ret.isRetSuccess()) {
				if (SGlobal.debugLogEnable) {
					log.debug("hqls<%s>:%s", hqls, ret);
				}
			} else {
				log.error("hqls<%s>:%s", hqls, ret);
			}
		}
		return ok;
	}

	public int sqlUpdate(String sql) {
		int row = api.sqlUpdate(handle, sql, ret);
		if (logSqlRespEnable) {
			if (ret.isRetSuccess()) {
				if (SGlobal.debugLogEnable) {
					log.debug("sql<%s>:%s", sql, ret);
				}
			} else {
				log.error("sql<%s>:%s", sql, ret);
			}
		}
		return row;
	}

	/**
	 * Logs nothing even when logSqlRespEnable is set; the outcome is only in ret.
	 */
	public int updatePojos(PoUpdateQueue q) {
		return api.updatePojos(handle, q, ret);
	}

	public int updatePo(PoUpdateAction act, Object po) {
		int row = api.updatePo(handle, act, po, ret);
		if (logSqlRespEnable) {
			if (ret.isRetSuccess()) {
				if (SGlobal.debugLogEnable) {
					log.debug("%s<%s>:%s", act, po, ret);
				}
			} else {
				log.error("%s<%s>:%s", act, po, ret);
			}
		}
		return row;
	}

	/**
	 * An existing handle is freed first only when it is positive; then a new one is requested for
	 * alias, and ret carries that request's status.
	 */
	private int fetchHandle() {
		if (handle > 0) {
			freeHandle();
		}
		handle = api.getHandle(alias, ret);
		return handle;
	}

	@Override
	public String toString() {
		return new StringBuilder("handle=").append(handle).append(",alias=").append(alias).append(",ret=").append(ret).toString();
	}

	public boolean isLogSqlRespEnable() {
		return logSqlRespEnable;
	}

	public void setLogSqlRespEnable(boolean logSqlRespEnable) {
		this.logSqlRespEnable = logSqlRespEnable;
	}

	/**
	 * Reflects only the outcome of the most recent call.
	 */
	public boolean isRetSuccess() {
		return ret.isRetSuccess();
	}

}
