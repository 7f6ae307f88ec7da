/*
 * Base editor panel that is shown as the content pane of a WfShell_Dialog. setEnv creates that
 * container dialog from the app and builds the title, so it must be called before runWizard.
 * runWizard sets the pane, title and bounds on the container and opens it in modal mode. The app
 * reference here is per instance, not static, and the value is kept as given and only turned into
 * a string on request.
 */
package com.dormelio.bstudio.template;

import com.dormelio.pub.gui.util.WfShell_Dialog;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Map;

import javax.swing.JPanel;

public abstract class AbstractPropDefinePane extends JPanel implements I_PropDefinePlugin {
	protected AbstractStudioApp app;
	public static Log log = LogFactory.getLog();
	public static final Font defFont = new Font("宋体", Font.PLAIN, 12);

	protected WfShell_Dialog containerDialog;
	
    protected Map<String, String> envProps;
    protected Object bindObject;
    private String key;
    private Object val;
    
    String title;
    

    public AbstractPropDefinePane() {
    	initComponents();
    }
    
    private void initComponents() {
        this.setLayout(new BorderLayout());
    }
    
	@Override
	public void setEnv(final AbstractStudioApp app, Object bindObject, String propName,
			final char editType, Map<String, String> envProps) {
        // A new container dialog is built on every setEnv call, before the asserts check the
        // arguments.
        containerDialog = new WfShell_Dialog(app);
		assert app!=null;
		assert bindObject!=null;
		
		this.app = app;
		this.bindObject = bindObject;
		this.key = propName;
		this.envProps = envProps;
		String p_or_m;
		switch(editType) {
		case 'm': p_or_m = String.format("方法%s", propName); break;
		case 'p': p_or_m = String.format("属性%s", propName); break;
		default: p_or_m = String.format("未知类型(%c)%s", editType, propName); break;
		}
		
        assert bindObject instanceof I_WfObjInfo;
        I_WfObjInfo info = (I_WfObjInfo) bindObject;
        title = String.format("%s %s %s", info.getObjTypeString(), info.getObjNameString(), p_or_m);
	}
	
	@Override
	public void setPropVal(Object val) {
		this.val = val;
	}
	
	@Override
	public Object getPropVal() {
		return val;
	}


	@Override
	public String getPropValAsString() {
		return Toolfunc.toStringX(val);
	}
	/**
	 * 创建对话框,同类型的不同实现应该支持指定是模态还是非模态运行
	 */
	@Override
	public boolean runWizard(int x, int y, int w, int h, StringBuffer errInfo) {
		containerDialog.setModal(true);
		containerDialog.setTitle(title);
		containerDialog.setContentPane(this);
        // An x or y of -1 selects centred bounds from the app for the w by h size; otherwise the
        // given rectangle is used.
        if(x==-1 || y==-1) {
        	containerDialog.setBounds(app.getCenterBounds(w, h));
        }else {
        	containerDialog.setBounds(x, y, w, h);
        }
        containerDialog.open();
        return true;
    }

}
