/*
 * Styled document that, once an editable range is set, accepts inserts and removals only inside
 * editableStart to editableEnd and moves editableEnd to follow them. The _s methods skip that
 * check, so the owning pane can lay out fixed text around the range. With both bounds at -1 the
 * document behaves like a plain DefaultStyledDocument.
 */
package com.dormelio.pub.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class BcaScriptDocument extends DefaultStyledDocument {
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if( ! isEditProtectEnabled() ) {
            super.insertString(offs, str, a);
            return;
        }
        
        // Inserting exactly at editableEnd is allowed, so typing at the end of the range grows it:
        // with start 5 and end 10, inserting "ab" at 10 moves end to 12. Out-of-range inserts are
        // dropped without an error.
        if (offs < editableStart || offs > editableEnd) {
            return;
        }
        super.insertString(offs, str, a);
        editableEnd += str.length() ;
    }
    public void remove(int offs, int len) throws BadLocationException {
        if( ! isEditProtectEnabled() ) {
            super.remove(offs, len);
            return;
        }
        
        // The whole removed span must lie inside the range: with end 10, removing 3 characters at
        // offset 8 is rejected because 11 is greater than 10.
        if (offs < editableStart || offs + len > editableEnd) 
            return ;
        
        super.remove( offs, len);
        editableEnd -= len ;
    }
    
    public void insertString_s (int offs, String str, AttributeSet a)
	throws BadLocationException {
	super.insertString(offs, str, a);
    }
    
    /**
     * Protection is on unless both bounds are -1.
     */
    int     editableStart = -1;
    int     editableEnd = -1;
    public void setEditableStart(int editableStart) {
        this.editableStart = editableStart;
    }

    public void setEditableEnd(int editableEnd) {
        this.editableEnd = editableEnd;
    }
    
    public void remove_s (int offs, int len)
	throws BadLocationException {
        super.remove(offs,len) ;
    }
    
    private boolean isEditProtectEnabled() {
        return ! (editableStart == -1 && editableEnd == -1);
    }

    /**
     * The bounds are reset before removing, so the document is left empty and unprotected; a
     * BadLocationException is ignored.
     */
    public void clear() {
        editableStart = -1 ;
        editableEnd = -1 ;
        try {
            remove_s(0, getLength());
        } catch (BadLocationException ex) {
        }
    }

}
