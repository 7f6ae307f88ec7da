/*
 * Checks the docking layout of the studio frame and of a BcaDockingForm built on its own, by
 * walking the tree of nested SplitWindow objects under the root window. Each test builds its Swing
 * objects on the event thread through Gui.edt and reads the result back on the test thread. The
 * root splits top over bottom, the top splits into a left-and-centre part and an east part, and
 * the left-and-centre part splits into west and centre. The helpers tabs and unit build views and
 * units, and titles and view read them back.
 */
package com.dormelio.pub.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.bstudio.BStudio;
import com.dormelio.bstudio.FlowBuilderConfig_classic;
import com.dormelio.bstudio.Gui;
import com.dormelio.bstudio.frame.BStudioFrame;
import com.dormelio.tools.log.appender.Console2GUIAppender;
import com.dormelio.tools.log.appender.ConsoleTextArea;

/**
 * The docking layout: the studio's window split by the rates of bstudio-config.xml, and the
 * weights and minimized units of BcaDockingForm.
 */
public class BcaDockingFormTest {

	/**
	 * Created once in studio() before any test runs; only studioWindowFollowsConfiguredRates opens
	 * a frame from it.
	 */
	static BStudio app;

	@BeforeClass
	public static void studio() throws Exception {
		Gui.usePolicy();
		app = new BStudio();
	}

	/**
	 * Tolerance for float divider locations, which come from divisions such as 0.25 / 0.75.
	 */
	static final float EPS = 0.001f;

	@Test
	public void studioWindowFollowsConfiguredRates() throws Exception {
		// The frame is opened and shown on the event thread, and Gui.edt hands it back to the test
		// thread.
		final BStudioFrame f = Gui.edt(new Callable<BStudioFrame>() {
			@Override
			public BStudioFrame call() {
				BStudioFrame s = app.openMainFrame();
				s.setVisible(true);
				return s;
			}
		});
		// Only the first entry of the layout map is read, and its rates are taken to be the ones
		// the frame was built with.
		FlowBuilderConfig_classic.DockingLayoutData layout = app.getFlowBuilderConfig().getDockingLayoutList().values().iterator().next();

		// isHorizontal is false, so the root's left window is the top part and its right window is
		// the log at the bottom; for example, a southRate of 0.3 puts the divider at 0.7.
		SplitWindow main = (SplitWindow) f.getDockingForm().getRootWindow().getWindow();
		assertFalse(main.isHorizontal());
		assertEquals(1 - layout.southRate, main.getDividerLocation(), EPS);
		// view descends through first children, so any wrapper around the log view is skipped.
		View bottom = view(main.getRightWindow());
		assertEquals("日志", bottom.getTitle());
		// assertSame requires the log pane to be the ConsoleTextArea instance itself, not a copy.
		assertSame(ConsoleTextArea.getConsoleTextArea(), bottom.getComponent());

		SplitWindow top = (SplitWindow) main.getLeftWindow();
		// The east part is kept in the split but is not visible, because no unit docks there.
		assertEquals(1 - layout.eastRate, top.getDividerLocation(), EPS);
		assertFalse("nothing docks east", top.getRightWindow().isVisible());
		SplitWindow leftAndCenter = (SplitWindow) top.getLeftWindow();
		// westRate is a share of the whole width, but this divider measures within the 1 -
		// eastRate left after the east part; with west 0.25 and east 0.25 it is 0.25 / 0.75 = 1/3.
		assertEquals(layout.westRate / (1 - layout.eastRate), leftAndCenter.getDividerLocation(), EPS);
		assertEquals("控制台", view(leftAndCenter.getLeftWindow()).getTitle());
		assertEquals("工作流程", view(leftAndCenter.getRightWindow()).getTitle());
		// Disposed so the frame does not stay open while later tests run.
		f.dispose();
	}

