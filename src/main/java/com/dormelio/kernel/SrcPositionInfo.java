/*
 * Holds one position in source text: the text before it, at it and after it, a flag for whether
 * the main part matched, and the focus object and source ID it belongs to.
 */
package com.dormelio.kernel;

import java.io.Serializable;

/** for source code position*/
public class SrcPositionInfo implements Serializable  {
    private static final long serialVersionUID = 20090527L; 
    public final Object focusObj;
    public final String srcId;
    public StringBuilder preSrc = new StringBuilder();
    public StringBuilder postSrc = new StringBuilder();
    public StringBuilder mainSrc = new StringBuilder();
    public boolean mainMatchedFlag = false;

    public SrcPositionInfo() {
        this(null, "");
    }

    public SrcPositionInfo(Object focusObj, String srcId) {
        this.focusObj = focusObj;
        this.srcId = srcId;
        clear();
    }

    /**
     * Final, so the constructor can call it without a subclass override running first.
     */
    public final void clear() {
        preSrc.setLength(0);
        mainSrc.setLength(0);
        postSrc.setLength(0);
        mainMatchedFlag = false;
    }
}
