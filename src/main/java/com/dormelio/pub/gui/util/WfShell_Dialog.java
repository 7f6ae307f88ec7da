/*
 * Dialog owned by the application's main frame that acts as a pane container. Callers show and
 * hide it through open and close, and getWinApp returns the application given to the constructor.
 * Closing the window disposes the dialog.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.pub.gui.I_WfPaneContainer;
import com.dormelio.templ.pub.AbstractGuiApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.JDialog;

public class WfShell_Dialog extends JDialog implements I_WfPaneContainer {

    static Log log = LogFactory.getLog();

    final AbstractGuiApp winApp;

    public WfShell_Dialog(AbstractGuiApp app) {
        this(app, "", false);
    }

    public WfShell_Dialog(AbstractGuiApp app, String title, boolean modal) {
        // app must not be null, because its main frame is read before anything else.
        super(app.getMainFrame(), title, modal);
        this.winApp = app;
        try {
            jbInit();
        }
        catch (Exception ex) {
            log.error("%s : %s",ex.getClass().getName(),ex.toString());
        }
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    private void jbInit() throws Exception {
    }

    /**
     * 请使用 {@link #close()} 和 {@link #open()}
     * 
     * @param visible
     * @see javax.swing.JDialog#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        // Still shows or hides the dialog, but logs a warning on every call. open and close call
        // the superclass directly and log nothing.
        super.setVisible(visible);
        log.warn("setVisible is not recommend in class %s. Please use open or close.", WfShell_Dialog.class.getName());
    }

    @Override
    public void close() {
        super.setVisible(false);
    }

    @Override
    public AbstractGuiApp getWinApp() {
        return winApp;
    }

    @Override
    public void open() {
        super.setVisible(true);
    }

}
