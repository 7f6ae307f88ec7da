/*
 * Thin JFrame used as a pane container: open shows it, close disposes it, and getWinApp returns
 * the app given at construction.
 */
package com.dormelio.bstudio.frame;

import com.dormelio.pub.gui.I_WfPaneContainer;
import com.dormelio.templ.pub.AbstractGuiApp;

import javax.swing.JFrame;

/**
 * Window of one studio or console pane: the pane gets this frame as its I_WfPaneContainer and
 * closes it through close(). Closing a pane window leaves the studio running.
 */
public class WfPaneFrame extends JFrame implements I_WfPaneContainer {

	final AbstractGuiApp winApp;

	public WfPaneFrame(AbstractGuiApp app, String title) {
		super(title);
		this.winApp = app;
		// The frame's own close button disposes the frame too, matching close().
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	@Override
	public void open() {
		setVisible(true);
	}

	@Override
	public void close() {
		dispose();
	}

	@Override
	public AbstractGuiApp getWinApp() {
		return winApp;
	}
}
