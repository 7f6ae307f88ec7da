/*
 * Remote agent contract for running a stored procedure against a named data source, reloading an
 * hdc, building a class from raw bytes, running an ETL plan and reading queue data; every call
 * returns an SRDU.
 */
package com.dormelio.api.remote;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;

import java.rmi.RemoteException;
import java.util.Map;

public interface I_DAgentApi extends I_WfRemote{
    /**
     * Input and output parameters are keyed by Integer, unlike I_PersistService.execProcedure,
     * which keys them by String. outPara is serialized to the server, so values written there are
     * not seen in the caller's map.
     */
    public abstract SRDU execProcedure(
                          String procedureName,
    	  				  String dsName,
                          Map<Integer, RuntimeBindedPropValue_Input> inPara,
                          Map<Integer, RuntimeBindedPropValue_Output> outPara,
                          int ExecMode) throws RemoteException;
    
    public abstract SRDU reloadHdc(String hdcName) throws RemoteException;

    public abstract SRDU makeDeClass(String urn, String deName, byte[] deBytes) throws RemoteException;

    public abstract SRDU runEtlPlan(String etlPlanName, String osType) throws RemoteException;

    /**
     * 获取质量队列中的数据 
     * @param queueName 队列名
     * @param caller 调用者
     * @param count 数量
     * @param fetchType 获取类型
     * @return SRDU
     * @throws RemoteException
     */
    public abstract SRDU getSQueueData(String queueName, String caller, int count, String fetchType) throws RemoteException;
}
