/*
 * Edits a time length split into days, hours, minutes and seconds. work parses the starting string
 * into a TimeLenUnit, binds its four properties to the input fields and shows the dialog; the
 * button handlers record which button closed it. getOutTimeLenUnit must follow work, since it
 * writes the fields back into that object and tidies it.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.pub.util.TimeLenUnit;
import com.dormelio.pub.wfconst.Const;

import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * 时长选择对话框：把时长字符串绑定到天、小时、分、秒输入框上。
 */
public class TimeLenSelectDialog extends VisualTimeLenSelectDialog
{

    /**
     * Starts as Cancel and is changed only by the two button handlers.
     */
    Const.DialogButton exitButton = Const.DialogButton.Cancel;
    CompObjBinder<TimeLenUnit> binder;
    StringBuffer errInfo = new StringBuffer();

    /** Creates new form TimeLenSelectDialog */
    public TimeLenSelectDialog(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);
    }

    public TimeLenSelectDialog()
    {
    }





    public Const.DialogButton work(String initTimeLenString)
    {
         TimeLenUnit tu = TimeLenUnit.parseTimeLenUnit(initTimeLenString, errInfo);
         binder = new CompObjBinder<TimeLenUnit>(tu);
         binder.bind("days", daysField);
         binder.bind("hours",hoursField );
         binder.bind("minutes", minutesField);
         binder.bind("seconds", secondsField);
         binder.loadAll();
         // With a modal dialog this call blocks until a button handler hides it, so the returned
         // exitButton reflects the user's choice.
         setVisible(true);
         return exitButton;
    }

    public TimeLenUnit getOutTimeLenUnit()
    {
         assert(binder != null);
         binder.saveAll();
         TimeLenUnit tu =  binder.getBindedObj();
         tu.tidy();
         return tu;
    }

    @Override
    public void okButton_actionPerformed(ActionEvent e)
    {
        exitButton = Const.DialogButton.Ok;
        setVisible(false);
    }

    @Override
    public void cancelButton_actionPerformed(ActionEvent e)
    {
        exitButton = Const.DialogButton.Cancel;
        setVisible(false);
    }
 
}
