/*
 * Provides a bordered text field for editing a node's pipe name in a property table. A right-click
 * menu with one item fills in the reserved break pipe name. initEnv stores the node being edited
 * and must run before that menu item is used, because the action writes into the node's
 * properties. getCellEditor wraps the field for table use.
 */
package com.dormelio.bwe.msg;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.I_PropEditStyle;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * 编辑管道名称
 *
 */
public class CellEditor_4_MsgPipeName extends javax.swing.JTextField implements I_PropEditStyle {

    final Log log = LogFactory.getLog();
       
    /** Creates new form CellEditor_4_MsgPipeName */
    public CellEditor_4_MsgPipeName() {
        initComponents();
    }
    private javax.swing.JMenuItem miPipeBreak;
    private javax.swing.JPopupMenu pop;

    private void initComponents() {

        pop = new javax.swing.JPopupMenu();
        miPipeBreak = new javax.swing.JMenuItem();

        miPipeBreak.setText("中断消息管道(" + BweMessagePipePool.PIPE_NAME_BREAK + ")");
        miPipeBreak.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miPipeBreakActionPerformed(evt);
            }
        });
        pop.add(miPipeBreak);

        setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        setComponentPopupMenu(pop);
    }

    private void miPipeBreakActionPerformed(java.awt.event.ActionEvent evt) {
        // The property is written here directly and the field text is updated to match, so both
        // show the break pipe name.
        wfNode.properties.setProp("pipeName", BweMessagePipePool.PIPE_NAME_BREAK);
        setText(BweMessagePipePool.PIPE_NAME_BREAK);
    }

    public TableCellEditor getCellEditor() {
        // Each call makes a new DefaultCellEditor, and all of them share this one text field.
        return new DefaultCellEditor(this);
    }
    WfNodeRt wfNode;

    public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv) {
        // The cast throws ClassCastException if the bean is not a WfNodeRt.
        wfNode = (WfNodeRt) nodeOrSubj;
    }

    public String getPropValue(String propText) {
        return propText;
    }
}
