/*
 * Lazily created single factory that caches one file-table session per table id. On a cache miss,
 * getSession borrows a handle from the embedded persistence API and loads the table's metadata by
 * HQL. It builds the data model, rebuilds its column list and creates the session before caching
 * it. clear empties the cache so that later calls reload from the database.
 */
package com.dormelio.db.impl.file;

import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.pub.I_EtlExtLogger;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.file.model.Meta_FileTableDataModel;
import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Hibernate;

public class FileTableFactoryImpl implements I_FileTableFactory {
    static final Log log = LogFactory.getLog();

	private static FileTableFactoryImpl instance;
	
	/**
	 * Only successfully built sessions are stored, so a table that failed to load is queried again
	 * on the next call.
	 */
	final Map<Integer, I_FileTableSession> sessionMap = new HashMap<Integer, I_FileTableSession>();

	public void clear() {
		sessionMap.clear();
	}
	@Override
	public I_FileTableSession getSession(int tableId, I_EtlExtLogger extLogger
    		, EtlConst.EtlRecordErrorPolicy recordErrorPolicy) throws SQLException {
		I_FileTableSession session = sessionMap.get(tableId);
		if(session==null) {
			final PersistClientApi api = AbstractSysApp.getApp().getEmbededPsApi();
            final Ret ret = new Ret();
            int handle = api.getHandle("bca", ret);

            api.checkPoClassLoaded(handle, MetaFileTable.class.getName(), ret);
            // Only checked when assertions are enabled; otherwise the query below runs whatever
            // ret holds.
            assert(ret.isRetSuccess());
            try {
				final String hql = String.format("from %s t where t.fileTableId=?", MetaFileTable.class.getName());
				final HqlParameters p = new HqlParameters();
				p.addParameter(Hibernate.INTEGER, Integer.valueOf(tableId));
				MetaFileTable ft = (MetaFileTable)api.hqlQuery_uniqueResult(handle, hql, p, ret);
				if(ft==null) {
					throw new SQLException(String.format("\u5143\u6570\u636e(\u6587\u4ef6\u8868)<%d>\u5728db\u4e2d\u4e0d\u5b58\u5728\u3002", tableId));
				}
				final Meta_FileTableDataModel dm = Meta_FileTableDataModel.fromPojo(ft);
				// The column list is rebuilt before the session is created from the model, so the
				// session is built from the rebuilt columns.
				dm.getFileDataModel().rebuildColumnList();
				session = FileTableSessionImpl.fromDataModel(dm, ret);
				if(session==null) {
					throw new SQLException(String.format("\u83b7\u53d6session\u5931\u8d25\u3002", tableId));
				}
				sessionMap.put(tableId, session);
			}finally {
				// The handle is freed both on success and when the lookup or session creation
				// throws.
				api.freeHandle(handle, ret);
			}
		}
		return session;
	}

	public static FileTableFactoryImpl getInstance() {
		// Created on first use; later calls return the same instance and the same session cache.
		if(instance==null) {
			instance = new FileTableFactoryImpl();
		}

		return instance;
	}
}
