/*
 * Text field for a date value. It installs a WfDateDocument built with this field, starts with the
 * text "00-00", and exposes its text as the cell value.
 */
package com.dormelio.pub.gui;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.text.SimpleDateFormat;

import javax.swing.JTextField;

/**
 * 日期选择面板
 */
public class DateSelectPane extends JTextField {


    static final Log log = LogFactory.getLog();


    public DateSelectPane () {
    
        initComponents();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat ( "MM-dd" ) ;
        
        WfDateDocument dateDocument = new WfDateDocument ( this ) ;
        
        // The document is installed before setText, so the initial text goes into it.
        setDocument( dateDocument ) ;
        
        setText( "00-00" ) ;
    }


    private void initComponents () {

    }
    public Object getValue() {
        return getText() ;
    }

    public void setValue ( Object value ) {
        // The value is converted with Toolfunc.toStringX before it becomes the text.
        setText( Toolfunc.toStringX( value ) );
    }
}
