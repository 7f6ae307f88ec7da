/*
 * Builds the studio's main window. The constructor fills paneOpeners first, and that ordered map
 * then drives both the console menu and the double-click list docked on the west, so a pane
 * registered there appears in both places in the same order. Every opener builds a fresh
 * WfPaneFrame around its pane and shows it. The working flow itself is held by BStudio: this frame
 * only asks it to open a flow or edit its script, then rewrites flowInfoText from the app's
 * current state.
 */
package com.dormelio.bstudio.frame;

import com.dormelio.bstudio.BStudio;
import com.dormelio.bstudio.FlowBuilderConfig_classic;
import com.dormelio.bstudio.panes.FlowScriptEditorPane;
import com.dormelio.demo.gui.DemoJTablePane;
import com.dormelio.mmc.agent.dagent.BProcConsoleSheet;
import com.dormelio.mmc.blog.sch.BLog_SchedulePane;
import com.dormelio.mmc.data.cn.DataResManagerPane;
import com.dormelio.mmc.process.WfAppConsolePane;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.gui.BcaDockingForm;
import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.ExitableJFrame;
import com.dormelio.tools.log.appender.ConsoleTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 主窗口：菜单打开各面板（每个面板一个 WfPaneFrame），停靠布局取 bstudio-config.xml 的第一个
 * DockingLayouts/Layout：左侧面板列表，中间工作流程，底部日志。The studio has nothing to dock on the
 * east side, so it is left empty.
 */
public class BStudioFrame extends ExitableJFrame {

	/**
	 * Each title is both the paneOpeners key shown in the menu and list and the title of the pane
	 * window.
	 */
	public static final String PANE_APP_CONSOLE = "进程控制台";
	public static final String PANE_SCHEDULE_LOG = "计划日志";
	public static final String PANE_DATA_CONNECT = "数据连接";
	public static final String PANE_BPROC_CONSOLE = "存储过程控制台";
	public static final String PANE_DEMO_TABLE = "演示表格";

	static final String PANE_TITLE_LIST = "控制台";

	final BStudio app;

	/**
	 * Insertion-ordered, so menu items and list rows follow the order of the put calls in the
	 * constructor.
	 */
	final Map<String, Runnable> paneOpeners = new LinkedHashMap<String, Runnable>();

	final BcaDockingForm dockingForm = new BcaDockingForm();

	final JTextArea flowInfoText = new JTextArea();

