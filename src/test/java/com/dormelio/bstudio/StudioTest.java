/*
 * Drives the studio GUI end to end against running server programs. start clears and seeds the
 * agent and data-connection rows through the base session manager, launches the server programs
 * and connects the studio, and stop deletes the rows and stops the programs. Most tests start a
 * call that blocks on a modal dialog through Gui.later, find that dialog by its title, fill and
 * answer it from the test thread, then poll the returned holder until the call has finished. The
 * studio app, the lazily opened main frame and the session manager are static and shared by all
 * tests.
 */
package com.dormelio.bstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.frame.BStudioFrame;
import com.dormelio.bstudio.frame.WfPaneFrame;
import com.dormelio.bstudio.panes.FlowScriptEditorPane;
import com.dormelio.bstudio.propsheet.PasswordPropCellForm;
import com.dormelio.bstudio.propsheet.PluginPropCellPanel;
import com.dormelio.bstudio.propsheet.plugin.style.CellEditor_4_AgentSelect;
import com.dormelio.bstudio.propsheet.plugin.style.CellEditor_4_CnAliasSelect;
import com.dormelio.demo.gui.DemoJTablePane;
import com.dormelio.demo.po.DemoCode;
import com.dormelio.demo.po.DemoJtableItemReg;
import com.dormelio.deploy.po.CfgBasicSetting;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.mmc.agent.dagent.BProcConsoleSheet;
import com.dormelio.mmc.blog.sch.BLog_SchedulePane;
import com.dormelio.mmc.bwe.BweConShareBean;
import com.dormelio.mmc.data.cn.DataResManagerPane;
import com.dormelio.mmc.process.WfAppConsolePane;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.gui.I_TextEditor;
import com.dormelio.pub.gui.TextEditPanel;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.test.FlowBuilder;
import com.dormelio.test.Programs;

/**
 * The studio program: login against the base server, its menu opening each pane, the flow script
 * editor, the property-sheet cells, the demo table and killing an instance. Base, meta, persist
 * service and engine run beside it; the agent, data connection and demo rows are this test's own.
 */
public class StudioTest {

	/**
	 * Class names of the server programs; startAll and stopAll pair each with the Process at the
	 * same index of procs.
	 */
	static final String[] PROGRAMS = { "com.dormelio.base.BcaBase", "com.dormelio.service.meta.MetaService",
			"com.dormelio.service.ps.PersistService", "com.dormelio.bwe.Bwe" };
	static final Process[] procs = new Process[PROGRAMS.length];
	/**
	 * Connected once in start and used by every test that reads config, logs in or opens the main
	 * frame.
	 */
	static BStudio app;
	/**
	 * Stays null until the first call to studio(), which opens it and keeps it for later tests.
	 */
	static BStudioFrame studio;
	/**
	 * Base session manager used directly for seeding, deleting and querying rows, outside the
	 * studio GUI.
	 */
	static WfSessionManager bca;

	@BeforeClass
	public static void start() throws Exception {
		Gui.usePolicy();
		bca = Htool.getBcaSessionManager(new StringBuffer());
		// The four row classes this test saves, deletes and queries are registered and flushed
		// before removeRows or Gui.save first uses them.
		bca.preparePoClassLoadingCheck(new Class[] { WfAgentReg.class, HibDataConnect.class, DemoCode.class, DemoJtableItemReg.class });
		bca.flushPoClassLoadingCheck(new StringBuffer());
		// Rows left behind by an earlier run are cleared first, so the seeded agent and connection
		// are the only rows under these keys.
		removeRows();
		// read by base and meta when they start
		Gui.save(bca, new WfAgentReg(1, "studiotest_agent", "studiotest_agent", "", "127.0.0.1", "", ""),
				new HibDataConnect(1, "studiotest_cn", "测试连接", "studio", null, 903, "", "", false, false, true, false, ""));

		// Started only after the seed rows are saved, because base and meta read them at startup.
		Programs.startAll(procs, 120, PROGRAMS);
		app = Gui.connectedStudio();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Rows are deleted while the servers are still up, then the programs are stopped.
		removeRows();
		Programs.stopAll(procs, PROGRAMS);
	}

