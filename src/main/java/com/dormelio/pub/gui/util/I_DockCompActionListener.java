package com.dormelio.pub.gui.util;

/**
 * FilterPanel passes its originator id and the current filter text.
 */
public interface I_DockCompActionListener {
    /**
     * @param originateId    - id of the component that originated the action
     * @param text           - the text carried by the action
     */
    void onDockCompAction(String originateId, String text);
}
