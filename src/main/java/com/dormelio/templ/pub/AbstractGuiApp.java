/*
 * Base for Swing applications: reports GUI as enabled, exposes a main frame that subclasses
 * assign, and hands out the class pool fetched once per instance.
 */
package com.dormelio.templ.pub;

import com.dormelio.pub.cl.ClassPool;

import javax.swing.JFrame;

/**
 * Base for GUI processes: the app owns the main window and its class pool. Structural twin of
 * AbstractSysApp.
 */
public abstract class AbstractGuiApp extends AbstractApp {

	public final ClassPool classPool=ClassPool.getClassPool();

	/**
	 * 主窗口，由子类在建立界面时设置
	 */
	protected JFrame mainFrame;

	public static AbstractGuiApp getApp() {
		// Casts the static app held by AbstractApp, so a ClassCastException results if a non-GUI
		// app is the one registered.
		return (AbstractGuiApp)app;
	}

	@Override
	public JFrame getMainFrame() {
		return mainFrame;
	}

	@Override
	public ClassPool getClassPool() {
		return classPool;
	}

	@Override
	public boolean isGuiEnabled() {
		return true;
	}
}
