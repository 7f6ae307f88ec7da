/*
 * Base editor plugin that is itself the dialog, unlike the panel variants that sit inside one. The
 * constructor fixes owner, title and modality and packs the empty window. setEnv later replaces
 * the title with the bound object's type, name and edit label. runWizard forces modality, so
 * setVisible blocks until the user closes the window, and then it disposes the window. onClose is
 * not supported and throws.
 */
package com.dormelio.bstudio.template;

import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Font;
import java.awt.Frame;
import java.util.Map;

import javax.swing.JDialog;

public abstract class AbstractPropDefineDialog extends JDialog implements I_PropDefinePlugin {
	/**
	 * Shared by all instances; setEnv overwrites it, and runWizard reads it for centred placement.
	 */
	public static AbstractStudioApp app = AbstractStudioApp.getApp();
	public static Log log = LogFactory.getLog();
	public static final Font defFont = new Font("宋体", Font.PLAIN, 12);

    protected Map<String, String> envProps;
    protected Object bindObject;
    protected String key;
    protected Object val;
    
    
    public AbstractPropDefineDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
        try {
		    this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		    this.setFont(defFont);
		    this.pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
	}
    
    protected AbstractPropDefineDialog() {
        // Uses a fresh hidden Frame as owner, a generic property-edit title and non-modal mode;
        // runWizard still switches to modal before showing.
        this(new Frame(), "属性编辑", false);
    }

	@Override
	public void setEnv(final AbstractStudioApp app, Object bindObject, String propName,
			final char editType, Map<String, String> envProps) {
		assert app!=null;
		assert bindObject!=null;
		
		AbstractPropDefineDialog.app = app;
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
        this.setTitle(String.format("%s %s %s", info.getObjTypeString(), info.getObjNameString(), p_or_m));
	}
	
	@Override
	public void setPropVal(Object val) {
		this.val = val;
	}
	@Override
	public String getPropValAsString() {
		return Toolfunc.toStringX(val);
	}
	@Override
	public Object getPropVal() {
		return val;
	}
	@Override
	public boolean runWizard(int x, int y, int w, int h, StringBuffer errInfo) {
		this.setModal(true);

		// Either coordinate being -1 means no position was given, so the app computes bounds that
		// centre a w by h window.
		if(x==-1 || y==-1) {
			this.setBounds(app.getCenterBounds(w, h));
		}else {
			this.setBounds(x, y, w, h);
		}
        
        this.setVisible(true);
        this.dispose();
		return true;
	}
	
	@Override
	public void onClose() {
		throw new UnsupportedOperationException();
	}

}
