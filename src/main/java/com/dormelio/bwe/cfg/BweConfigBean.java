package com.dormelio.bwe.cfg;

import java.io.Serializable;

/**
 * Basic and web service settings filled in by BweConfig. Most fields are package-private so
 * BweConfig assigns them directly.
 */
public class BweConfigBean implements Serializable {

    private boolean isHibernateSqlLogEnabled;

    /**
     * 是否开启webservice
     */
    boolean webservicesEnable;
    String wsHost;
    int wsPort;
    boolean floorSaveEnable;
    int logEngineThreadInterval;
    int deadlineForKillPath;

    public BweConfigBean() {
        this.isHibernateSqlLogEnabled = false;
        webservicesEnable = false;
        // Listens on all interfaces by default; host and port match the fallbacks BweConfig uses.
        wsHost = "0.0.0.0";
        wsPort = 1571;
        // BweConfig reads this key with a default of false, so this true lasts only until settings
        // are loaded.
        floorSaveEnable = true;
        // Seconds here, 300 being five minutes. After BweConfig loads settings the value is in
        // milliseconds.
        logEngineThreadInterval = 5 * 60; 
        // Seconds here; BweConfig stores milliseconds, for example 60000.
        deadlineForKillPath = 60;
    }

    /**
     * @return the isHibernateSqlLogEnabled
     */
    public boolean isIsHibernateSqlLogEnabled() {
        return isHibernateSqlLogEnabled;
    }

    /**
     * @param isHibernateSqlLogEnabled the isHibernateSqlLogEnabled to set
     */
    public void setIsHibernateSqlLogEnabled(boolean isHibernateSqlLogEnabled) {
        this.isHibernateSqlLogEnabled = isHibernateSqlLogEnabled;
    }

    /**
     * @return the webservicesEnable
     */
    public boolean isWebservicesEnable() {
        return webservicesEnable;
    }

    /**
     * @param webservicesEnable the webservicesEnable to set
     */
    public void setWebservicesEnable(boolean webservicesEnable) {
        this.webservicesEnable = webservicesEnable;
    }

    /**
     * @return the wsHost
     */
    public String getWsHost() {
        return wsHost;
    }

    /**
     * @param wsHost the wsHost to set
     */
    public void setWsHost(String wsHost) {
        this.wsHost = wsHost;
    }

    /**
     * @return the wsPort
     */
    public int getWsPort() {
        return wsPort;
    }

    /**
     * @param wsPort the wsPort to set
     */
    public void setWsPort(int wsPort) {
        this.wsPort = wsPort;
    }

    /**
     * @return the floorSaveEnable
     */
    public boolean isFloorSaveEnable() {
        return floorSaveEnable;
    }

    /**
     * @param floorSaveEnable the floorSaveEnable to set
     */
    public void setFloorSaveEnable(boolean floorSaveEnable) {
        this.floorSaveEnable = floorSaveEnable;
    }

    /**
     * @return the logEngineThreadInterval
     */
    public int getLogEngineThreadInterval() {
        return logEngineThreadInterval;
    }

    /**
     * @param logEngineThreadInterval the logEngineThreadInterval to set
     */
    public void setLogEngineThreadInterval(int logEngineThreadInterval) {
        this.logEngineThreadInterval = logEngineThreadInterval;
    }

    /**
     * @return the deadlineForKillPath
     */
    public int getDeadlineForKillPath() {
        return deadlineForKillPath;
    }

    @Override
    public String toString() {
        // BweConfig logs this text on every load.
        return "BweConfigBean{" + "isHibernateSqlLogEnabled=" + isHibernateSqlLogEnabled + ", webservicesEnable=" + webservicesEnable + ", wsHost=" + wsHost + ", wsPort=" + wsPort + ", floorSaveEnable=" + floorSaveEnable + ", logEngineThreadInterval=" + logEngineThreadInterval + ", deadlineForKillPath=" + deadlineForKillPath + '}';
    }


}
