/*
 * Shows a block of text in a scrollable text area with a single button below it, and returns the
 * area's contents after the dialog has been shown. The OK button only hides the dialog, while the
 * window close box disposes it.
 */
package com.dormelio.pub.gui.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TxtPreviewDialog extends JDialog {
    JPanel       panel1       = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane  jScrollPane1  = new JScrollPane();
    JTextArea    textArea      = new JTextArea();
    JButton      okButton      = new JButton();
    JPanel       jPanel1       = new JPanel();

    public TxtPreviewDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // Any exception thrown while building the layout is printed and swallowed, so the dialog
        // may end up partly built.
        try {
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            jbInit();
            pack();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public TxtPreviewDialog() {
        this(new Frame(), "TxtPreviewDialog", false);
    }

    private void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        okButton.setText("确 定");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        this.getContentPane().add(panel1);
        panel1.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(textArea);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(okButton);
    }

    public void okButton_actionPerformed(ActionEvent e) {
        this.setVisible(false);
    }

    /**
     * On a modal dialog, setVisible blocks until OK or close, so the returned text includes the
     * user's edits. The no-argument constructor makes the dialog non-modal, so there the text just
     * set comes straight back.
     */
    public String work(String txt) {
        textArea.setText(txt);
        this.setVisible(true);
        return textArea.getText();
    }

}
