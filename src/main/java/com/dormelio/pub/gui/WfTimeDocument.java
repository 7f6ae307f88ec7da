/*
 * Keeps a document at exactly eight characters shaped HH:mm:ss: a typed digit overwrites the
 * character at its position instead of being inserted. insertString builds the candidate text and
 * checks it with isValidTime before any change. remove only moves the caret. Both methods read and
 * move the caret of the component given to the constructor, so the document belongs to that one
 * component. The calls to super.remove and super.insertString are the only places the text
 * changes.
 */
package com.dormelio.pub.gui;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Document holding a time "HH:mm:ss" (eight characters).
 */
public class WfTimeDocument extends PlainDocument{

    static final Log log = LogFactory.getLog();
    private final JTextComponent textComponent;
    /**
     * Target position of the current single-digit insert, moved past a colon; set and read only
     * inside insertString.
     */
    private int newOffset;

    /**
     * textComponent is assigned before seeding "00:00:00", because the validation reads its caret.
     * The seed takes the eight-character path.
     */
    public WfTimeDocument(JTextComponent tc) {
        textComponent = tc;
        try {
            insertString(0,"00:00:00",null);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
        }
    }

    /**
     * Single digits overwrite the character at the offset, so the text stays eight characters
     * ("HH:mm:ss"). Whole eight-character strings replace everything when valid. Non-digits beep;
     * other lengths are ignored.
     */
    public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException {
        if (s.length() == 1) {
            try {
                // Only a digit parses, so letters, signs and blanks beep and leave the text as it
                // was.
                Integer.parseInt(s);
            } catch (Exception ex) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            newOffset = offset;

            // Offsets 2 and 5 are the colons, so the digit lands on the next digit.
            if(offset == 2 || offset == 5) {
                newOffset++;
                textComponent.setCaretPosition(newOffset);
            }

            // Offset 8 is past the last digit, so a digit typed at the end is dropped without a
            // beep.
            if (offset==8) {
                return;
            }

            // The candidate has the one character at newOffset replaced, so its length stays
            // eight.
            String toTest = textComponent.getText();
            // Example: "10:15:00" with "2" at offset 0 tests "20:15:00".
            toTest = toTest.substring(0,newOffset) + s + toTest.substring(newOffset + 1);
            boolean isValid = isValidTime(toTest);
            if (!isValid) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            // Calls super.remove, because the overridden remove never deletes text.
            super.remove(newOffset,1);
            super.insertString(newOffset,s,attributeSet);

        } else if (s.length() == 8) {
            if (!isValidTime(s)) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            // Replaces the whole text, as the seed in the constructor does.
            super.remove(0,getLength());
            super.insertString(0,s,attributeSet);
            }
    }

    /**
     * Deletion only moves the caret and never shortens the text.
     */
    public void remove(int offset, int length) throws BadLocationException {
        // Removing at a colon puts the caret on the digit before it, e.g. offset 5 gives caret 4.
        if (offset==2 || offset==5) {
            textComponent.setCaretPosition(offset-1);
        } else {
            textComponent.setCaretPosition(offset);
        }
    }


    private boolean isValidTime(String strTime) {
      if (strTime == null) return false;

      // Length is tested after trimming, while insertString still inserts the untrimmed text.
      strTime = strTime.trim();
      int intH = 0, intM = 0, intS = 0;

      int iPatternLen = 8;
      if (strTime.length() != iPatternLen) {
          return false;
      }
      if (strTime.charAt(2) != ':' || strTime.charAt(5) != ':') {
          return false;
      }
      // Taken before setText below, which would move the caret.
      int iCaretPosition = textComponent.getCaretPosition();

      boolean isValid = true;
      try {
        // parseInt also accepts a sign, so "-1:00:00" gives hour -1, which the range checks below
        // clamp to 0.
        intH = Integer.parseInt(strTime.substring(0,2));
        intM = Integer.parseInt(strTime.substring(3,5));
        intS = Integer.parseInt(strTime.substring(6,8));
      } catch(Exception e) {
              return false;
      }
      // Out-of-range values are clamped and written back into the field, yet false is still
      // returned so the caller beeps. Example: "25:61:00" becomes "23:59:00".
      if (intH > 23 || intH < 0) {
        intH = Math.min(23, Math.max(0, intH));
        isValid = false;
      }
      if (intM > 59 || intM < 0) {
        intM = Math.min(59, Math.max(0, intM));
        isValid = false;
      }
      if (intS > 59 || intS < 0) {
        intS = Math.min(59, Math.max(0, intS));
        isValid = false;
      }
      if (!isValid) {
        // The clamped time is written back at once, and the caret goes one past its old position,
        // at most 8.
        textComponent.setText(String.format("%02d:%02d:%02d", intH, intM, intS));
        textComponent.setCaretPosition(Math.min(iCaretPosition+1, 8));
      }

      return isValid;
    }
}
