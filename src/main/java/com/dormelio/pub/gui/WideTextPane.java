/*
 * Text pane that reports textWidth (4000 by default) as its preferred width and ignores the
 * viewport width, so text in a scroll pane is laid out at that width and scrolls horizontally.
 */
package com.dormelio.pub.gui;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JTextPane;

public class WideTextPane extends JTextPane 
{

  private int textWidth = 4000;
  /**
   * The constructor is private and declares IOException, so only this class can create instances.
   */
  private WideTextPane() throws IOException 
  { 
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
