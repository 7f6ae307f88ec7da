package com.dormelio.db.impl.file;

import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.pub.I_EtlExtLogger;

import java.sql.SQLException;

/**
 * 文本文件 表转换处理对象.
 *
 */
public interface I_FileTableFactory {
	/**
	 * 根据表id创建session对象
	 * @param tableid
	 * @param errpol 
	 * @return
	 */
	I_FileTableSession getSession(final int tableid, I_EtlExtLogger etlLog
			, EtlConst.EtlRecordErrorPolicy errpol) throws SQLException;
	
}