	public BStudioFrame(BStudio app) {
		super("BStudio");
		this.app = app;
		setTitle(String.format("BStudio - %s@%s", app.getLoginUserId(), PubConfig.getConfig().getActiveServerHost("bca-base")));

		// Filled before createMenuBar and loadDockingLayout, which both iterate this map; entries
		// added after them would show in neither.
		paneOpeners.put(PANE_APP_CONSOLE, new Runnable() {
			@Override
			public void run() {
				openAppConsolePane();
			}
		});
		paneOpeners.put(PANE_SCHEDULE_LOG, new Runnable() {
			@Override
			public void run() {
				openSchedulePane();
			}
		});
		paneOpeners.put(PANE_DATA_CONNECT, new Runnable() {
			@Override
			public void run() {
				openDataConnectPane();
			}
		});
		paneOpeners.put(PANE_BPROC_CONSOLE, new Runnable() {
			@Override
			public void run() {
				openBProcConsole();
			}
		});
		paneOpeners.put(PANE_DEMO_TABLE, new Runnable() {
			@Override
			public void run() {
				openDemoTable();
			}
		});

		setJMenuBar(createMenuBar());
		loadDockingLayout();
		setBounds(app.getCenterBounds(1200, 800));
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();

		JMenu flowMenu = new JMenu("流程");
		flowMenu.add(new AbstractAction("打开流程...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				openWorkingFlow();
			}
		});
		flowMenu.add(new AbstractAction("编辑流程源码") {
			@Override
			public void actionPerformed(ActionEvent e) {
				editWorkingFlowScript();
			}
		});
		flowMenu.addSeparator();
		flowMenu.add(new AbstractAction("退出") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sends WINDOW_CLOSING rather than exiting, so the menu item goes through the same
				// handling as the window's close button.
				dispatchEvent(new java.awt.event.WindowEvent(BStudioFrame.this, java.awt.event.WindowEvent.WINDOW_CLOSING));
			}
		});
		bar.add(flowMenu);

		JMenu paneMenu = new JMenu("控制台");
		// Each action captures its own final entry and runs that opener when chosen.
		for (final Map.Entry<String, Runnable> e : paneOpeners.entrySet()) {
			paneMenu.add(new AbstractAction(e.getKey()) {
				@Override
				public void actionPerformed(ActionEvent ae) {
					e.getValue().run();
				}
			});
		}
		bar.add(paneMenu);
		return bar;
	}

	/**
	 * Side weights: west and east rates as given, the centre takes the rest; the bottom rate
	 * against the rest. A side set invisible gets no unit.
	 */
	private void loadDockingLayout() {
		// Takes the first value the map yields. With no layout at all, next() throws
		// NoSuchElementException and the frame is not built.
		FlowBuilderConfig_classic.DockingLayoutData layout = app.getFlowBuilderConfig().loadDockingLayoutList().values().iterator().next();
		app.getLog().info("docking layout:\n%s", layout.overview());

		final JList paneList = new JList(paneOpeners.keySet().toArray());
		paneList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double click with a selected row runs an opener; the selected value is
				// the title used as the map key.
				if (e.getClickCount() == 2 && paneList.getSelectedValue() != null) {
					paneOpeners.get(paneList.getSelectedValue()).run();
				}
			}
		});
		flowInfoText.setEditable(false);
		showWorkingFlowInfo();

		Icon icon = Wftool.getIcon("resourceItem.gif", Const.WfIconType.Util);
		dockingForm.doCreateDockWindows();
		// West and east take their own rates and the centre gets the remainder: westRate 0.2 and
		// eastRate 0 give 0.2, 0.8 and 0. Vertically, southRate 0.25 gives 0.75 above and 0.25
		// below.
		dockingForm.setHorizontalLayout(layout.westRate, 1 - layout.westRate - layout.eastRate, layout.eastRate);
		dockingForm.setVerticalLayout(1 - layout.southRate, layout.southRate);
		// Units are passed as west, east, south, centre; east is always null.
		dockingForm.loadDockingForms(
				layout.westVisible ? units(new JScrollPane(paneList), PANE_TITLE_LIST, icon) : null,
				null,
				layout.southVisible ? units(ConsoleTextArea.getConsoleTextArea(), "日志", icon) : null,
				layout.centerVisible ? units(new JScrollPane(flowInfoText), "工作流程", icon) : null);
		dockingForm.showViews();
		getContentPane().add(dockingForm.getRootWindow(), BorderLayout.CENTER);
	}

	private static BcaDockingUnit[] units(JComponent comp, String title, Icon icon) {
		return new BcaDockingUnit[] { new BcaDockingUnit(comp, 1, null, title, icon, false) };
	}

	public BcaDockingForm getDockingForm() {
		return dockingForm;
	}

	/**
	 * Opens a pane in its own window, centred on the main window.
	 */
	WfPaneFrame createPaneFrame(String title) {
		WfPaneFrame f = new WfPaneFrame(app, title);
		// A new frame per call, so choosing the same pane twice opens two independent windows.
		f.setBounds(app.getCenterBounds(1000, 650));
		return f;
	}

	private void showPane(WfPaneFrame f, Component pane) {
		f.getContentPane().add(pane, BorderLayout.CENTER);
		f.open();
	}

	public WfPaneFrame openAppConsolePane() {
		WfPaneFrame f = createPaneFrame(PANE_APP_CONSOLE);
		WfAppConsolePane pane = new WfAppConsolePane(f);
		// Panes that have wfinit are initialised before they are added and shown.
		pane.wfinit();
		showPane(f, pane);
		return f;
	}

	/**
	 * The schedule log pane reads state and period names through the persist service.
	 */
	public WfPaneFrame openSchedulePane() {
		if (!app.checkPersistClientReady()) {
			Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "连接持久化服务(bca-ps)失败，计划日志无法打开。");
			// Returns null here, where the other openers return a frame; the menu and the list
			// ignore the result.
			return null;
		}
		WfPaneFrame f = createPaneFrame(PANE_SCHEDULE_LOG);
		BLog_SchedulePane pane = new BLog_SchedulePane(f);
		pane.wfinit();
		showPane(f, pane);
		return f;
	}

	public WfPaneFrame openDataConnectPane() {
		WfPaneFrame f = createPaneFrame(PANE_DATA_CONNECT);
		DataResManagerPane pane = new DataResManagerPane(f);
		pane.wfinit();
		showPane(f, pane);
		return f;
	}

	public WfPaneFrame openBProcConsole() {
		WfPaneFrame f = createPaneFrame(PANE_BPROC_CONSOLE);
		showPane(f, new BProcConsoleSheet());
		return f;
	}

	public WfPaneFrame openDemoTable() {
		WfPaneFrame f = createPaneFrame(PANE_DEMO_TABLE);
		showPane(f, new DemoJTablePane(f));
		return f;
	}

	/**
	 * Asks for a flow name (default: recentEditFlow) and loads it as the working flow.
	 */
	public void openWorkingFlow() {
		String name = JOptionPane.showInputDialog(this, "流程名称:", app.getFlowBuilderConfig().defaultEditingFlowName);
		// Null comes from Cancel; a blank name is treated the same way and nothing is opened.
		if (name == null || name.trim().length() == 0) {
			return;
		}
		StringBuffer errInfo = new StringBuffer();
		if (!app.openWorkingFlow(name.trim(), errInfo)) {
			Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, errInfo.toString());
		}
		// Refreshed even after a failed open, so the text always mirrors what the app now holds.
		showWorkingFlowInfo();
	}

	/**
	 * The script editor changes the working build in this studio only.
	 */
	public Const.DialogButton editWorkingFlowScript() {
		if (app.getWorkingWfFlowBuild() == null) {
			Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, "请先打开流程。");
			return Const.DialogButton.Cancel;
		}
		// The editor's button is returned as is; the info text is refreshed whatever was pressed.
		Const.DialogButton b = new FlowScriptEditorPane().work(app.getWorkingWfFlowBuild());
		showWorkingFlowInfo();
		return b;
	}

	private void showWorkingFlowInfo() {
		if (app.getWorkingWfFlowReg() == null) {
			flowInfoText.setText("未打开流程。");
		} else {
			// Shows the summary lines, then the build's save serial, then the script. For example,
			// a serial of 3 gives the line 设计草稿: 3, then a blank line, then the script. When a reg
			// is present the build is read too, so the two are expected to be set together.
			flowInfoText.setText(String.format("%s\n设计草稿: %d\n\n%s", app.getWorkingWfFlowReg().getSummaryText("\n"),
					app.getWorkingWfFlowBuild().getSaveSerial(), app.getWorkingWfFlowBuild().getScript()));
		}
	}
}
