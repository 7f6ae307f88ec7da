/*
 * A single shared holder, reached through getBean, for two engine client connections, a local
 * resource container bound to the base client, and the flow name and id maps. connect opens both
 * clients in turn, then binds the container and reloads the maps. The map loader and the instance
 * kill both rely on that having succeeded. errInfo is cleared at the start of each map load and
 * each kill, and it is handed to the flow map query.
 */
package com.dormelio.mmc.bwe;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * 数据BEAN，存储编辑工具的一下数据，并提供一下基础服务
 *
 */

public class BweConShareBean {
    // 记录器，
    public static Log                    log = LogFactory.getLog();
    public        BweClientApi           bweClientApi;
    public        WfBaseClientApi        wfbaseClientApi;
    public        LocalResContainer      localResContainer;

    // FlowId_2_Name 对应关系
    public Map<Integer , String> flowId_2_Name = new HashMap<Integer, String>();    // flowId => flowName
    /**
     * Stays null until the first successful map load, and becomes null again whenever a load's
     * query returns null.
     */
    public Map<String ,Integer>  flowName_2_Id ;    // flowname => id
    // 服务记录器，保存最后错误信息
    StringBuffer errInfo = new StringBuffer();
    //----------------------------------------------------------------------------------
    private static BweConShareBean sbean = null;
    private BweConShareBean(){
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later one.
     */
    public static BweConShareBean getBean() {
        if(sbean==null){
            sbean = new BweConShareBean();
        }
        return sbean;
    }
/**
 * 连接到引擎
 */
    public void connect() {
        bweClientApi = new BweClientApi();
        // Each connect replaces the client objects with new ones. If this first connection fails,
        // the method returns after the dialog, leaving the container and maps untouched and the
        // unconnected client in the field.
        if (! bweClientApi.connectServer(1 , 0).isRetSuccess()) {
            Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE ,
              "bweClientApi.connectServer()  failed. BweConsoleSheet cannot work. please check the base and bwe process and the config.");
            return;
        } else {
            log.info("bweClientApi.connectBWE()  ok. ");
        }
        // 为了方便，就一起连接一个wfbaseClientApi啦
        wfbaseClientApi = new WfBaseClientApi();
        if (!wfbaseClientApi.connectServer( 1 , 0).isRetSuccess()) {
            Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE ,
            "wfbaseClientApi.connectServer()  failed. BweConsoleSheet cannot work. please check the base and bwe process and the config.");
            return;
        } else {
            log.info("wfbaseClientApi.connectServer()  ok. ");
        }

        // 增加一个初始化
        if(localResContainer==null){
            // The container is created only once. Later connects just rebind it to the new base
            // client, so the same container object is kept across reconnects.
            localResContainer = new LocalResContainer(wfbaseClientApi);
        }else{
            localResContainer.wfBaseClientApi = wfbaseClientApi;
        }
        loadAllFlowNameMap();
    }

    /**
      * 断开连接到引擎
      */
     public void disConnect() {
        // The fields keep their closed clients, so readiness afterwards depends on what isReady
        // reports for them, not on a null check.
        if (bweClientApi != null) bweClientApi.close();
        if (wfbaseClientApi != null) wfbaseClientApi.close();
        if (localResContainer != null) localResContainer.wfBaseClientApi = null;
     }

    /**
     * ture:两个引擎都在线。
     */
    public boolean isWorkConnectionsReady() {
        return  (bweClientApi != null && bweClientApi.isReady() &&
                wfbaseClientApi != null && wfbaseClientApi.isReady()) ;
    }
    /**
     * 判断两个引擎都在线
     * ture:两个引擎都在线。
     */
    public boolean checkWorkConnectionsReady(boolean autoConnectOnFalse) {
        // If the clients are not ready, one connect is tried and readiness is checked again. A
        // second failure shows a dialog and returns false.
        boolean b =  isWorkConnectionsReady() ;
        if(!b){
            connect();
            b =  isWorkConnectionsReady() ;
        }
        if(!b) Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE ,"引擎未就绪");
        return b;
    }

/**
 * 装载全部流程id到name的map,并同时重制 flowId 对 flowName 的map
 */
    public boolean loadAllFlowNameMap() {
        errInfo.setLength(0) ;
        if (!isWorkConnectionsReady()) return false;
        // 装载全部流程id到name的map
        flowName_2_Id = wfbaseClientApi.getFlowNameIdMaps("", "*" ,errInfo);
        // On a null result the method returns false, with flowName_2_Id now null while
        // flowId_2_Name still holds the previous load.
        if (flowName_2_Id == null) return false;
        // 构造 flowId对 flowName的map
        flowId_2_Name.clear();
        // Inverts the map, so {"order":7} gives {7:"order"}. If two names share an id, the name
        // iterated last wins.
        for (Map.Entry<String, Integer> e : flowName_2_Id.entrySet()) {
            flowId_2_Name.put(e.getValue() ,e.getKey());
        }
        return true;
    }

    /**
      * 删除一个任务实例
     */
    public boolean popAct_killSelectedInstance(int  instId ) {
        // An id of zero or below counts as no selected instance and only shows an error dialog.
        if (instId > 0 ) {
            boolean b = Wftool.confirmDialogFmt("请注意", "将删除实例<%d>。确认吗?" , instId);
            if (!b) return false;
            errInfo.setLength(0) ;
            // The server's reply text from getInfoString goes into the dialog whether the kill
            // succeeds or fails. errInfo is cleared above but not passed to this call.
            Ret ret = bweClientApi.killInstance(instId, new Ret());

            if (ret.isRetSuccess()) {
                Wftool.messageDialogFmt("信息", JOptionPane.INFORMATION_MESSAGE, "删除实例<%d>成功。服务器信息：<%s>" , instId,ret.getInfoString());
                return true;
            } else {
                Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "删除路径<%d>出现错误：<%s>", instId,ret.getInfoString());
                return false;
            }
        } else {    // 没有选择实例
            Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "未选择好实例");
            return false;
        }
    }
}
