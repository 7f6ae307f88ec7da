/*
 * Read-only text panel whose OK button bar is shown only while a window is attached. The
 * constructor removes the bar, setWin adds or removes it, and OK hides that window.
 * showMessageDialog wraps a panel in a modal dialog centered at 600 by 300, so it returns only
 * after the dialog is hidden.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.pub.tools.Layouttool;
import com.dormelio.templ.pub.AbstractApp;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JEditorPane;

/**
 * display text messages on a EditorPanel, this panel extends JPanel
 */
public class MessagePanel extends javax.swing.JPanel {
    private Window win;
    protected javax.swing.JEditorPane editorPane;
    protected javax.swing.JScrollPane jScrollPane1;
    protected javax.swing.JButton okButton;
    protected javax.swing.JPanel toolPanel;

    public static void showMessageDialog(String title, String info) {
        JDialog dlg = new JDialog(AbstractApp.getMainFrameOnPossible(), title, true);
        MessagePanel p = new MessagePanel(info);
        dlg.setContentPane(p);
        // Attaching the dialog puts the OK bar back, so the user has a button that hides this
        // dialog.
        p.setWin(dlg);
        dlg.setBounds(Layouttool.getCenterBounds(600, 300));
        dlg.setVisible(true);
    }

    public MessagePanel() {
        this("");
    }

    /**
     * Creates new form MessagePanel
     */
    public MessagePanel(String initMessage) {
        initComponents();
        setMessage(initMessage);
        // initComponents always adds the bar, so it is removed here; only a later setWin with a
        // window brings it back.
        remove(toolPanel);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        editorPane = new javax.swing.JEditorPane();
        toolPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        setLayout(new java.awt.BorderLayout());
        editorPane.setBackground(new java.awt.Color(0, 204, 204));
        editorPane.setEditable(false);
        jScrollPane1.setViewportView(editorPane);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

        toolPanel.setBackground(new java.awt.Color(0, 153, 153));
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        toolPanel.add(okButton);

        add(toolPanel, java.awt.BorderLayout.PAGE_END);

    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (win!=null)
            win.setVisible(false);
    }

    public void setMessage(String message) {
        editorPane.setText(message);
    }

    public String getMessage() {
        return editorPane.getText();
    }

    public void appendMessage(String message) {
        // An empty selection is placed at the end, the text is inserted there, and the selection
        // is moved past it: with "abc" and "de" it goes to 3, the text becomes "abcde", and it
        // ends at 5.
        int len = editorPane.getText().length();
        editorPane.setSelectionStart(len);
        editorPane.setSelectionEnd(len);
        editorPane.replaceSelection(message);
        len += message.length();
        editorPane.setSelectionStart(len);
        editorPane.setSelectionEnd(len);
    }

    public JEditorPane getEditorPane() {
        return editorPane;
    }

    public Window getWin() {
        return win;
    }

    public void setWin(Window win) {
        this.win = win;
        // Adding a component that is already in this container first removes it, so repeated calls
        // with a window keep a single bar.
        if (win!=null)
            add(toolPanel, BorderLayout.PAGE_END);
        else
            remove(toolPanel);
    }
}
