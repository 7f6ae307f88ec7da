/*
 * Mutable holder grouping a docking View with whether it is minimized and its WindowBar, all set
 * in the constructor and replaceable through setters; it checks nothing, so any field may be null.
 */
package com.dormelio.pub.gui;

import net.infonode.docking.View;
import net.infonode.docking.WindowBar;

public class ViewData {
	private View view;
	private boolean minimized;
	private WindowBar windowBar;
        
        public ViewData(View view, boolean minimized, WindowBar windowBar) {
            this.view = view;
            this.minimized = minimized;
            this.windowBar = windowBar;
        }

	public void setView(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public void setMinimized(boolean minimized) {
		this.minimized = minimized;
	}

	public boolean getMinimized() {
		return minimized;
	}

	public void setwindowBar(WindowBar windowBar) {
		this.windowBar = windowBar;
	}

	public WindowBar getWindowBar() {
		return windowBar;
	}
}
