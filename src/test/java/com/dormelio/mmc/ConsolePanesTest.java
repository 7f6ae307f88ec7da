/*
 * Starts base, meta and the persist service, opens the studio's main frame once on the event
 * thread, and tests three of its panes against rows written straight into the databases. bca holds
 * the data connections and bcalog the logs. The rows carry fixed serials and aliases that
 * removeRows deletes both before and after the tests, so leftovers of an aborted run never collide
 * with new inserts. Each test writes its rows, opens its pane and drives it through dispatched
 * events, button clicks and modal dialogs answered from the test thread. It then checks both the
 * pane and the database.
 */
package com.dormelio.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.agent.dagent.log.po.WfLogBproc;
import com.dormelio.agent.dagent.log.po.WfLogBprocPara;
import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.bstudio.BStudio;
import com.dormelio.bstudio.Gui;
import com.dormelio.bstudio.frame.BStudioFrame;
import com.dormelio.bstudio.frame.WfPaneFrame;
import com.dormelio.mmc.agent.dagent.BProcJTablePane;
import com.dormelio.mmc.data.cn.DataConnectArgsPane;
import com.dormelio.mmc.data.cn.DataResManagerPane;
import com.dormelio.mmc.data.cn.VisualDataConnectArgsPane;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.test.Programs;

/**
 * The console panes opened from the studio, on rows this test writes: schedule logs, data
 * connections and business-procedure runs. Base, meta and persist service run beside it.
 */
public class ConsolePanesTest {

	/**
	 * The programs are started together by Programs.startAll; procs holds the matching processes
	 * at the same indexes for stopAll.
	 */
	static final String[] PROGRAMS = { "com.dormelio.base.BcaBase", "com.dormelio.service.meta.MetaService",
			"com.dormelio.service.ps.PersistService" };
	static final Process[] procs = new Process[PROGRAMS.length];
	static BStudio app;
	static BStudioFrame studio;
	static WfSessionManager bca, bcalog;

	/**
	 * Serials that key this test's log rows: SCH is the schedule, BPROC a run belonging to it, and
	 * BPROC_ONLY a run under another schedule, used by the console test.
	 */
	static final long SCH = 990001L;
	static final int BPROC = 990101;
	static final int BPROC_ONLY = 990201;

	@BeforeClass
	public static void start() throws Exception {
		Gui.usePolicy();
		Programs.startAll(procs, 120, PROGRAMS);

		app = Gui.connectedStudio();
		studio = Gui.edt(new Callable<BStudioFrame>() {
			@Override
			public BStudioFrame call() {
				BStudioFrame f = app.openMainFrame();
				f.setVisible(true);
				return f;
			}
		});
		bca = Htool.getBcaSessionManager(new StringBuffer());
		bcalog = Htool.getBcaLogSessionManager(new StringBuffer());
		// The four log entity classes go to bcalog's check and are flushed before removeRows
		// issues its first delete on them.
		bcalog.preparePoClassLoadingCheck(new Class[] { WfLogSchedule.class, WfLogNodePrepare.class, WfLogBproc.class, WfLogBprocPara.class });
		bcalog.flushPoClassLoadingCheck(new StringBuffer());
		removeRows();
	}

	@AfterClass
	public static void stop() throws Exception {
		removeRows();
		Programs.stopAll(procs, PROGRAMS);
	}

	static void removeRows() throws Exception {
		// Deleting by serial and alias touches only this test's rows; a table with no matching row
		// is left as it is.
		Gui.update(bcalog, "delete from " + WfLogSchedule.class.getName() + " t where t.origPathSerial=?", SCH);
		Gui.update(bcalog, "delete from " + WfLogNodePrepare.class.getName() + " t where t.origPathSerial=?", SCH);
		// BPROC_ONLY has no parameter rows, so parameters are deleted only for BPROC.
		Gui.update(bcalog, "delete from " + WfLogBproc.class.getName() + " t where t.bprocSerial in (?, ?)", BPROC, BPROC_ONLY);
		Gui.update(bcalog, "delete from " + WfLogBprocPara.class.getName() + " t where t.bprocSerial=?", BPROC);
		// For each alias the parameter values are deleted before their connection row.
		for (String alias : new String[] { "studiotest_a", "studiotest_b" }) {
			Gui.update(bca, "delete from " + DaHibDataConnectArgValue.class.getName() + " t where t.alias=?", alias);
			Gui.update(bca, "delete from " + HibDataConnect.class.getName() + " t where t.alias=?", alias);
		}
	}

