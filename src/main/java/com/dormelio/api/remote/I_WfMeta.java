/*
 * Declares the remote contract for database metadata reached through named data connections. It
 * covers listing and describing tables, views and procedures, sampling rows, and reading DDL and
 * query result metadata. It also covers editing, removing, testing and reloading the connection
 * settings and arguments. Connections are addressed by the hdcName string throughout, and many
 * reads take a reset flag alongside it. Each call returns an SRDU whose code must be checked
 * before its retObject is used.
 */
package com.dormelio.api.remote;

import com.dormelio.db.DbConst;
import com.dormelio.db.meta.unit.FilesInfo;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public interface I_WfMeta extends I_WfRemote
{
    public SRDU getJdbc2JavaTypeDefaultMap(boolean reset) throws RemoteException;

    public SRDU getAggregationFunctions(boolean reset) throws RemoteException;

    public SRDU getActiveHDCs(boolean reset) throws RemoteException;

    public SRDU getSilenceHDCs(boolean reset) throws RemoteException;

    public SRDU getTablesFromDataConnect(String hdcName, boolean reset) throws RemoteException;

    public SRDU getTableDetailInfoFromDataConnect(String hdcName, String catalog, String schemaName, String tableName, boolean reset) throws RemoteException;

    public SRDU getViewsFromDataConnect(String hdcName, boolean reset) throws RemoteException;

    public SRDU getViewDetailInfoFromDataConnect(String hdcName, String catalog, String schemaName, String viewName, boolean reset) throws RemoteException;

    public SRDU getProceduresFromDataConnect(String hdcName, boolean reset) throws RemoteException;

    public SRDU getProcedureDetailFromDataConnect(String hdcName, String SchemaName, boolean reset) throws RemoteException;

    /**
     * limitNum is passed as a plain int, and the interface itself puts no bound on it.
     */
    public SRDU getTableSampleData(String hdcName, String tableName, int limitNum) throws RemoteException;

    public SRDU getSqlSampleData(String hdcName, String sql, int limitNum) throws RemoteException;

    public SRDU testPojo(String userName, String className, String sql, String hdcName, String srcFile) throws RemoteException;

    public SRDU getHibDataConnectArgValues(String hdcName, boolean reset) throws RemoteException;

    public SRDU getDaJdbcFieldAttrRegs(boolean reset) throws RemoteException;

    public SRDU getUniqueResource(String resType, String className, String resName, Map resMap, String extendType) throws RemoteException;

    /**
     * The kind of database object is chosen by the DbConst.DbObjType enum value rather than by a
     * string.
     */
    public SRDU getDDL(String hdcName, DbConst.DbObjType objType, String tblName, String schemaName) throws RemoteException;

    public SRDU getHibDataConnect(String hdcName, boolean reset) throws RemoteException;

    public SRDU removeHdcArg(String hdcName, String argName) throws RemoteException;

    public SRDU saveHdcArg(String hdcName, String argName, String argValue) throws RemoteException;

    /**
     * Takes a whole HibDataConnect rather than an hdcName, so the object is serialized and the
     * server receives a copy.
     */
    public SRDU saveHdcProperties(HibDataConnect argTable) throws RemoteException;

    public SRDU removeHDC(String hdcName) throws RemoteException;

    /**
     * Sends the connection arguments and database type themselves instead of naming a saved
     * connection.
     */
    public SRDU testConnectionArgs(Properties argTable, String databaseType) throws RemoteException;

    public SRDU reloadHdc(String hdcName) throws RemoteException;

    public SRDU getPasswordFactory() throws RemoteException;

    public SRDU testRemoteDbConnection(String hdcName) throws RemoteException;

    public SRDU getResultMetaFromQuery(String hdcName, String sql) throws RemoteException;

    /**
     * The Set of FilesInfo and the role array are marshalled with the call, so FilesInfo must be
     * serializable.
     */
    public SRDU manageUserInfo(String userName, String[] roleList, String appName, Set<FilesInfo> authFiles) throws RemoteException;

    public SRDU manageUserInfo2(String plainUsername, String[] encryptedPassword) throws RemoteException;

}
