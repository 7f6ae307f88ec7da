/*
 * Modal dialog for picking a flow variable from a FlowVarsTreePane. work() loads the tree for a
 * node, shows the dialog and blocks until OK or Cancel hides it, then returns the button pressed.
 * After that, getBindString turns the first selected entry into a bind string. Both buttons hide
 * the dialog rather than dispose it, so the selection can still be read once work() returns.
 */
package com.dormelio.pub.gui;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class FlowVarsSelectDialog extends JDialog {

    JButton cancelButton;
    FlowVarsTreePane flowVarsTreePane;
    JPanel jPanel1;
    JButton okButton;

    public FlowVarsSelectDialog() {
        // The dialog is modal and owned by the application's main frame, so setVisible(true) in
        // work blocks.
        super( AbstractStudioApp.getApp().getMainFrame(), true ) ;
        initComponents();
    }

    private void initComponents() {
        jPanel1 = new JPanel ();
        okButton = new JButton ();
        cancelButton = new JButton ();
        flowVarsTreePane = new FlowVarsTreePane ();

        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );

        // Button labels come from a resource bundle, so the keys must exist in it.
        ResourceBundle bundle = ResourceBundle.getBundle ( "com/dormelio/pub/gui/Bundle" );
        okButton.setText ( bundle.getString ( "FlowVarsSelectDialog.okButton.text" ) ); // NOI18N
        okButton.addActionListener ( new ActionListener () {
            public void actionPerformed ( ActionEvent evt ) {
                okButtonActionPerformed ( evt );
            }
        } );
        jPanel1.add ( okButton );

        cancelButton.setText ( bundle.getString ( "FlowVarsSelectDialog.cancelButton.text" ) ); // NOI18N
        cancelButton.addActionListener ( new ActionListener () {
            public void actionPerformed ( ActionEvent evt ) {
                cancelButtonActionPerformed ( evt );
            }
        } );
        jPanel1.add ( cancelButton );

        getContentPane ().add ( jPanel1, BorderLayout.PAGE_END );
        getContentPane ().add ( flowVarsTreePane, BorderLayout.CENTER );

        pack();
    }

    private void cancelButtonActionPerformed ( ActionEvent evt ) {
        // Records the button before hiding; hiding is what lets the blocked work() call return.
        exitButton = Const.DialogButton.Cancel ;

        setVisible( false ) ;
    }

    private void okButtonActionPerformed ( ActionEvent evt ) {
        exitButton = Const.DialogButton.Ok;

        setVisible( false ) ;
    }

    /**
     * Starts as Cancel, so closing the window before either button is pressed reports Cancel.
     */
    Const.DialogButton exitButton = Const.DialogButton.Cancel ;

    // <editor-fold defaultstate="collapsed" desc="外部调用">
    public Const.DialogButton work ( final String title,final  WfNodeRt wfNode ) {


        // The tree is loaded from the application's working flow build, seen from the given node.
        flowVarsTreePane.wfinit ( AbstractStudioApp.getApp().getWorkingWfFlowBuild(), wfNode );
        setTitle ( title );

        // Asks the application for centered bounds 400 wide and 600 tall.
        setBounds ( AbstractStudioApp.getApp().getCenterBounds( 400, 600) );
        this.setVisible( true );

        return exitButton ;
    }



    /**
     * 获取选择结果: key属性值
     */
    public String getBindString () {

        List<StringEntry> ves = flowVarsTreePane.getSelectVarsEntry();

        // No selection gives an empty string. When several entries are selected, only the first
        // entry's key is used.
        if ( ves.isEmpty() ) {
            return "";
        }

        return Wftool.getPropBindString( ves.get(0).getKey() ) ;
    }

    // </editor-fold>

}