	static WfPaneFrame open(final Callable<WfPaneFrame> c) throws Exception {
		// Opening a pane touches Swing, so it runs on the event thread and the frame is handed
		// back to the test thread.
		return Gui.edt(c);
	}

	static void key(final JTable t, final int row) throws Exception {
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				// The selection is set directly; a dispatched KEY_RELEASED does not move a
				// JTable's selection, since its arrow bindings act on key press, so the event only
				// wakes listeners on key release while this row stays selected.
				t.changeSelection(row, 0, false, false);
				t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	static void click(final JTable table, final int row) throws Exception {
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				table.changeSelection(row, 0, false, false);
				// The click lands 2 px inside the row's first cell after the row is already
				// selected, so listeners on click read the intended selection.
				Point pt = table.getCellRect(row, 0, true).getLocation();
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, pt.x + 2, pt.y + 2, 1, false,
						MouseEvent.BUTTON1));
			}
		});
	}

	static int rowOf(JTable t, Object col0) {
		for (int i = 0; i < t.getRowCount(); i++) {
			// Comparing string forms lets a long or int serial match a cell of any type; -1 means
			// no such row, as after a delete.
			if (String.valueOf(t.getValueAt(i, 0)).equals(String.valueOf(col0))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Listing the first column gives readable failure messages and order-sensitive checks, such as
	 * [p_in, p_out].
	 */
	static List<String> column0(JTable t) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < t.getRowCount(); i++) {
			l.add(String.valueOf(t.getValueAt(i, 0)));
		}
		return l;
	}

	/** A schedule with its steps and the parameters of a run; deleting takes all of them. */
	@Test
	public void scheduleLogsBrowsedAndDeleted() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// One schedule, one pending node 12, one finished run at node 11 with serial BPROC, and
		// that run's IN and OUT parameters, all tied to SCH so the pane can chain them.
		WfLogSchedule sch = new WfLogSchedule("studiotest-" + SCH);
		sch.setOrigPathSerial(SCH);
		sch.setState("Waiting");
		sch.setNodeLabel("测试计划");
		sch.setExpectExecTime(now);
		Gui.save(bcalog, sch,
				new WfLogNodePrepare(1, 12, SCH, "n12", "待执行节点", 11, now, 5, "", ""),
				new WfLogBproc(BPROC, SCH, 1, 11, "bca", "p_test", "Finished", "studio", now, 5, 1, 9, "", now, 3, 0, "", ""),
				new WfLogBprocPara(BPROC, "p_in", 1, "IN", "String", "x", ""),
				new WfLogBprocPara(BPROC, "p_out", 2, "OUT", "String", "", "y"));

		WfPaneFrame f = open(new Callable<WfPaneFrame>() {
			@Override
			public WfPaneFrame call() {
				return studio.openSchedulePane();
			}
		});
		// The pane is the first component of the frame's content pane; its three tables are
		// reached through private field names, so renaming those fields breaks this test.
		final Object pane = f.getContentPane().getComponent(0);
		Class<?> pc = pane.getClass();
		final JTable schedules = Gui.field(pane, pc, "onLineSchJTable");
		JTable steps = Gui.field(pane, pc, "schWorkstepJTable");
		JTable paras = Gui.field(pane, pc, "bprocParasTable");

		final int row = rowOf(schedules, SCH);
		assertTrue(column0(schedules).toString(), row >= 0);
		// Selecting the schedule fills the steps table: node 11 with run BPROC shows as 11-990101,
		// and node 12, which has no run, as plain 12.
		key(schedules, row);
		assertEquals("[11-" + BPROC + ", 12]", column0(steps).toString());
		// Selecting the first step, the one with the run, fills the parameter table with its two
		// parameters.
		key(steps, 0);
		assertEquals("[p_in, p_out]", column0(paras).toString());

		// right click: the pane's menu deletes the selected schedule after a confirmation
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				java.awt.Rectangle r = schedules.getCellRect(row, 0, true);
				schedules.dispatchEvent(new MouseEvent(schedules, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON3));
			}
		});
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		final JMenuItem del = (JMenuItem) ((JPopupMenu) path[0]).getComponent(0);
		assertEquals("删除计划日志", del.getText());
		// The menu item opens a modal confirmation that would block the caller, so the click is
		// queued with Gui.later and the dialog is awaited and answered from the test thread.
		Gui.later(new Runnable() {
			@Override
			public void run() {
				del.doClick();
			}
		});
		// The confirmation's text must name the schedule serial; a success message follows and is
		// acknowledged as well.
		String confirm = Gui.answer(Gui.dialog("小心", 10), JOptionPane.YES_OPTION, null);
		assertTrue(confirm, confirm.contains(String.valueOf(SCH)));
		Gui.answer(Gui.dialog("删除成功", 10), JOptionPane.OK_OPTION, null);

		// The table is refreshed after the dialogs, so the test waits up to 10 s for the row to
		// go.
		Gui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowOf(schedules, SCH) == -1;
			}
		}, 10);
		// Deleting the schedule must also remove its node, run and parameter rows.
		assertEquals(0, Gui.query(bcalog, "from " + WfLogSchedule.class.getName() + " t where t.origPathSerial=?", SCH).size());
		assertEquals(0, Gui.query(bcalog, "from " + WfLogNodePrepare.class.getName() + " t where t.origPathSerial=?", SCH).size());
		assertEquals(0, Gui.query(bcalog, "from " + WfLogBproc.class.getName() + " t where t.bprocSerial=?", BPROC).size());
		assertEquals(0, Gui.query(bcalog, "from " + WfLogBprocPara.class.getName() + " t where t.bprocSerial=?", BPROC).size());
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				f.close();
			}
		});
	}

	/**
	 * From the manager tree, a connection's parameter is edited and saved, the
	 * connection tested, and the parameter deleted; the other connection keeps its own.
	 */
	@Test
	public void dataConnectionArgsEditedTestedDeleted() throws Exception {
		Properties p = new Properties();
		// The project's own database settings make studiotest_a testable; studiotest_b holds only
		// studio.test.key, to show that edits and deletes stay within one alias.
		try (FileInputStream in = new FileInputStream("config/bca-hibernate.properties")) {
			p.load(in);
		}
		List<Object> rows = new ArrayList<Object>();
		rows.add(new HibDataConnect(1, "studiotest_a", "测试连接A", "studio", null, 901, "", "", false, false, true, false, ""));
		rows.add(new HibDataConnect(1, "studiotest_b", "测试连接B", "studio", null, 902, "", "", false, false, true, false, ""));
		for (String k : new String[] { "hibernate.connection.driver_class", "hibernate.connection.url", "hibernate.connection.username",
				"hibernate.connection.password", "hibernate.dialect" }) {
			rows.add(new DaHibDataConnectArgValue(1, "studiotest_a", k, p.getProperty(k)));
		}
		rows.add(new DaHibDataConnectArgValue(1, "studiotest_a", "bca.connection.testSQL", "select 1"));
		rows.add(new DaHibDataConnectArgValue(1, "studiotest_a", "studio.test.key", "a"));
		rows.add(new DaHibDataConnectArgValue(1, "studiotest_b", "studio.test.key", "b"));
		Gui.save(bca, rows.toArray());

		final WfPaneFrame f = open(new Callable<WfPaneFrame>() {
			@Override
			public WfPaneFrame call() {
				return studio.openDataConnectPane();
			}
		});
		final DataResManagerPane manager = Gui.find(f.getContentPane(), DataResManagerPane.class);
		final JTree tree = Gui.find(manager, JTree.class);
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				// The tree is searched row by row for the node whose user object reads
				// studiotest_a; selecting it loads that connection's arguments into the table
				// below.
				for (int i = 0; i < tree.getRowCount(); i++) {
					TreePath tp = tree.getPathForRow(i);
					if ("studiotest_a".equals(String.valueOf(((javax.swing.tree.DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject()))) {
						tree.setSelectionPath(tp);
					}
				}
			}
		});
		final DataConnectArgsPane args = Gui.find(manager, DataConnectArgsPane.class);
		final JTable table = Gui.find(args, JTable.class);
		assertTrue(column0(table).toString(), column0(table).contains("studio.test.key"));
		assertTrue(column0(table).contains("hibernate.connection.url"));

		// edit and save
		final int row = rowOf(table, "studio.test.key");
		// valField is a private field declared in VisualDataConnectArgsPane and read from args by
		// reflection.
		final JTextField valField = Gui.field(args, VisualDataConnectArgsPane.class, "valField");
		// Clicking the row copies its value into valField, so a is expected before the edit.
		click(table, row);
		assertEquals("a", valField.getText());
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				valField.setText("a2");
			}
		});
		// Saving is confirmed by a dialog with the given title; afterwards the stored value must
		// read a2.
		clickAndAnswer(args, "保存", "信息");
		assertEquals("a2", argVal("studiotest_a"));

		// test the connection from its edited arguments
		String tested = clickAndAnswer(args, "测试", "信息");
		// The connection is tested with the saved real driver, URL and credentials, so it is
		// expected to succeed with the given message.
		assertEquals("测试成功", tested);

		// delete: only this connection's parameter goes
		Gui.later(new Runnable() {
			@Override
			public void run() {
				Gui.button(args, "删除").doClick();
			}
		});
		Gui.answer(Gui.dialog("小心", 10), JOptionPane.YES_OPTION, null);
		Gui.answer(Gui.dialog("信息", 10), JOptionPane.OK_OPTION, null);
		assertEquals(-1, rowOf(table, "studio.test.key"));
		assertEquals(null, argVal("studiotest_a"));
		assertEquals("b", argVal("studiotest_b"));
		// a wrong password, saved after a test passed, fails the next test with the reason
		click(table, rowOf(table, "hibernate.connection.password"));
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				valField.setText("wrong");
			}
		});
		clickAndAnswer(args, "保存", "信息");
		String failed = clickAndAnswer(args, "测试", "测试失败");
		assertTrue(failed, failed.contains("Access denied"));
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				f.close();
			}
		});
	}

	/**
	 * Queues the button click, waits up to 30 s for a dialog with the given title, presses OK and
	 * returns the dialog's text; the longer wait leaves time for a connection test.
	 */
	static String clickAndAnswer(final java.awt.Container c, final String button, String dialogTitle) throws Exception {
		Gui.later(new Runnable() {
			@Override
			public void run() {
				Gui.button(c, button).doClick();
			}
		});
		Dialog d = Gui.dialog(dialogTitle, 30);
		return Gui.answer(d, JOptionPane.OK_OPTION, null);
	}

	static String argVal(String alias) throws Exception {
		List<?> l = Gui.query(bca, "from " + DaHibDataConnectArgValue.class.getName() + " t where t.alias=? and t.paraKey=?", alias,
				"studio.test.key");
		// Returns null when the alias has no studio.test.key row; if there are several, only the
		// first counts.
		return l.isEmpty() ? null : ((DaHibDataConnectArgValue) l.get(0)).getVal();
	}

	/**
	 * The business-procedure console lists the recorded runs once connected, each view
	 * of its tree showing the runs of its kind; disconnecting clears them.
	 */
	@Test
	public void bprocConsoleListsRuns() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// A finished run under schedule 1, not SCH, with serial BPROC_ONLY and procedure p_listed.
		Gui.save(bcalog, new WfLogBproc(BPROC_ONLY, 1L, 7, 21, "bca", "p_listed", "Finished", "studio", now, 5, 1, 9, "", now, 3, 0, "", ""));

		WfPaneFrame f = open(new Callable<WfPaneFrame>() {
			@Override
			public WfPaneFrame call() {
				return studio.openBProcConsole();
			}
		});
		// The three table panes come in component order: all runs, running runs and history.
		List<BProcJTablePane> cards = Gui.findAll(f.getContentPane(), BProcJTablePane.class);
		BProcJTablePane all = cards.get(0), running = cards.get(1), history = cards.get(2);
		// Connecting to the engine fills the lists and enables the refresh button.
		Gui.click(Gui.button(f.getContentPane(), "连接引擎"));
		assertTrue(Gui.button(f.getContentPane(), "刷新资源").isEnabled());
		JTable t = Gui.find(all, JTable.class);
		int row = rowOf(t, BPROC_ONLY);
		assertTrue(column0(t).toString(), row >= 0);
		// Column 5 holds the procedure name, and a finished run must not show among the running
		// ones.
		assertEquals("p_listed", t.getValueAt(row, 5));
		assertEquals(-1, rowOf(Gui.find(running, JTable.class), BPROC_ONLY));

		final JTree tree = Gui.find(f.getContentPane(), JTree.class);
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				// Tree row 3 is the history view; selecting it swaps the shown pane from all runs
				// to history.
				tree.setSelectionRow(3);
			}
		});
		assertEquals("历史存储过程", String.valueOf(tree.getSelectionPath().getLastPathComponent()));
		assertTrue(history.isShowing() && !all.isShowing());
		assertTrue(rowOf(Gui.find(history, JTable.class), BPROC_ONLY) >= 0);

		// Disconnecting empties the tables, which is checked here on the history one.
		Gui.click(Gui.button(f.getContentPane(), "断开引擎连接"));
		assertEquals(0, Gui.find(history, JTable.class).getRowCount());
		f.dispose();
	}
}
