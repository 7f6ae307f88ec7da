/*
 * Dialog with four number spinners, each followed by its unit label, and OK and Cancel buttons,
 * all in one left-aligned row. Either button only calls an abstract hook, so subclasses read the
 * spinners and must hide or dispose the dialog themselves. The window close box disposes the
 * dialog without calling either hook.
 */
package com.dormelio.pub.gui.util;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * 时长选择面板<br>
 * 以天、小时、分、秒四个输入框选择时长，确定和取消由子类处理。
 */
public abstract class VisualTimeLenSelectDialog extends JDialog {
    JPanel        panel1      = new JPanel();
    FlowLayout    flowLayout1 = new FlowLayout();
    JLabel        jLabel1     = new JLabel();
    JSpinner      daysField   = new JSpinner();
    JSpinner      hoursField  = new JSpinner();
    JLabel        jLabel2     = new JLabel();
    JSpinner      minutesField    = new JSpinner();
    JLabel        jLabel3     = new JLabel();
    JSpinner      secondsField    = new JSpinner();
    JLabel        jLabel4     = new JLabel();
    JButton       okButton    = new JButton();
    JButton       cancelButton    = new JButton();

    public VisualTimeLenSelectDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // Layout failures are printed and ignored. pack runs after jbInit so that the window size
        // fits the fixed 40 by 20 spinners.
        try {
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            jbInit();
            pack();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public VisualTimeLenSelectDialog() {
        this(new Frame(), "VisualTimeLenSelectDialog", false);
    }

    private void jbInit() throws Exception {
        panel1.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        jLabel1.setText("天");
        jLabel2.setText("小时");
        jLabel3.setText("分");
        jLabel4.setText("秒");
        okButton.setText("确定");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.setText("取消");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        // The spinners keep the default number model with no bounds set here, so a subclass
        // reading them can get negative or very large values and should check the range itself.
        daysField.setPreferredSize(new Dimension(40, 20));
        hoursField.setPreferredSize(new Dimension(40, 20));
        minutesField.setPreferredSize(new Dimension(40, 20));
        secondsField.setPreferredSize(new Dimension(40, 20));
        this.getContentPane().add(panel1);
        // The add order sets the visual order: each spinner comes before its label so the unit
        // reads after the value, and the buttons come last.
        panel1.add(daysField);
        panel1.add(jLabel1);
        panel1.add(hoursField);
        panel1.add(jLabel2);
        panel1.add(minutesField);
        panel1.add(jLabel3);
        panel1.add(secondsField);
        panel1.add(jLabel4);
        panel1.add(okButton);
        panel1.add(cancelButton);
    }

    public abstract void okButton_actionPerformed(ActionEvent e) ;

    public abstract void cancelButton_actionPerformed(ActionEvent e) ;
}
