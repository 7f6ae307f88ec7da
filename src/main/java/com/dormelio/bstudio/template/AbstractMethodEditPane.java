/*
 * Base Swing panel for property or method editor plugins that shows itself inside a modal dialog
 * it creates on demand. setEnv must run before runWizard, because it stores the bound object and
 * builds the title that runWizard puts on the dialog. runWizard blocks until the modal dialog
 * closes. onClose disposes that same dialog, so runWizard must have run first. Values are held as
 * strings, since setPropVal converts them on entry.
 */
package com.dormelio.bstudio.template;

import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class AbstractMethodEditPane extends JPanel implements I_PropDefinePlugin {
	/**
	 * Static and so shared by every instance; each setEnv call replaces it, and runWizard uses it
	 * for the owner frame and for centred bounds.
	 */
	public static AbstractStudioApp app = AbstractStudioApp.getApp();
	public static Log log = LogFactory.getLog();
	public static final Font defFont = new Font("宋体", Font.PLAIN, 12);

    protected Map<String, String> envProps;
    protected Object bindObject;
    protected String key;
    protected Object val;
    
    String title;
    protected JDialog dlg;
    

    public AbstractMethodEditPane() {
    	this.setFont(defFont);
    	initComponents();
    }
    
	@Override
	public void setEnv(final AbstractStudioApp app, Object bindObject, String propName,
			final char editType, Map<String, String> envProps) {
		assert app!=null;
		assert bindObject!=null;
		
		AbstractMethodEditPane.app = app;
		this.bindObject = bindObject;
		this.key = propName;
		this.envProps = envProps;
		String p_or_m;
		switch(editType) {
		// The label names the edit kind: 'm' and 'p' put a fixed prefix before propName, and any
		// other char is shown in the unknown-type label, e.g. 'x' with "a" gives 未知类型(x)a.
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
		this.val = Toolfunc.toStringX(val);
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
        dlg = new JDialog(app.getMainFrame(),"",true);
        dlg.setContentPane(this);
        
        assert this.bindObject instanceof I_WfObjInfo;
        I_WfObjInfo info = (I_WfObjInfo) bindObject;
        dlg.setTitle(this.title);
        if(x==-1 || y==-1) {
            dlg.setBounds(app.getCenterBounds(w, h));
        }else {
        	dlg.setBounds(x, y, w, h);
        }
        dlg.setVisible(true);
        return true;
    }
	@Override
	public void onClose() {
		dlg.dispose();
	}
	
	@Override
	public Object getPropVal() {
		return this.val;
	}
	
    private void initComponents() {
        this.setLayout(new BorderLayout());
    }
}