	/** Lines logged through a Console2GUIAppender show in the studio's log pane. */
	@Test
	public void guiAppenderLinesShowInTheLogPane() throws Exception {
		// The appender is built and activated by hand; the "%m%n" layout writes each message as
		// its bare text plus a line break.
		Console2GUIAppender appender = new Console2GUIAppender();
		appender.setLayout(new PatternLayout("%m%n"));
		appender.activateOptions();
		// INFO level on this named logger lets the info call below reach the appender.
		Logger logger = Logger.getLogger("console2gui");
		logger.setLevel(Level.INFO);
		logger.addAppender(appender);
		logger.info("a line for the log pane");
		// Gui.find searches the console component for the JTextPane that holds the text.
		final JTextPane text = Gui.find(ConsoleTextArea.getConsoleTextArea(), JTextPane.class);
		// Polled rather than checked once, because the text can reach the pane after info returns.
		Gui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.getText().contains("a line for the log pane");
			}
		}, 10);
	}

	/** Units share a side by weight; a minimized unit waits on its side's window bar. */
	@Test
	public void unitsShareBySizeWeightAndMinimizeToBar() throws Exception {
		// Order of calls on the bare form: create the dock windows, set the rates, load the units,
		// then show the views.
		final BcaDockingForm form = Gui.edt(new Callable<BcaDockingForm>() {
			@Override
			public BcaDockingForm call() {
				BcaDockingForm d = new BcaDockingForm();
				d.doCreateDockWindows();
				d.setHorizontalLayout(0, 0, 0);
				d.setVerticalLayout(0, 0);
				// The arrays are west (a, b, c weighted 1, 2, 1), east (null), south (e, plus f
				// minimized), and a fourth holding d, which is not inspected.
				d.loadDockingForms(new BcaDockingUnit[] { unit("a", 1, false), unit("b", 2, false), unit("c", 1, false) }, null,
						new BcaDockingUnit[] { unit("e", 1, false), unit("f", 1, true) }, new BcaDockingUnit[] { unit("d", 1, false) });
				d.showViews();
				return d;
			}
		});
		// all-zero rates fall back to 0.25 / 0.5 / 0.25 across and 0.7 / 0.3 down
		SplitWindow main = (SplitWindow) form.getRootWindow().getWindow();
		// 0.7 is the fallback share of the height given to the top part.
		assertEquals(0.7f, main.getDividerLocation(), EPS);
		SplitWindow leftAndCenter = (SplitWindow) ((SplitWindow) main.getLeftWindow()).getLeftWindow();
		assertEquals(0.25f / 0.75f, leftAndCenter.getDividerLocation(), EPS);

		// left units stacked by weight 1, 2, 1: a | b over a+b+c = 1/3, (a+b) | c = 3/4
		SplitWindow left = (SplitWindow) leftAndCenter.getLeftWindow();
		// Units on one side are stacked top to bottom, so each of their splits is vertical.
		assertFalse(left.isHorizontal());
		assertEquals(3f / 4f, left.getDividerLocation(), EPS);
		assertEquals(1f / 3f, ((SplitWindow) left.getLeftWindow()).getDividerLocation(), EPS);
		// c is the last unit, so it is the lower window of the outer split.
		assertEquals("c", view(left.getRightWindow()).getTitle());

		// the minimized bottom unit sits on the bottom bar, the other fills the bottom
		assertEquals("e", view(main.getRightWindow()).getTitle());
		// Only f was minimized, so the bottom bar holds exactly one window, and e alone fills the
		// bottom split.
		DockingWindow bar = form.getWindowBar_down();
		assertEquals(1, bar.getChildWindowCount());
		assertEquals("f", view(bar.getChildWindow(0)).getTitle());
		assertTrue(bar.getChildWindow(0).isMinimized());
	}

	/** A tab window unit keeps all its views, or puts all of them on the bar when minimized. */
	@Test
	public void tabWindowUnitKeepsEveryView() throws Exception {
		final BcaDockingForm form = Gui.edt(new Callable<BcaDockingForm>() {
			@Override
			public BcaDockingForm call() {
				BcaDockingForm d = new BcaDockingForm();
				d.doCreateDockWindows();
				d.setHorizontalLayout(0, 0, 0);
				d.setVerticalLayout(0, 0);
				// The west unit wraps the tab window a, b, c under the title t; the south side has
				// the minimized tab unit t2 (x, y, z) and the plain unit e.
				d.loadDockingForms(new BcaDockingUnit[] { new BcaDockingUnit(tabs("a", "b", "c"), 1, null, "t", null, false) }, null,
						new BcaDockingUnit[] { new BcaDockingUnit(tabs("x", "y", "z"), 1, null, "t2", null, true), unit("e", 1, false) },
						new BcaDockingUnit[] { unit("d", 1, false) });
				d.showViews();
				return d;
			}
		});
		SplitWindow main = (SplitWindow) form.getRootWindow().getWindow();
		SplitWindow leftAndCenter = (SplitWindow) ((SplitWindow) main.getLeftWindow()).getLeftWindow();
		// titles reads direct children, so the west window here is the tab window itself, holding
		// all three views.
		assertEquals("[a, b, c]", titles(leftAndCenter.getLeftWindow()));
		// Nothing on the west side is minimized, so its bar stays empty.
		assertEquals("[]", titles(form.getWindowBar_left()));
		// Minimizing the tab unit puts each of its three views on the bottom bar, not the tab
		// window as one entry.
		assertEquals("[x, y, z]", titles(form.getWindowBar_down()));
	}

	/**
	 * Each view gets an empty JPanel and a null icon.
	 */
	static TabWindow tabs(String... titles) {
		View[] views = new View[titles.length];
		for (int i = 0; i < titles.length; i++) {
			views[i] = new View(titles[i], null, new JPanel());
		}
		return new TabWindow(views);
	}

	/**
	 * Casts every direct child to View and returns the titles in List.toString form, for example
	 * "[a, b, c]".
	 */
	static String titles(DockingWindow w) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < w.getChildWindowCount(); i++) {
			l.add(((View) w.getChildWindow(i)).getTitle());
		}
		return l.toString();
	}

	/**
	 * Takes the first child at each level, so in a split it follows the left or top branch down to
	 * a View.
	 */
	static View view(DockingWindow w) {
		while (!(w instanceof View)) {
			w = w.getChildWindow(0);
		}
		return (View) w;
	}

	/**
	 * The unit's panel shows its title in a JLabel; the title is also the unit's name, and both
	 * null arguments stay unset.
	 */
	static BcaDockingUnit unit(String title, float weight, boolean minimized) {
		JPanel p = new JPanel();
		p.add(new JLabel(title));
		return new BcaDockingUnit(p, weight, null, title, null, minimized);
	}
}
