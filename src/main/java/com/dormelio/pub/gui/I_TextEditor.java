/*
 * Editor callbacks: switching editors, applying text and returning a Ret, and cancelling.
 */
package com.dormelio.pub.gui;

import com.dormelio.api.pub.Ret;

/**
 * 文本编辑器
 */
public interface I_TextEditor {

    /**
     * 编辑器切换
     */
    void editorReSelected(String previous);

    Ret applyPerfermed ( String text ) ;
    
    void  cancelPerfermed () ;
}
