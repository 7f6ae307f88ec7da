package com.dormelio.pub.gui.util;

/**
 * Text operations supplied by the implementer: comparing two titled texts, and replacing text with
 * failures reported through errInfo.
 */
public interface I_TextReplaceImplementer {
    /**
     * @param leftText
     * @param rightText
     * @param leftTitle
     * @param rightTitle
     */
    void compareTool(String leftText, String rightText, String leftTitle, String rightTitle);

    /**
     * replace src text with dest text. if replace failed, an error-info is put into 'errInfo'
     * 
     * @param srcText
     * @param destText
     * @param tmplName
     * @param errInfo
     * @return 
     *         <li>true  - replaced successfully.</li><br>
     *         <li>false - replace failed, and errInfo was filled.</li>
     */
    boolean replaceText(String srcText, String destText, String tmplName, StringBuffer errInfo);
}
