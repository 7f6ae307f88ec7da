/*
 * Base for GUI studio applications: adds lazy access to the persist service, the logged-in user
 * id, and a file dialog that stores the chosen external compare tool through the studio
 * configuration. Subclasses supply the flow objects being edited, the external editor, the compare
 * tool and the configuration object.
 */
package com.dormelio.templ.pub;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.bstudio.I_WfClient;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Studio应用基类。
 *
 */
public abstract class AbstractStudioApp extends AbstractGuiApp implements I_WfClient {

    public static AbstractStudioApp getApp() {
        // Returns null before any app exists; throws ClassCastException if the registered app is
        // not a studio app.
        return (AbstractStudioApp) app;
    }

    /**
     * Empty string until setLoginUserId is called.
     */
    private String loginUserId = "";	// 登陆用户id

    /**
     * 取得studio中正在编辑使用的流程对象。
     * 
     * @return WfFlowRegRt
     */
    public abstract WfFlowRegRt getWorkingWfFlowReg();

    /**
     * 取得studio中正在编辑使用的流程构造对象。
     * 
     * @return WfFlowBuildRt
     */
    public abstract WfFlowBuildRt getWorkingWfFlowBuild();

    private PersistClientApi persistClientApi = null;

    /**
     * 建立与Persist的连接
     */
    public boolean checkPersistClientReady() {
	if (persistClientApi == null) {
	    persistClientApi = new PersistClientApi();
	}
	// connectServer runs on every call, even when already connected; the result is the ready state
	// after that attempt.
	persistClientApi.connectServer();
	return persistClientApi.isReady();
    }

    public PersistClientApi getPersistClientApi() {
	return persistClientApi;
    }

    /**
     * 返回各个开发框架的外部编辑器。
     */
    public abstract String getExternalEditor();

    /**
     * @functionDesc
     * 返回各个开发框架的外部比较工具。
     * @return String
     */
    public abstract String getExternalExternalCompareTool();

    /**
     * 取得studio的配置类
     * 
     * @return I_StudioConfig
     */
    public abstract I_StudioConfig getStudioConfig();

    /**
     * @functionDesc
     * 选择比较工具，先弹出文件选择对话框，
     * 再调用studio配置类的保存方法保存外部比较工具路径名
     * 
     * @return boolean
     */
    public boolean chooseCompareTool() {
	JFileChooser fc = new JFileChooser();

	FileNameExtensionFilter filter = new FileNameExtensionFilter("可执行文件", "exe");
	fc.setFileFilter(filter);

	int ret = fc.showOpenDialog(app.getMainFrame());
	// Cancelling or closing the dialog leaves f null, so nothing is saved and false is returned.
	File f = ret == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;

	if (f != null) {
	    // Wrapped in double quotes before saving, so C:\Tools\cmp.exe is stored as
	    // "C:\Tools\cmp.exe".
	    String tool = "\"" + f.getAbsolutePath() + "\"";
	    this.getStudioConfig().saveExternalCompareTool(tool);
	    return true;
	}

	return false;
    }

    /**
     * 返回登陆用户id
     */
    public String getLoginUserId() {
	return loginUserId;
    }

    /**
     * 设置登陆用户id
     * 
     * @param loginUserId
     */
    public void setLoginUserId(String loginUserId) {
	this.loginUserId = loginUserId;
    }
}
