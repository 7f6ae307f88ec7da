/*
 * Test-only RMI interface that returns a test string of a given length or a database connection
 * for a named caller.
 */
package com.dormelio.api.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Connection;

/**
 * 测试远程方法的接口.
 * 只作远端测试使用.
 */
public interface I_Test extends Remote {
    /**
     * 用于测试的统计方法
     */
    public abstract String getTestString(int length) throws RemoteException;
    public abstract Connection getDbConnection(String caller) throws RemoteException;
}
