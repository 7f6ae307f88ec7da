/*
 * Window for the delay: a progress bar and cancel button along the top, and a read-only message
 * pane in the centre. Delay creates it, sets the bar's range and updates its value and text each
 * tick. The message pane is removed when no RMI message is expected, and both closing the window
 * and pressing cancel end the run.
 */
package com.dormelio.tools.delay;

import com.dormelio.pub.tools.Toolfunc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

/**
 * 延迟时长对话框类
 * <p/>
 * <p>时长采用1/10秒，意即单位是0.1秒，则1秒=10个0.1秒
 * <p>用于延时指令方便。
 * <p/>
 */
public class DelayFrame extends JFrame {

    final boolean msgEnable;

    /**
     * Delay passes true only when an RMI url was given.
     */
    public DelayFrame(String title,boolean msgEnable) {
        super(title);
        this.msgEnable = msgEnable;

        initComponents();

        // initComponents always adds infoSP, so it is taken out here afterwards when unused.
        if(!msgEnable){//暂无任何信息
            getContentPane().remove(infoSP);
        }
    }

    private void initComponents() {

        infoSP = new JScrollPane();
        messagePane = new JTextPane();
        jPanel1 = new JPanel();
        progressBar = new JProgressBar();
        cancelButton = new JButton();

        // Closing the window exits the JVM directly rather than going through Delay's end-of-wait
        // path.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("延时");
        setAlwaysOnTop(true);

        messagePane.setEditable(false);
        infoSP.setViewportView(messagePane);

        getContentPane().add(infoSP, BorderLayout.CENTER);

        // A starting value only; Delay resets the range and value once the frame is shown.
        progressBar.setValue(30);
        progressBar.setOpaque(true);
        progressBar.setPreferredSize(new Dimension(550, 20));
        progressBar.setStringPainted(true);
        jPanel1.add(progressBar);

        // The icon is loaded from the classpath, so this resource must be packaged with the
        // program.
        cancelButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/cancel.gif")));
        cancelButton.setPreferredSize(new Dimension(25, 25));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Makes the same Toolfunc.SystemDelayExit(5000, 0) call that Delay makes when the full
        // wait runs out.
        Toolfunc.SystemDelayExit(5000, 0);
    }

    JButton cancelButton;
    JScrollPane infoSP;
    JPanel jPanel1;
    JTextPane messagePane;
    /**
     * Package-private so Delay can set the bar's range, value and text directly.
     */
    JProgressBar progressBar;
}
