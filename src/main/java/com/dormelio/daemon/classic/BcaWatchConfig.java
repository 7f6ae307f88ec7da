/*
 * A lazily created singleton holding the main-server settings. loadConfig returns true and
 * reloadConfig does nothing, so the fields keep the Java defaults false, null and 0 unless package
 * code sets them.
 */
package com.dormelio.daemon.classic;

public class BcaWatchConfig  {
    private static BcaWatchConfig cfg = null;

    boolean isMainServer;
    /**位置服务连接ip地址*/
    String mainServerIp;
    /**位置服务连接端口*/
    int mainServerPort;

    private BcaWatchConfig() {


    }

    public static BcaWatchConfig getConfig() {
        if (cfg == null) {
            cfg = new BcaWatchConfig();
        }
        return cfg;
    }

    public void writeInitialConfig() {
    }

    /**
     * 加载配置。
     * @return
     */
    public boolean loadConfig() {
        return true;
    }

    public String getConfigFileName() {
        return "./config/bca-watch-config.xml";
    }

    public String getConfigName() {
        return "bca-watch";
    }


    void reloadConfig(){}

}
