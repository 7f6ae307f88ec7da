/*
 * Publishes the flow engine's operations as an RPC-style SOAP service through JAX-WS annotations.
 * Each web method holds no logic of its own: it fetches the BweWsAction singleton and returns that
 * object's result. Behaviour, error strings and sentinel values therefore all come from
 * BweWsAction. That object reaches the engine only after its setEm has been called, so a request
 * that arrives earlier fails there, not here.
 */
package com.dormelio.bwe.ws;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * 流引擎Web Services接口。
 */

@WebService(targetNamespace = "http://vendor.example/ws/BweWebService")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class BweWebService {
    /**
     * Returns the fixed text OK followed by a newline without touching the engine, so it answers
     * even before the engine manager is set.
     */
    @WebMethod
    public String handShake() {
        return BweWsAction.getInst().handShake();
    }

    /**
     * inArgs is text parsed as Java properties whose keys name the flow's input arguments. The
     * result is the new instance id, or -1 when the flow is unknown or creation fails.
     */
    @WebMethod
    public int createTopInstance(final String flowName, final String inArgs) {
        return BweWsAction.getInst().createTopInstance(flowName, inArgs);
    }

    /**
     * @param instId
     * @return boolean
     */
    @WebMethod
    public boolean isInstAlive(final int instId) {
        // Checks the engine's instance map by key, while isInstanceAlive below looks the instance
        // up with getInstance. Both answer whether the id is currently held.
        return BweWsAction.getInst().isInstAlive(instId);
    }

    @WebMethod
    public int getInstCountG() {
        return BweWsAction.getInst().getInstCountG();
    }

    @WebMethod
    public int getInstCountF(String flowName) {
        return BweWsAction.getInst().getInstCountF(flowName);
    }

    @WebMethod
    public String getInstList(String flowName) {
        return BweWsAction.getInst().getInstList(flowName);
    }

    @WebMethod
    public String getFlowVar(int instId, String globalName) {
        // Yields the text <null> both for an unknown instance and for a variable whose value is
        // null.
        return BweWsAction.getInst().getFlowVar(instId, globalName);
    }

    @WebMethod
    public int getGlobalInteger(String key) {
        return BweWsAction.getInst().getGlobalInteger(key);
    }

    @WebMethod
    public long getGlobalLong(String key) {
        return BweWsAction.getInst().getGlobalLong(key);
    }

    @WebMethod
    public boolean getGlobalBoolean(String key) {
        return BweWsAction.getInst().getGlobalBoolean(key);
    }

    /**
     * Web Services: 发送一个管道消息。<br>
     *
     * @param pipeName String
     * @param message String
     * @param paraText String
     * @return String
     */
    @WebMethod
    public String sendBcaPipedMessage(final String pipeName, final String message,
        final String paraText) {
        return BweWsAction.getInst().sendBcaPipedMessage(pipeName, message, paraText);
    }

    /**
     * @param instanceId int
     * @return String
     */
    @WebMethod
    public String safelyShutdownInstance(final int instanceId) {
        // Asks the instance to shut itself down via safelyShutdown, whereas killInstance calls
        // endMe. Both reply OK, or ERR: inst not found.
        return BweWsAction.getInst().safelyShutdownInstance(instanceId);
    }

    /**
     * @param instanceId int
     * @return String
     */
    @WebMethod
    public String killInstance(final int instanceId) {
        return BweWsAction.getInst().killInstance(instanceId);
    }

    /**
     * @param instanceId int
     * @param pathID int
     * @return String
     */
    @WebMethod
    public String killRuntimePath(final int instanceId, final int pathID) {
        return BweWsAction.getInst().killRuntimePath(instanceId, pathID);
    }

    /**
     * @param flowName String
     * @return int
     */
    @WebMethod
    public int getFlowIdByName(final String flowName) {
        return BweWsAction.getInst().getFlowIdByName(flowName);
    }

    /**
     * @param instanceId int
     * @param varName String
     * @param val String
     * @return String
     */
    @WebMethod
    public String updateFlowVar(final int instanceId, final String varName, final String val) {
        return BweWsAction.getInst().updateFlowVar(instanceId, varName, val);
    }

    /**
     * @param instId int
     * @return int
     */
    @WebMethod
    public int getParentInstId(final int instId) {
        return BweWsAction.getInst().getParentInstId(instId);
    }

    /**
     * @param instId int
     * @return String
     */
    @WebMethod
    public String getFlowNameByInstId(final int instId) {
        return BweWsAction.getInst().getFlowNameByInstId(instId);
    }

    /**
     * @param instId int
     * @return boolean
     */
    @WebMethod
    public boolean isInstanceAlive(final int instId) {
        return BweWsAction.getInst().isInstanceAlive(instId);
    }

    @WebMethod
    public String killInstances(final String flowName) {
        // Replies OK, or ERROR: followed by the engine's info text when killing the flow's
        // instances fails.
        return BweWsAction.getInst().killInstances(flowName);
    }
}
