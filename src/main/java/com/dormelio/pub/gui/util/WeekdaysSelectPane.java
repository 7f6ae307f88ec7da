/*
 * Panel of seven check boxes for the days of the week, held in an array indexed from Sunday at 0
 * to Saturday at 6. A selection is passed in and out as a seven-character string in which
 * character i is '1' when box i is checked. wfinit writes this string to the boxes and
 * getSelectString reads it back.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.pub.tools.Stringtool;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * @see #getSelectString()
 * 
 */
public class WeekdaysSelectPane extends JPanel {
    JCheckBox[] checkBoxes = new JCheckBox[7];

    public WeekdaysSelectPane() {
        initComponents();
        // This must run after initComponents, which creates the boxes; filling the array earlier
        // would store nulls. The order here fixes each day's position in the string.
        int i = 0;
        checkBoxes[i++] = sundayCheck;
        checkBoxes[i++] = mondayCheck;
        checkBoxes[i++] = tuesdayCheck;
        checkBoxes[i++] = wednesdayCheck;
        checkBoxes[i++] = thursdayCheck;
        checkBoxes[i++] = fridayCheck;
        checkBoxes[i++] = saturdayCheck;
    }

    public void wfinit(String selectString) {
        // Stringtool.toCharArray receives the length 7 and the filler '0', and the loop reads
        // indexes 0 to 6 of its result. Any character other than '1' leaves the box unchecked, so
        // "0111110" checks Monday through Friday.
        char[] ss = Stringtool.toCharArray(selectString, checkBoxes.length, '0');
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setSelected(ss[i] == '1');
        }
    }

    /**
     * Always returns exactly seven characters in array order; with nothing checked it returns
     * "0000000".
     */
    public String getSelectString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < checkBoxes.length; i++) {
            sb.append(checkBoxes[i].isSelected() ? '1' : '0');
        }
        return sb.toString();
    }

    public void setPanelEnabled(boolean b) {
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setEnabled(b);
        }
    }

    private void initComponents() {
        sundayCheck = new JCheckBox();
        mondayCheck = new JCheckBox();
        tuesdayCheck = new JCheckBox();
        wednesdayCheck = new JCheckBox();
        thursdayCheck = new JCheckBox();
        fridayCheck = new JCheckBox();
        saturdayCheck = new JCheckBox();

        // ======== this ========
        setLayout(new FlowLayout(FlowLayout.LEFT));

        // ---- sundayCheck ----
        sundayCheck.setText("\u661f\u671f\u65e5");
        add(sundayCheck);

        // ---- mondayCheck ----
        mondayCheck.setText("\u661f\u671f\u4e00");
        add(mondayCheck);

        // ---- tuesdayCheck ----
        tuesdayCheck.setText("\u661f\u671f\u4e8c");
        add(tuesdayCheck);

        // ---- wednesdayCheck ----
        wednesdayCheck.setText("\u661f\u671f\u4e09");
        add(wednesdayCheck);

        // ---- thursdayCheck ----
        thursdayCheck.setText("\u661f\u671f\u56db");
        add(thursdayCheck);

        // ---- fridayCheck ----
        fridayCheck.setText("\u661f\u671f\u4e94");
        add(fridayCheck);

        // ---- saturdayCheck ----
        saturdayCheck.setText("\u661f\u671f\u516d");
        add(saturdayCheck);
    }

    private JCheckBox sundayCheck;
    private JCheckBox mondayCheck;
    private JCheckBox tuesdayCheck;
    private JCheckBox wednesdayCheck;
    private JCheckBox thursdayCheck;
    private JCheckBox fridayCheck;
    private JCheckBox saturdayCheck;
}
