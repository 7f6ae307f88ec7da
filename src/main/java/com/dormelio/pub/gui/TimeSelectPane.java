/*
 * A text field whose document is a WfTimeDocument, installed before the initial 00:00:00 so that
 * text passes through it; as a cell editor it returns its text and sets Toolfunc.toStringX of the
 * given value.
 */
package com.dormelio.pub.gui;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.JTextField;

public class TimeSelectPane extends JTextField implements I_WfCellEditor {

  static final Log log = LogFactory.getLog();
  public TimeSelectPane() {
    initComponents();
    WfTimeDocument dateDocument = new WfTimeDocument(this);
    setDocument(dateDocument);
    setText("00:00:00");
  }
  
  private void initComponents() {

  }

  @Override
  public Object getValue() {
    return this.getText();
  }

  @Override
  public void setValue(Object value) {
    setText(Toolfunc.toStringX(value));
  }
}
