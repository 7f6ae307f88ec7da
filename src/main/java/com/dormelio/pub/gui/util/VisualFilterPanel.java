/*
 * Panel whose only child is a text field filling its centre. Every key release in that field goes
 * to an abstract hook, so subclasses do the filtering and read the expression from filterExpress.
 */
package com.dormelio.pub.gui.util;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class VisualFilterPanel extends JPanel {

    /**
     * 供字段筛选使用，存放过滤表达式。<br>
     * 每次按键释放时调用 {@link #filterExpress_keyReleased(KeyEvent)}，由子类实现过滤。
     */
    protected JTextField     filterExpress = new JTextField();
    BorderLayout borderLayout1 = new BorderLayout();

    public VisualFilterPanel() {
        try {
            jbInit();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        filterExpress.setText("");
        filterExpress.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                filterExpress_keyReleased(e);
            }
        });
        this.setLayout(borderLayout1);
        this.add(filterExpress, BorderLayout.CENTER);
    }

    /**
     * Runs on the event thread for each released key, including keys such as arrows or Shift that
     * do not change the text.
     */
    public abstract void filterExpress_keyReleased(KeyEvent e);

}
