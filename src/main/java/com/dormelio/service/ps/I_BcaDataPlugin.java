/*
 * Contract for a data operation that can also be undone, each step reporting its outcome as a Ret.
 */
package com.dormelio.service.ps;

import com.dormelio.api.pub.Ret;

import java.sql.SQLException;

/**
 * 数据插件：执行数据操作，并可对其进行回滚。
 */
public interface I_BcaDataPlugin {
	
    public Ret dataAct() throws SQLException ;
    public Ret rollback() throws SQLException;
}
