/*
 * Text pane over a BcaScriptDocument that shows a script as fixed text before, an editable middle
 * and fixed text after, each drawn in its own colors. The edit methods place the parts and record
 * the middle's bounds in the document, and the getters then read the parts back by those bounds.
 * When no bounds are set, the pane runs in simple mode and works on the whole text. Its preferred
 * width is fixed, so long lines scroll instead of wrapping.
 */
package com.dormelio.pub.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.openide.util.Exceptions;

/**
 * <editor-fold defaultstate="collapsed" desc="外部接口说明">
 *
 * 文本脚本编辑
 * <p>
 * 本组件对JTextPane进行了扩展，支持局部的文本可输入性管理
 * </p>
 *
 *
 * @see
 * <p>
 * <code>edit  ( String preText, String mainText, String postText )</code>
 * <p>
 * 脚本分为三个部分，前部分：固定文本, 中部分：可编辑区, 后部分：固定文本
 * <p>
 * <ul>
 * <li>preText  - 可编辑区之前的固定文本
 * <li>mainText - 可编辑区
 * <li>postText - 可编辑区之后的固定文本
 * </ul>
  * <p>
 * <code>getPreText  ( )</code> ----> 获取可编辑区之前的固定文本
 * <p>
 * <code>getMainText ( )</code> ----> 获取可编辑区
 * <p>
 * <code>getPostText ( )</code> ----> 获取可编辑区之后的固定文本
 * <p>
 * <code>setMainText ( String mainText )</code> ---->设置可编辑区
 * <p>
 *
 * </editor-fold>
  */
public class BcaScriptEditPane extends JTextPane {

    final BcaScriptDocument doc = new BcaScriptDocument();

    public BcaScriptEditPane() {
        initComponents();
    }

    private void initComponents() {
        setDocument(doc);
        setName("Form"); // NOI18N
    }

    /**
     * Inserts at offset 0 without clearing, so any earlier content ends up after the new text.
     */
    public void edit(String text,int editableStart, int editableEnd) {
        try {
            MutableAttributeSet aset = new SimpleAttributeSet() ;
            Color uneditableColor = new Color ( 220, 220, 225 ) ;
            StyleConstants.setBackground( aset, uneditableColor );
            doc.insertString_s ( 0, text, aset ) ;
            
            // The bounds are set before the _s calls, and those calls do not move editableEnd, so
            // the bounds stay valid.
            doc.setEditableStart( editableStart ) ;
            doc.setEditableEnd( editableEnd ) ;
            
            StyleConstants.setBackground( aset, Color.WHITE );
            // The editable slice is cut out and put back with a white background. Its length does
            // not change: for "abcdefgh" with bounds 2 and 5, "cde" is re-inserted at 2.
            String mainText = doc.getText( doc.editableStart, doc.editableEnd - doc.editableStart ) ;
            doc.remove_s( doc.editableStart, doc.editableEnd - doc.editableStart ) ;
            doc.insertString_s( doc.editableStart, mainText, aset ) ;
        } catch (BadLocationException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Takes the bounds from the growing document length. With pre "ab", main "xyz" and post "q",
     * start is 2, end is 5 and the total length is 6.
     */
    public void edit(String preText, String mainText, String postText ) {
        try {
            // Clearing first resets the bounds, so the _s inserts below start from an empty
            // document.
            doc.clear() ;
            
            MutableAttributeSet aset = new SimpleAttributeSet() ;
            Color uneditableColor = new Color ( 180, 180, 180 ) ;
            StyleConstants.setBackground( aset, uneditableColor );
            doc.insertString_s ( 0, preText, aset ) ;
            
            doc.setEditableStart( doc.getLength() ) ;            
            
            StyleConstants.setBackground( aset, Color.BLUE );
            StyleConstants.setForeground( aset, Color.YELLOW ) ;
            doc.insertString_s( doc.getLength(), mainText, aset ) ;
            
            // Set after mainText is inserted, so it marks the boundary with postText.
            doc.setEditableEnd( doc.getLength() ) ;
            StyleConstants.setBackground( aset, uneditableColor );
            StyleConstants.setForeground( aset, Color.BLACK ) ;
            doc.insertString_s ( doc.getLength(), postText, aset ) ;
            
            // Puts the caret at the end of the editable middle.
            setCaretPosition( doc.editableEnd );
        } catch (BadLocationException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    public String getPreText() {
        try {
            // Any BadLocationException gives an empty string, here and in the other part getters.
            return doc.getText( 0, doc.editableStart ) ;
        } catch (BadLocationException ex) {
        }
        return "" ;
    } 
    
    public String getMainText() {
        try {
            return doc.getText( doc.editableStart, doc.editableEnd - doc.editableStart ) ;
        } catch (BadLocationException ex) {
        }
        return "" ;
    } 
    
    
    public String getPostText() {
        try {
            return doc.getText( doc.editableEnd, doc.getLength() - doc.editableEnd) ;
        } catch (BadLocationException ex) {
        }
        return "" ;
    } 

    
    // 固定宽度，使长行不自动换行
    public Dimension getPreferredSize()
    {
        // Works together with getScrollableTracksViewportWidth returning false, so the viewport
        // never narrows the pane to its own width.
        Dimension d = super.getPreferredSize();
        d.width = 4000;
        return d;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }

  
    // <editor-fold defaultstate="collapsed" desc="外部调用">
    
    /**
     * 获取全部文本
     */
    public String getText() {
        String returnValue = null ;
        try {
               // In simple mode this returns the whole document, but otherwise only the editable
               // middle; getWholeText always returns everything.
               returnValue = isSimpleEditMode()? doc.getText( 0, doc.getLength()) : getMainText();
        } catch (BadLocationException ex) {
            returnValue = "" ;
        }
        return returnValue ;
    }
    
    /**
     * 简单模式编辑文本
     */
    public void simpleEdit( String s ) {
        // Clearing resets both bounds, so the pane is in simple mode afterwards.
        doc.clear();
        MutableAttributeSet aset = new SimpleAttributeSet() ;
        StyleConstants.setBackground(aset, Color.white);
        StyleConstants.setForeground(aset, Color.black ) ;
        try {
            doc.insertString_s( 0,s,aset);
        } catch (BadLocationException ex) {
        }
    }
    
    public void setMainText( String newText ) {
        if( isSimpleEditMode() ) {
            this.setText( newText ) ;
        }
        else {
            try {
                MutableAttributeSet aset = new SimpleAttributeSet() ;
                StyleConstants.setBackground(aset, Color.BLUE);
                StyleConstants.setForeground(aset, Color.YELLOW ) ;
                // AbstractDocument.replace calls the overridden remove and insertString, so the
                // range checks apply and editableEnd follows the new length. With bounds 2 and 5,
                // "hello" moves end to 7. Exceptions are ignored.
                doc.replace( doc.editableStart, doc.editableEnd - doc.editableStart, newText, aset);
            } catch (Exception e) {
            }
        }
    }
    
    public boolean isSimpleEditMode() {
        // A bound of -1 on either side counts as simple mode.
        return doc.editableStart == -1 || doc.editableEnd == -1 ;
    }
    
    public String getWholeText(){
        try {
             return doc.getText( 0, doc.getLength() ) ;
        } catch (BadLocationException ex) {
        }
        return "" ;
    }
    
    // </editor-fold>
}
