/*
 * Editor pane that reports textWidth (4000 by default) as its preferred width and does not follow
 * the viewport width, so inside a scroll pane text is laid out at that width and scrolls
 * horizontally; the height still comes from the superclass.
 */
package com.dormelio.pub.gui;

import java.awt.Dimension;

import javax.swing.JEditorPane;

public class WideEditorPane extends JEditorPane 
{

  private int textWidth = 4000;

  public WideEditorPane() {
    initComponents();
  }

  private void initComponents() {
  }
 
  @Override
  public Dimension getPreferredSize() 
  { 
    Dimension d = super.getPreferredSize(); 
    d.width = textWidth; 
    return d; 
  } 
  @Override
  public boolean getScrollableTracksViewportWidth() 
  { 
    return false; 
  } 
  
  public int getTextWidth() {
    return textWidth;
  }

  public void setTextWidth(int textWidth) {
    this.textWidth = textWidth;
  }
}
