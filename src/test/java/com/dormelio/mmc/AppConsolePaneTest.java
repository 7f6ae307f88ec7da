/*
 * Starts the base and the meta service as separate JVMs, opens the studio's process console on the
 * event thread and drives it like a user. It reads the program names from the console's table,
 * right-clicks meta's row and picks the popup's first item. It then waits for the meta process to
 * end, refreshes and checks the list again. The base must stay listed throughout, since only meta
 * is shut down.
 */
package com.dormelio.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.bstudio.BStudio;
import com.dormelio.bstudio.Gui;
import com.dormelio.bstudio.frame.BStudioFrame;
import com.dormelio.bstudio.frame.WfPaneFrame;
import com.dormelio.test.Programs;

/**
 * The process console lists the programs bound in the RMI registry and shuts one down.
 * Base and meta run beside it; meta is the one shut down.
 */
public class AppConsolePaneTest {

	static Process base, meta;

	@BeforeClass
	public static void start() throws Exception {
		Gui.usePolicy();
		base = Programs.start("com.dormelio.base.BcaBase");
		Programs.await(Programs.url("bca-base", "wfbase"), 120, base);
		meta = Programs.start("com.dormelio.service.meta.MetaService");
		Programs.await(Programs.url("bca-meta", "meta"), 120, meta);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stopping meta here also covers a run where the test failed before its shutdown took
		// effect.
		Programs.stop(meta, Programs.url("bca-meta", "meta"));
		Programs.stop(base, Programs.url("bca-base", "wfbase"));
	}

	/**
	 * Column 1 of the console's table holds the bound name, such as wfbase or meta; String.valueOf
	 * turns an empty cell into "null" rather than failing.
	 */
	static List<String> names(JTable t) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < t.getRowCount(); i++) {
			l.add(String.valueOf(t.getValueAt(i, 1)));
		}
		return l;
	}

	@Test
	public void listsProgramsAndShutsOneDown() throws Exception {
		final BStudio app = Gui.connectedStudio();
		final WfPaneFrame f = Gui.edt(new Callable<WfPaneFrame>() {
			@Override
			public WfPaneFrame call() {
				BStudioFrame s = app.openMainFrame();
				s.setVisible(true);
				return s.openAppConsolePane();
			}
		});
		final JTable t = Gui.find(f.getContentPane(), JTable.class);
		List<String> names = names(t);
		assertTrue(names.toString(), names.contains("wfbase"));
		assertTrue(names.toString(), names.contains("meta"));

		// The row index comes from the list just read, so it matches the table's current order.
		final int row = names.indexOf("meta");
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				Rectangle r = t.getCellRect(row, 1, true);
				// The right click is dispatched straight to the table, 2 px inside the name cell,
				// so no real mouse or pointer position is needed.
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, r.x + 2,
						r.y + 2, 1, false, MouseEvent.BUTTON3));
			}
		});
		// The open popup is the first element of the selected menu path, and its first item must
		// be the shutdown entry.
		final JMenuItem shutdown = (JMenuItem) ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(0);
		assertEquals("shutdown", shutdown.getText());
		Gui.click(shutdown);
		// Allows up to 60 s for the meta JVM to end.
		assertTrue("meta did not end", meta.waitFor(60, TimeUnit.SECONDS));

		// The table is only re-read after the refresh button is clicked; before that it would
		// still show meta.
		Gui.click(Gui.button(f.getContentPane(), "刷新资源"));
		names = names(t);
		assertFalse(names.toString(), names.contains("meta"));
		assertTrue(names.toString(), names.contains("wfbase"));
	}
}
