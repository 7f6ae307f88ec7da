/*
 * Callback told the previous value when a comparison selection changes.
 */
package com.dormelio.pub.gui;

public interface I_TextComare {
    /**
     * 选择改变
     */
    void compareToolReSelected ( String previous );
}