	/**
	 * Each statement matches one key the tests use; the demo item pattern "studiotest_%" matches
	 * any demo id with that prefix, such as "studiotest_d1".
	 */
	static void removeRows() throws Exception {
		Gui.update(bca, "delete from " + WfAgentReg.class.getName() + " t where t.agentId=?", "studiotest_agent");
		Gui.update(bca, "delete from " + HibDataConnect.class.getName() + " t where t.alias=?", "studiotest_cn");
		Gui.update(bca, "delete from " + DemoJtableItemReg.class.getName() + " t where t.demoId like ?", "studiotest_%");
		Gui.update(bca, "delete from " + DemoCode.class.getName() + " t where t.demoCode=?", "studiotest_c1");
	}

	/**
	 * The first caller opens and shows the main frame on the event thread; every later call
	 * returns that same frame.
	 */
	static BStudioFrame studio() throws Exception {
		if (studio == null) {
			studio = Gui.edt(new Callable<BStudioFrame>() {
				@Override
				public BStudioFrame call() {
					BStudioFrame f = app.openMainFrame();
					f.setVisible(true);
					return f;
				}
			});
		}
		return studio;
	}

	/**
	 * Its type and name strings go into the title of the plugin cell's dialog, so "节点", "n1" and
	 * the property "note" give "节点 n1 属性note".
	 */
	static final I_WfObjInfo NODE = new I_WfObjInfo() {
		@Override
		public String getObjTypeString() {
			return "节点";
		}

		@Override
		public String getObjNameString() {
			return "n1";
		}
	};

