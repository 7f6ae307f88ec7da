/*
 * Helpers the studio tests use to run code on the Swing event thread, wait for windows, answer
 * modal option panes, search the component tree and write test rows. Code that opens a modal
 * dialog must start through later, because invokeAndWait would block until the dialog closed; the
 * test thread then polls with dialog, answers the pane on the event thread and waits for it to
 * hide. Polling helpers check every 100 ms and throw IllegalStateException after the given
 * seconds. Database helpers open a session per call, with a transaction only for writes.
 */
package com.dormelio.bstudio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

import com.dormelio.pub.db.WfSessionManager;

/**
 * Drives the studio's Swing code from the studio and console tests: the event thread, modal
 * dialogs (answered from the test thread), the component tree, and test rows in the database.
 */
public final class Gui {

	private Gui() {
	}

	/**
	 * The studio's RMI clients install the RMI security manager, which needs the project's policy.
	 */
	public static void usePolicy() {
		// The path resolves against the working directory, so the tests must run from the
		// directory that holds policy.all.
		System.setProperty("java.security.policy", new File("policy.all").getAbsolutePath());
	}

	/** The studio as its main() builds it, connected to the base server. */
	public static BStudio connectedStudio() throws Exception {
		// Reuses the studio already returned by getApp, so tests in one JVM share one connection;
		// the instanceof test also rejects a null, and connectBase is tried only when no base
		// client exists yet.
		BStudio app = BStudio.getApp() instanceof BStudio ? BStudio.getApp() : new BStudio();
		if (app.getWfBaseClientApi() == null && !app.connectBase()) {
			throw new IllegalStateException("studio cannot reach the base server");
		}
		return app;
	}

	/**
	 * Runs c on the event thread and waits; a checked exception from c is carried back and
	 * rethrown on the caller's thread. It must not be called from the event thread itself, where
	 * invokeAndWait throws an Error.
	 */
	public static <T> T edt(final Callable<T> c) throws Exception {
		final AtomicReference<T> r = new AtomicReference<T>();
		final AtomicReference<Exception> ex = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				try {
					r.set(c.call());
				} catch (Exception e) {
					ex.set(e);
				}
			}
		});
		if (ex.get() != null) {
			throw ex.get();
		}
		return r.get();
	}

	public static void edt(final Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs code that opens a modal dialog; the result arrives once the dialog is answered. */
	public static <T> AtomicReference<T> later(final Callable<T> c) {
		final AtomicReference<T> r = new AtomicReference<T>();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					r.set(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return r;
	}

	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Waits for a showing dialog (title containing the text, or any when null). */
	public static Dialog dialog(String titlePart, int seconds) throws Exception {
		// Multiplying by 1000L widens to long first, so a large seconds value cannot overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()
						&& (titlePart == null || String.valueOf(((Dialog) w).getTitle()).contains(titlePart))) {
					return (Dialog) w;
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no dialog " + titlePart + " within " + seconds + " s");
	}

	/** Waits for a showing frame whose title contains the text. */
	public static Frame frame(String titlePart, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && String.valueOf(f.getTitle()).contains(titlePart)) {
					return f;
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no frame " + titlePart + " within " + seconds + " s");
	}

	/**
	 * Answers the option pane of a showing dialog (input text first when given) and returns its
	 * message.
	 */
	public static String answer(Dialog d, final Object value, final String input) throws Exception {
		final JOptionPane p = find(d, JOptionPane.class);
		String msg = String.valueOf(p.getMessage());
		edt(new Runnable() {
			@Override
			public void run() {
				// The input goes in first, because setting the value is what makes the option
				// pane's dialog close.
				if (input != null) {
					p.setInputValue(input);
				}
				p.setValue(value);
			}
		});
		// Returning only after the pane stops showing keeps the next dialog lookup from finding
		// this one again.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !p.isShowing();
			}
		}, 10);
		return msg;
	}

	public static void waitFor(Callable<Boolean> c, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		// The condition is checked before the deadline, so one that already holds never sleeps,
		// and one check runs even with zero seconds.
		while (!c.call()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("condition not met within " + seconds + " s");
			}
			Thread.sleep(100);
		}
	}

	/**
	 * The search is depth-first with the root included, so the first match in component order is
	 * returned and further matches are ignored.
	 */
	public static <T extends Component> T find(Container root, Class<T> c) {
		List<T> l = findAll(root, c);
		if (l.isEmpty()) {
			throw new IllegalStateException("no " + c.getSimpleName() + " in " + root);
		}
		return l.get(0);
	}

	public static <T extends Component> List<T> findAll(Container root, Class<T> c) {
		List<T> l = new ArrayList<T>();
		collect(root, c, l);
		return l;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> void collect(Component comp, Class<T> c, List<T> l) {
		if (c.isInstance(comp)) {
			l.add((T) comp);
		}
		if (comp instanceof Container) {
			for (Component child : ((Container) comp).getComponents()) {
				collect(child, c, l);
			}
		}
	}

	/** The button whose text or tool tip equals the label. */
	public static AbstractButton button(Container root, String label) {
		for (AbstractButton b : findAll(root, AbstractButton.class)) {
			// The first button in tree order whose text or tool tip equals the label wins.
			if (label.equals(b.getText()) || label.equals(b.getToolTipText())) {
				return b;
			}
		}
		throw new IllegalStateException("no button " + label + " in " + root);
	}

	/** Clicks a button on the event thread, for buttons that open no modal dialog. */
	public static void click(final AbstractButton b) throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				b.doClick();
			}
		});
	}

	/** Reads a private field of the first commit's panes. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, Class<?> declaring, String name) throws Exception {
		// getDeclaredField looks only at the given class, so callers must pass the declaring
		// class, not a subclass; the cast to T is unchecked and fails only where the result is
		// used.
		java.lang.reflect.Field f = declaring.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	// ---- test rows, saved and removed as the panes' own code does: through a session manager

	public static void save(WfSessionManager sm, Object... pos) throws Exception {
		Session s = sm.getSession(null);
		// All rows are written in one transaction, so they commit together.
		Transaction tx = s.beginTransaction();
		for (Object po : pos) {
			s.saveOrUpdate(po);
		}
		tx.commit();
		s.close();
	}

	public static int update(WfSessionManager sm, String hql, Object... params) throws Exception {
		Session s = sm.getSession(null);
		Transaction tx = s.beginTransaction();
		Query q = s.createQuery(hql);
		for (int i = 0; i < params.length; i++) {
			// Parameters bind by position from 0, matching the ? placeholders in order.
			q.setParameter(i, params[i]);
		}
		// Returns the number of rows the bulk HQL statement touched, committed before the method
		// returns.
		int n = q.executeUpdate();
		tx.commit();
		s.close();
		return n;
	}

	public static List<?> query(WfSessionManager sm, String hql, Object... params) throws Exception {
		Session s = sm.getSession(null);
		Query q = s.createQuery(hql);
		for (int i = 0; i < params.length; i++) {
			q.setParameter(i, params[i]);
		}
		// The results are read into the list before the session closes.
		List<?> l = q.list();
		s.close();
		return l;
	}
}
