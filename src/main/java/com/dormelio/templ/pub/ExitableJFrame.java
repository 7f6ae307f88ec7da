/*
 * A JFrame that, after normal window-event handling, runs the onExit hook and then schedules
 * process exit through Toolfunc.SystemDelayExit when the window is closing.
 */
package com.dormelio.templ.pub;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * 关闭窗口时退出进程的框架窗口
 */
public class ExitableJFrame extends JFrame {

	public static Log log=LogFactory.getLog();

	public ExitableJFrame() throws HeadlessException {}

	public ExitableJFrame(GraphicsConfiguration gc) {
		super(gc);
	} 

	public ExitableJFrame(String title) throws HeadlessException {
		super(title);
	} 

	public ExitableJFrame(String title, GraphicsConfiguration gc) {
		super(title,gc);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Super runs first so the frame's usual closing handling happens; onExit then runs before
		// the delayed exit with code 0.
		super.processWindowEvent(e); 
		switch(e.getID()){ 
		case WindowEvent.WINDOW_CLOSING:
			onExit();
			Toolfunc.SystemDelayExit(5000,0);
			break;
		}
	}

	/**
	 * 子类可以重写该函数，以实现更加特殊的
	 * UI 退出要求
	 */
	public void onExit(){

	}
}
