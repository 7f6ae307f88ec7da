/*
 * Keeps a text component's content as a fixed five-character MM-dd string, starting at 01-01. A
 * single digit overwrites the character at its offset, stepping over the dash at offset 2, and a
 * five-character string replaces everything; both apply only if isValidDate accepts the result,
 * otherwise the system beeps. isValidDate clamps an out-of-range month or day and writes the
 * clamped text back. remove never deletes and only moves the caret, so the length stays at five.
 */
package com.dormelio.pub.gui;

import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class WfDateDocument extends PlainDocument{

    static final Log log = LogFactory.getLog();
    private final JTextComponent textComponent;
    private int newOffset;

    /**
     * The initial 01-01 goes through the overridden insertString's five-character path; any
     * failure is only logged.
     */
    public WfDateDocument(JTextComponent tc) {
        textComponent = tc;
        try {
            insertString(0,"01-01",null);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
        }
    }

    public static final String getCurrentDate(SimpleDateFormat smFormat) {
        return smFormat.format(new Date());
    }

    public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException {
        // Non-digit characters beep and are dropped; strings of any length other than 1 or 5 are
        // ignored without a beep.
        if (s.length() == 1) {
            try {
                Integer.parseInt(s);
            } catch (Exception ex) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            newOffset = offset;


            if(offset == 2) {
                newOffset++;
                textComponent.setCaretPosition(newOffset);
            }

            // Offset 5 is past the last character, so typing there does nothing.
            if (offset==5) {
                return;
            }

            String toTest = textComponent.getText();
            toTest = toTest.substring(0,newOffset) + s + toTest.substring(newOffset + 1);
            // Example: with 02-01, typing 5 at offset 3 tests 02-51; day 51 exceeds 29, so the
            // component is reset to 02-29 and this call beeps.
            boolean isValid = isValidDate(toTest);
            if (!isValid) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            super.remove(newOffset,1);
            super.insertString(newOffset,s,attributeSet);

        } else if (s.length() == 5) {
            if (!isValidDate(s)) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            super.remove(0,getLength());
            super.insertString(0,s,attributeSet);
            }
    }

    /**
     * Backspace and delete only move the caret; the real removals happen through super.remove
     * inside insertString.
     */
    public void remove(int offset, int length) throws BadLocationException {
        if (offset==4 || offset==7 || offset==10 || offset==13 || offset==16) {
            textComponent.setCaretPosition(offset-1);
        } else {
            textComponent.setCaretPosition(offset);
        }
    }


    /**
     * Rejects null, a trimmed length other than 5, characters above 255 and unparsable parts
     * without changing the text. The character at index 2 is not checked. An out-of-range month or
     * day is clamped, the clamped text is set, which re-enters insertString with a valid
     * five-character string, and the caret moves one step right, capped at the length; for
     * example, 13-40 becomes 12-31 and false is returned.
     */
    private boolean isValidDate(String strDate) {
      if (strDate == null) return false;

      strDate = strDate.trim();
      int intM = 0, intD = 0;

      int iPatternLen = 5;
      if (strDate.length() != iPatternLen) {
          return false;
      }
      for (int i=0; i<5; i++) {
        if (strDate.charAt(i) > 255) {
          return false;
        }
      }
      int iCaretPosition = textComponent.getCaretPosition();

      boolean isValid = true;
      try { 
        intM = Integer.parseInt(strDate.substring(0,2)); 
        intD = Integer.parseInt(strDate.substring(3,5)); 
      } catch(Exception e) { 
              return false; 
      } 
      if (intM > 12 || intM < 1) {
        intM = Math.min(12, Math.max(1, intM));
        isValid = false;
      }
      int daysInMon = MAX_DAYS_IN_MONTH[intM-1];
      if (intD > daysInMon || intD < 1) {
        intD = Math.min(daysInMon, Math.max(1, intD));
        isValid = false;
      }
      if (!isValid) {
        textComponent.setText(getStr(intM, intD));
        textComponent.setCaretPosition(Math.min(iCaretPosition+1, textComponent.getDocument().getLength()));
      }

      return isValid;
    }
    /**
     * February allows 29 days, since no year is known.
     */
    static final int[] MAX_DAYS_IN_MONTH = { 31, 29, 31, 30, 31,
      30, 31, 31, 30, 31, 30, 31 } ;


    /**
     * Clamps again and zero-pads both parts, so (2, 9) gives 02-09.
     */
    private String getStr(int mon, int day) {
      mon = Numtool.getNumberBetween(mon, 1, MAX_DAYS_IN_MONTH.length);
      day = Numtool.getNumberBetween(day, 1, MAX_DAYS_IN_MONTH[mon-1]);
      return String.format("%02d-%02d", mon, day);
    }
    /**
     * Adds at most one leading zero: "5" becomes "05" for maxLen 2 and also for maxLen 3.
     */
    private String rightZero(int maxLen, String str) {
      if (str.length()<maxLen) {
        str = "0"+str;
      }
      return str;
    }
}