	/**
	 * Both fields are set in one event-thread step before the dialog is answered with OK, so the
	 * OK handler reads the new user and password.
	 */
	static void login(Dialog d, final String user, final String pwd) throws Exception {
		final JTextField u = Gui.find(d, JTextField.class);
		final JPasswordField p = Gui.find(d, JPasswordField.class);
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				u.setText(user);
				p.setText(pwd);
			}
		});
		Gui.answer(d, JOptionPane.OK_OPTION, null);
	}

	/** The base login from the studio: the login dialog asks again until the base accepts. */
	@Test
	public void loginCheckedByBase() throws Exception {
		// The expected password comes from the central config key Settings/BStudioPassword; when
		// that key is absent, the fixed default below is used.
		Map<String, CfgBasicSetting> cfg = app.getLocalDeployContainer().loadCenterConfigs(false, new StringBuffer());
		CfgBasicSetting s = cfg.get(CfgBasicSetting.getMapKey("Settings", "BStudioPassword"));
		String pwd = s == null ? "<DEFAULT_PASSWORD>" : s.getVal();

		// app.login blocks on its modal login dialog, so it runs through Gui.later and the holder
		// stays null until it returns.
		AtomicReference<Boolean> ok = Gui.later(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.login();
			}
		});
		// The first attempt appends "x" to the password so the base refuses it; the login then
		// asks again under the error title, and the second attempt uses the right password.
		login(Gui.dialog("BStudio 登录", 10), "bca", pwd + "x");
		login(Gui.dialog("用户名或密码错误", 10), "bca", pwd);
		Gui.waitFor(() -> ok.get() != null, 10);
		assertTrue(ok.get());
		assertEquals("bca", app.getLoginUserId());
		// An unknown user is refused even with the correct password.
		assertFalse(app.checkLogin("nobody", pwd));
	}

	/** The studio's menu opens each console pane in its own window. */
	@Test
	public void menuOpensEachPane() throws Exception {
		final BStudioFrame f = studio();
		JMenu menu = null;
		// The console menu is found by its title; if several menus had that title, the last one
		// would be kept.
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
			if ("控制台".equals(f.getJMenuBar().getMenu(i).getText())) {
				menu = f.getJMenuBar().getMenu(i);
			}
		}
		// Each pair gives a menu item's label, which is also the title of the window it opens, and
		// the class expected as that window's first content component.
		Object[][] expected = { { BStudioFrame.PANE_APP_CONSOLE, WfAppConsolePane.class }, { BStudioFrame.PANE_SCHEDULE_LOG, BLog_SchedulePane.class },
				{ BStudioFrame.PANE_DATA_CONNECT, DataResManagerPane.class }, { BStudioFrame.PANE_BPROC_CONSOLE, BProcConsoleSheet.class },
				{ BStudioFrame.PANE_DEMO_TABLE, DemoJTablePane.class } };
		// The count must match exactly, so an added or removed console item fails here before any
		// click.
		assertEquals(expected.length, menu.getItemCount());
		for (int i = 0; i < expected.length; i++) {
			final JMenuItem item = menu.getItem(i);
			assertEquals(expected[i][0], item.getText());
			Gui.click(item);
			final Frame pf = Gui.frame((String) expected[i][0], 30);
			assertTrue(pf instanceof WfPaneFrame);
			assertEquals(expected[i][1], ((WfPaneFrame) pf).getContentPane().getComponent(0).getClass());
			// Each pane window is closed on the event thread before the next item is clicked.
			Gui.edt(new Runnable() {
				@Override
				public void run() {
					((WfPaneFrame) pf).close();
				}
			});
		}
	}

	/** OK writes the edited script into the build; cancel leaves it. */
	@Test
	public void flowScriptEdited() throws Exception {
		final WfFlowBuildRt fvb = new WfFlowBuildRt();
		fvb.setScript("// old");
		// OK returns Ok and stores the typed "// new"; the second edit shows "// new", types "//
		// other" and cancels, so the script stays "// new".
		assertEquals(Const.DialogButton.Ok, editScript(fvb, "// old", "// new", "确定"));
		assertEquals("// new", fvb.getScript());
		assertEquals(Const.DialogButton.Cancel, editScript(fvb, "// new", "// other", "取消"));
		assertEquals("// new", fvb.getScript());
	}

	/**
	 * FlowScriptEditorPane.work blocks on its modal editor, so it runs through Gui.later. The
	 * editor is checked against the expected text, then the new text is set and the button pressed
	 * in one event-thread step, so the button's handler sees the typed script.
	 */
	static Const.DialogButton editScript(final WfFlowBuildRt fvb, String shown, final String typed, String button) throws Exception {
		AtomicReference<Const.DialogButton> r = Gui.later(new Callable<Const.DialogButton>() {
			@Override
			public Const.DialogButton call() {
				return new FlowScriptEditorPane().work(fvb);
			}
		});
		Dialog d = Gui.dialog("流程源码编辑器", 10);
		final JEditorPane editor = Gui.find(d, JEditorPane.class);
		assertEquals(shown, editor.getText());
		final AbstractButton b = Gui.button(d, button);
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				editor.setText(typed);
				b.doClick();
			}
		});
		Gui.waitFor(() -> r.get() != null, 10);
		return r.get();
	}

	/** The plugin cell runs the default editor plugin; the password cell its dialog. */
	@Test
	public void propertyCellsEditValues() throws Exception {
		// setCellEditor is private, so it is invoked by reflection with a plain text-field cell
		// editor before the cell's button is used.
		final PluginPropCellPanel cell = Gui.edt(new Callable<PluginPropCellPanel>() {
			@Override
			public PluginPropCellPanel call() throws Exception {
				PluginPropCellPanel c = new PluginPropCellPanel("old value", new WfPropertyView().getEditorPlugin(), NODE, "note");
				java.lang.reflect.Method m = PluginPropCellPanel.class.getDeclaredMethod("setCellEditor", javax.swing.CellEditor.class);
				m.setAccessible(true);
				m.invoke(c, new DefaultCellEditor(new JTextField()));
				return c;
			}
		});
		final JButton dots = Gui.find(cell, JButton.class);
		// The button opens a modal editor dialog, so it is clicked through Gui.later and the test
		// thread stays free to drive that dialog.
		Gui.later(new Runnable() {
			@Override
			public void run() {
				dots.doClick();
			}
		});
		Dialog d = Gui.dialog("节点 n1 属性note", 10);
		TextEditPanel editor = Gui.find(d, TextEditPanel.class);
		final JTextPane text = Gui.find(editor, JTextPane.class);
		assertEquals("old value", text.getText());
		// The OK button is read from the panel's private field okButton.
		final JButton ok = Gui.field(editor, TextEditPanel.class, "okButton");
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				text.setText("new value");
				ok.doClick();
			}
		});
		// The cell's text changes only after the dialog's OK has been handled, so it is polled.
		Gui.waitFor(() -> "new value".equals(cell.getText()), 10);

		// The password cell's dialog title comes from its property name, here "属性<pwd>".
		final PasswordPropCellForm pass = Gui.edt(new Callable<PasswordPropCellForm>() {
			@Override
			public PasswordPropCellForm call() {
				return new PasswordPropCellForm("secret", NODE, "pwd");
			}
		});
		final JButton passButton = Gui.find(pass, JButton.class);
		Gui.later(new Runnable() {
			@Override
			public void run() {
				passButton.doClick();
			}
		});
		d = Gui.dialog("属性<pwd>", 10);
		final JPasswordField pf = Gui.find(d, JPasswordField.class);
		// The dialog shows the cell's current value before it is edited.
		assertEquals("secret", new String(pf.getPassword()));
		final AbstractButton passOk = Gui.button(d, "确定");
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				pf.setText("s3cret");
				passOk.doClick();
			}
		});
		Gui.waitFor(() -> "s3cret".equals(pass.getText()), 10);
	}

	/** A failed apply keeps the text editor open; closing it then by its window is no OK. */
	@Test
	public void textEditClosedAfterFailedApplyIsCancel() throws Exception {
		// Apply always fails with the message "not applied", so OK can never close the editor.
		final TextEditPanel panel = Gui.edt(new Callable<TextEditPanel>() {
			@Override
			public TextEditPanel call() {
				return new TextEditPanel(new I_TextEditor() {
					@Override
					public void editorReSelected(String editor) {
					}

					@Override
					public Ret applyPerfermed(String text) {
						return Ret.getFailureRet("not applied");
					}

					@Override
					public void cancelPerfermed() {
					}
				}, null, null, "");
			}
		});
		AtomicReference<Const.DialogButton> r = Gui.later(new Callable<Const.DialogButton>() {
			@Override
			public Const.DialogButton call() {
				return panel.work(null, "studiotest text", "txt", true, new Rectangle(0, 0, 400, 300));
			}
		});
		final Dialog d = Gui.dialog("studiotest text", 10);
		// OK is clicked through Gui.later because the failed apply opens a modal error dialog that
		// would otherwise block the click.
		final JButton ok = Gui.field(panel, TextEditPanel.class, "okButton");
		Gui.later(new Runnable() {
			@Override
			public void run() {
				ok.doClick();
			}
		});
		// The error dialog shows the failure message of the returned Ret.
		assertEquals("not applied", Gui.answer(Gui.dialog("错误", 10), JOptionPane.OK_OPTION, null));
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				// A WINDOW_CLOSING event stands for closing the dialog by its window, and the
				// result must then be Cancel.
				d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			}
		});
		Gui.waitFor(() -> r.get() != null, 10);
		assertEquals(Const.DialogButton.Cancel, r.get());
	}

	/** The combo styles offer the agents of the base and the active connections of meta. */
	@Test
	public void comboStylesListServerChoices() throws Exception {
		// The agent seeded in start, which the base read at startup, must appear among the
		// choices.
		List<String> agents = items(new CellEditor_4_AgentSelect().getCellEditor());
		assertTrue(agents.toString(), agents.contains("studiotest_agent"));

		DefaultCellEditor ce = (DefaultCellEditor) new CellEditor_4_CnAliasSelect().getCellEditor();
		List<String> aliases = items(ce);
		// The first choice is the empty string, so a cell can also hold no alias.
		assertEquals("", aliases.get(0));
		assertTrue(aliases.toString(), aliases.contains("studiotest_cn"));
		assertTrue(((JComboBox) ce.getComponent()).isEditable());
	}

	/**
	 * Each combo entry is turned into text with String.valueOf, so a null entry would appear as
	 * "null".
	 */
	static List<String> items(javax.swing.table.TableCellEditor e) {
		JComboBox cb = (JComboBox) ((DefaultCellEditor) e).getComponent();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < cb.getItemCount(); i++) {
			l.add(String.valueOf(cb.getItemAt(i)));
		}
		return l;
	}

	/** The demo table loads its rows, saves an edited row and deletes one. */
	@Test
	public void demoTableRowsEdited() throws Exception {
		// The code row and an item row that refers to it are saved before the table opens, so its
		// first load includes them.
		DemoCode code = new DemoCode();
		code.setDemoCode("studiotest_c1");
		code.setDemoTextOnCode("代码一");
		code.setDispSerial(901);
		Gui.save(bca, code, new DemoJtableItemReg(1, "studiotest_d1", "studiotest_c1", "演示一", false, 901, ""));

		final WfPaneFrame f = Gui.edt(new Callable<WfPaneFrame>() {
			@Override
			public WfPaneFrame call() throws Exception {
				return studio().openDemoTable();
			}
		});
		final DemoJTablePane pane = Gui.find(f.getContentPane(), DemoJTablePane.class);
		final JTable table = Gui.find(pane, JTable.class);
		// The row is found by its id in column 0; row stays -1 when none matches, and the
		// assertion fails.
		int row = -1;
		for (int i = 0; i < table.getRowCount(); i++) {
			if ("studiotest_d1".equals(table.getValueAt(i, 0))) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		assertEquals("演示一", table.getValueAt(row, 1));

		final int r = row;
		// The name field is private in the pane's superclass, so it is read through that class.
		final JTextField name = Gui.field(pane, pane.getClass().getSuperclass(), "demoTxtNameField");
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				// The row is selected and also sent a click inside its first cell, two pixels from
				// the corner, before the name field is changed, all in one event-thread step.
				table.changeSelection(r, 0, false, false);
				java.awt.Rectangle c = table.getCellRect(r, 0, true);
				table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						c.x + 2, c.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
				name.setText("演示二");
			}
		});
		// Save answers with a modal information dialog, so the button is pressed through
		// Gui.later.
		press(pane, "保存");
		assertEquals("保存完毕", Gui.answer(Gui.dialog("信息", 10), JOptionPane.OK_OPTION, null));
		assertEquals("演示二", table.getValueAt(r, 1));
		// The edited name is checked in the database as well as in the table.
		assertEquals("演示二", ((DemoJtableItemReg) Gui.query(bca, "from " + DemoJtableItemReg.class.getName() + " t where t.demoId=?", "studiotest_d1")
				.get(0)).getDemoTxtName());

		press(pane, "删除");
		// Delete first asks for confirmation, which is answered Yes; its own information dialog
		// follows.
		Gui.answer(Gui.dialog("小心", 10), JOptionPane.YES_OPTION, null);
		assertEquals("删除完毕", Gui.answer(Gui.dialog("信息", 10), JOptionPane.OK_OPTION, null));
		assertEquals(0, Gui.query(bca, "from " + DemoJtableItemReg.class.getName() + " t where t.demoId=?", "studiotest_d1").size());
		Gui.edt(new Runnable() {
			@Override
			public void run() {
				f.close();
			}
		});
	}

	/** Killing an instance of the engine shows the engine's answer. */
	@Test
	public void instanceKilledShowsEngineAnswer() throws Exception {
		FlowBuilder.connect();
		// The current time in the class name keeps each deployed flow distinct; the one-hour delay
		// node keeps the instance running while it is killed.
		FlowBuilder fb = new FlowBuilder("com.dormelio.t.StudioKill" + System.currentTimeMillis()).node("start", "sys", "Start")
				.node("d", "sys", "Delay", "delayLen=1H").node("end", "sys", "End").connect("start", "d").connect("d", "end");
		fb.deploy();
		final int inst = fb.start(new WfProperties());
		final BweConShareBean bean = BweConShareBean.getBean();
		bean.connect();
		// The kill asks for confirmation and then reports in modal dialogs, so it runs through
		// Gui.later.
		AtomicReference<Boolean> killed = Gui.later(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bean.popAct_killSelectedInstance(inst);
			}
		});
		Gui.answer(Gui.dialog("请注意", 10), JOptionPane.YES_OPTION, null);
		String shown = Gui.answer(Gui.dialog("信息", 10), JOptionPane.OK_OPTION, null);
		// The shown message must name the instance as "<id:" and say "is killed".
		assertTrue(shown, shown.contains("<" + inst + ":") && shown.contains("is killed"));
		Gui.waitFor(() -> Boolean.TRUE.equals(killed.get()), 10);
	}

	/**
	 * The button is looked up and clicked on another path through Gui.later, so press returns at
	 * once and the caller can answer the dialogs it opens.
	 */
	static void press(final java.awt.Container c, final String label) {
		Gui.later(new Runnable() {
			@Override
			public void run() {
				Gui.button(c, label).doClick();
			}
		});
	}
}
