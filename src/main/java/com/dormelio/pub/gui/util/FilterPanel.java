/*
 * Debounces typing in a filter field. Each key release raises a flag and zeroes a counter. A
 * polling thread started by wfinit wakes every 100 ms, and once the counter passes 400 it sends
 * the current filter text, tagged with the originator id, to the registered listener. The key
 * handler and the polling thread share the flag and the counter. setRunningFlag(false) ends the
 * loop after its current sleep.
 */
package com.dormelio.pub.gui.util;

import java.awt.event.KeyEvent;

public class FilterPanel extends VisualFilterPanel implements Runnable {
    Thread keyInputScanThread;
    int timeAfterLaskKey = 0;

    boolean newFilterStringInputFlag = false;


    boolean runningFlag = true;

    I_DockCompActionListener compClickListener;
    final String clickOriginaterID;

    public FilterPanel(String title, String clickOriginaterID) {
        this.clickOriginaterID = clickOriginaterID;
    }

    @Override
    public void filterExpress_keyReleased(KeyEvent e) {
        newFilterStringInputFlag = true;
        timeAfterLaskKey = 0;
    }

    @Override
    public void run() {
        while (runningFlag) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            // fire the listener once no key was released for more than 400 ms
            if (newFilterStringInputFlag) {
                timeAfterLaskKey += 100;
                // Counting from a release, the ticks give 100, 200, 300, 400, 500, so the listener
                // fires on the fifth tick.
                if (timeAfterLaskKey > 400) {
                    if (compClickListener != null)
                        compClickListener.onDockCompAction(clickOriginaterID, filterExpress.getText());
                    timeAfterLaskKey = 0;
                    newFilterStringInputFlag = false;
                }
            }
        }
    }

    public void setRunningFlag(boolean runningFlag) {
        this.runningFlag = runningFlag;
    }

    public void setCompClickListener(I_DockCompActionListener compClickListener) {
        this.compClickListener = compClickListener;
    }

    public void wfinit() {
        keyInputScanThread = new Thread(this);
        keyInputScanThread.start();
    }

}
