/*
 * Builds a docking layout inside a Swing panel from caller-supplied BcaDockingUnit arrays, placed
 * in left, center, right and bottom regions. The caller first sets region sizes with
 * setHorizontalLayout and setVerticalLayout, then calls doCreateDockWindows to create the root
 * window and its left, right and bottom window bars. Next, loadDockingForms turns each region into
 * a view, tab window or chain of split windows, and nests the regions into one split tree. Along
 * the way it records every view in viewsList and registers them in viewMap. showViews then
 * installs that tree in the root window, while root-window listeners keep dynamicViews in step
 * with views as they are added and removed.
 */
package com.dormelio.pub.gui;

import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.ViewSerializer;
import net.infonode.docking.WindowBar;
import net.infonode.docking.mouse.DockingWindowActionMouseButtonListener;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.MixedViewHandler;
import net.infonode.docking.util.ViewMap;
import net.infonode.gui.icon.button.CloseIcon;
import net.infonode.gui.icon.button.DockIcon;
import net.infonode.gui.icon.button.MaximizeIcon;
import net.infonode.gui.icon.button.MinimizeIcon;
import net.infonode.gui.icon.button.RestoreIcon;
import net.infonode.util.Direction;

public class BcaDockingForm extends javax.swing.JPanel {

    /**
     * A View that carries an int id, so the layout serializer in createDockWindows can write it as
     * that number and rebuild it through getDynamicView.
     */
    private static class DynamicView extends View {
        private int id;

        DynamicView(String title, Icon icon, Component component, int id) {
            super(title, icon, component);
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Stays null until doCreateDockWindows runs, so getRootWindow and showViews depend on that
     * call having been made.
     */
    private RootWindow rootWindow;
    private RootWindowProperties properties = new RootWindowProperties();
    private DockingWindowsTheme currentTheme = new ShapedGradientDockingTheme();
    private ViewMap viewMap = new ViewMap();
    /**
     * Holds one ViewData per view built by loadDockingForms, in creation order: left, center,
     * right, then bottom. It is never cleared here, so views from earlier calls remain in it.
     */
    private ArrayList viewsList = new ArrayList();
    /**
     * Root of the nested split tree built by loadDockingForms; showViews hands it to the root
     * window.
     */
    SplitWindow main_SplitWindow = null;
    /**
     * Maps an Integer id to the DynamicView currently inside the root window, kept current by
     * updateViews from the add and remove listeners.
     */
    private HashMap dynamicViews = new HashMap();
    private WindowBar windowBar_left;
    private WindowBar windowBar_right;
    private WindowBar windowBar_down;
    /**
     * Relative weights, not fractions: loadDockingForms divides each by the sum of its group. If
     * the setters are never called they stay 0, and those divisions give NaN.
     */
    private float leftSizeNum;
    private float centerSizeNum;
    private float rightSizeNum;
    private float mainTopSizeNum;
    private float mainBottomSizeNum;
    private static final Icon VIEW_ICON = Wftool.getIcon("RelationDiagram.gif", Const.WfIconType.Util);
    private Object nowView;

    /** Creates new form BcaDockingForm */
    public BcaDockingForm() {
        // initComponents sets the panel's GroupLayout before wfinit runs; wfinit does nothing in
        // this code.
        initComponents();
        wfinit();

    }

    /**
     * The three values are weights and need not add up to 1. Only an exact float sum of 0 switches
     * to the 0.25/0.5/0.25 default, which includes an input such as (1, -1, 0).
     */
    public void setHorizontalLayout(float leftSize, float centerSize, float rightSize) {
        leftSizeNum = leftSize;
        centerSizeNum = centerSize;
        rightSizeNum = rightSize;
        if (leftSizeNum + centerSizeNum + rightSizeNum == 0) {
            leftSizeNum = 0.25F;
            centerSizeNum = 0.5F;
            rightSizeNum = 0.25F;
        }
    }

    /**
     * Same rule as setHorizontalLayout: a sum of exactly 0 selects the 0.7/0.3 default, and any
     * other pair is kept as given.
     */
    public void setVerticalLayout(float centerSize, float bottomSize) {
        mainTopSizeNum = centerSize;
        mainBottomSizeNum = bottomSize;
        if (mainTopSizeNum + mainBottomSizeNum == 0) {
            mainTopSizeNum = 0.7F;
            mainBottomSizeNum = 0.3F;
        }

    }

    /**
     * 初始化各停靠区域的Docking窗体组件
     * @param leftDockings
     * @param rightDockings
     * @param bottomDockings
     * @param centerDockings
     * @return
     */
    public boolean loadDockingForms(BcaDockingUnit[] leftDockings,
            BcaDockingUnit[] rightDockings,
            BcaDockingUnit[] bottomDockings,
            BcaDockingUnit[] centerDockings) {
        // Share of the left region inside the left+center split. With 0.25/0.5/0.25 this is
        // 0.25/0.75, about 0.333.
        float top_left_dividerLocation = leftSizeNum / (leftSizeNum + centerSizeNum);
        // Share of the left+center split inside the full top row. With 0.25/0.5/0.25 this is
        // 0.75/1.0 = 0.75, which leaves the right region 0.25.
        float top_leftAndCenter_dividerLocation = (leftSizeNum + centerSizeNum) / (leftSizeNum + centerSizeNum + rightSizeNum);
        // Share of the top row in the top-to-bottom split. With the 0.7/0.3 default this is 0.7.
        float main_top_dividerLocation = mainTopSizeNum / (mainTopSizeNum + mainBottomSizeNum);


        //生成左边停靠和中间停靠区域的Docking窗体定义
        DockingWindow top_left_DockingWindow, top_center_DockingWindow, top_right_DockingWindow, bottom_DockingWindow;
        // A null side becomes a hidden placeholder view, so every SplitWindow below still gets two
        // children; the visibility checks then hide the empty branches. An empty array is
        // treated like null, as getDockingWindowLayout returns null for it. The window bars used
        // below are set by doCreateDockWindows, which must run before this method.
        if (leftDockings == null || leftDockings.length == 0) {
            View blankView = new View("for hidden", null, new JPanel());
            blankView.setVisible(false);
            top_left_DockingWindow = blankView;
        } else {
            top_left_DockingWindow = getDockingWindowLayout(leftDockings, windowBar_left, false);
        }

        if (centerDockings == null || centerDockings.length == 0) {
            View blankView = new View("for hidden", null, new JPanel());
            blankView.setVisible(false);
            top_center_DockingWindow = blankView;
        } else {
            top_center_DockingWindow = getDockingWindowLayout(centerDockings, windowBar_down, false);

        }

        //生成右边停靠的Docking窗体定义
        if (rightDockings == null || rightDockings.length == 0) {
            View blankView = new View("for hidden", null, new JPanel());
            blankView.setVisible(false);
            top_right_DockingWindow = blankView;
        } else {
            top_right_DockingWindow = getDockingWindowLayout(rightDockings, windowBar_right, false);
        }

        //生成底边停靠的Docking窗体定义
        if (bottomDockings == null || bottomDockings.length == 0) {
            View blankView = new View("for hidden", null, new JPanel());
            blankView.setVisible(false);
            bottom_DockingWindow = blankView;
        } else {
            bottom_DockingWindow = getDockingWindowLayout(bottomDockings, windowBar_down, true);
        }

        //将所有的停靠Docking窗体组件放入root中 
        int indexForViewArray = 0;
        // Views are numbered from 0 in viewsList order, which gives addButtonForView the
        // contiguous indices 0..count-1 it loops over.
        for (Object v : viewsList) {
            viewMap.addView(indexForViewArray, ((ViewData) v).getView());
            indexForViewArray++;
        }


        //把中间停靠和左边停靠区域组装起
        SplitWindow top_left_SplitWindow = new SplitWindow(true, top_left_dividerLocation,
                top_left_DockingWindow, top_center_DockingWindow);
        // Each split hides an empty child, and hides itself if both children are empty, so the
        // next split up sees that state. For example, with only center and bottom units, the left
        // child of the first split is hidden. The top row's right child is hidden too, while the
        // outer split keeps both halves.
        if (!top_left_DockingWindow.isVisible()) {
            top_left_SplitWindow.getLeftWindow().setVisible(false);
        }
        if (!top_center_DockingWindow.isVisible()) {
            top_left_SplitWindow.getRightWindow().setVisible(false);
        }
        if (!top_left_DockingWindow.isVisible() && !top_center_DockingWindow.isVisible()) {
            top_left_SplitWindow.setVisible(false);
        }

        //将左边停靠和中间停靠区域以及右边停靠区域合并
        SplitWindow main_top_SplitWindow = new SplitWindow(true, top_leftAndCenter_dividerLocation,
                top_left_SplitWindow, top_right_DockingWindow);
        if (!top_left_SplitWindow.isVisible()) {
            main_top_SplitWindow.getLeftWindow().setVisible(false);
        }
        if (!top_right_DockingWindow.isVisible()) {
            main_top_SplitWindow.getRightWindow().setVisible(false);
        }
        if (!top_left_SplitWindow.isVisible() && !top_right_DockingWindow.isVisible()) {
            main_top_SplitWindow.setVisible(false);
        }

        //底边停靠区域加入
        SplitWindow mainSplitWindow = new SplitWindow(false, main_top_dividerLocation,
                main_top_SplitWindow, bottom_DockingWindow);
        if (!main_top_SplitWindow.isVisible()) {
            mainSplitWindow.getLeftWindow().setVisible(false);
        }
        if (!bottom_DockingWindow.isVisible()) {
            mainSplitWindow.getRightWindow().setVisible(false);
        }
        if (!main_top_SplitWindow.isVisible() && !bottom_DockingWindow.isVisible()) {
            mainSplitWindow.setVisible(false);
        }

        //将最后合并的各种窗体组件放入窗口类对象中，在显示JPanel中调用
        main_SplitWindow = mainSplitWindow;

        // Runs after the whole tree is built, so minimized views move from their place in the tree
        // onto the bar recorded in their ViewData.
        for (Object v : viewsList) {
            ViewData nowViewData = (ViewData) v;
            if (nowViewData.getMinimized()) {
                nowViewData.getWindowBar().addTab(nowViewData.getView());
            }
            // The tab buttons are hidden for every registered view, not only the left region's.
            hiddenButtonOnLeftSide(nowViewData.getView());
        }


        return true;
    }

    /**
     * 
     * @param dockingUnit
     * @param windowBar
     * @param isHorizontal 水平为TRUE,垂直为FALSE
     * @return
     */
    private DockingWindow getDockingWindowLayout(BcaDockingUnit[] dockingUnit, WindowBar windowBar, boolean isHorizontal) {
        // Returns null for an empty array; loadDockingForms avoids that by substituting a hidden
        // placeholder view first.
        DockingWindow dockingWindowLayout = null;
        View dWindow;
        View[] viewForLayout = new View[dockingUnit.length];
        //生成只有一个Docking窗体
        if (dockingUnit.length == 1) {
            // Three cases: a TabWindow is used as is, along with all its child views; a View is
            // used directly; and any other component is wrapped in a new View using the unit's
            // title and icon. getSubDockingWindow applies the same rule to a single unit.
            if (dockingUnit[0].getComp() instanceof TabWindow) {
                TabWindow nowTabWindow = (TabWindow) dockingUnit[0].getComp();
                dockingUnit[0].setDockingWindow(nowTabWindow);
                // Every child of a supplied TabWindow must be a View, otherwise the cast fails
                // with ClassCastException.
                for (int i = 0; i < nowTabWindow.getChildWindowCount(); i++) {
                    dWindow = (View) nowTabWindow.getChildWindow(i);
                    viewsList.add(new ViewData(dWindow, dockingUnit[0].getMinimizedState(), windowBar));
                    windowBar.addTab(dWindow);
                    // addTab took the view out of the tab window: back into its place, so the tab window
                    // keeps every view and the count stays (minimized views go to the bar at the end)
                    nowTabWindow.addTab(dWindow, i);
                }
                dockingWindowLayout = nowTabWindow;
            } else if (dockingUnit[0].getComp() instanceof View) {
                viewForLayout[0] = (View) dockingUnit[0].getComp();
                dockingUnit[0].setDockingWindow(viewForLayout[0]);
                viewsList.add(new ViewData(viewForLayout[0], dockingUnit[0].getMinimizedState(), windowBar));
                // The bar passed in depends on the region. Center units get the bottom bar, the
                // same one bottom units get.
                windowBar.addTab(viewForLayout[0]);
                dockingWindowLayout = viewForLayout[0];

            } else {
                viewForLayout[0] = new View(dockingUnit[0].getTitle(), dockingUnit[0].getIcon(), dockingUnit[0].getComp());
                dockingUnit[0].setDockingWindow(viewForLayout[0]);
                viewsList.add(new ViewData(viewForLayout[0], dockingUnit[0].getMinimizedState(), windowBar));
                windowBar.addTab(viewForLayout[0]);
                dockingWindowLayout = viewForLayout[0];
            }
            //多个Docking窗体
        } else if (dockingUnit.length > 1) {
            // n units need n-1 splits. Each split takes the previous one as its first child and
            // the next unit as its second, so the result is a left-leaning chain.
            SplitWindow[] nowSplitWindow = new SplitWindow[dockingUnit.length - 1];
            // The first split divides units 0 and 1 by their weights. With weights 1, 1, 2 this
            // gives 0.5, and split 1 then gives (1+1)/(1+1+2) = 0.5, so unit 2 takes half the
            // region.
            nowSplitWindow[0] = new SplitWindow(isHorizontal, dockingUnit[0].getSizeWeight() / (dockingUnit[0].getSizeWeight() + dockingUnit[1].getSizeWeight()),
                    getSubDockingWindow(dockingUnit[0], windowBar),
                    getSubDockingWindow(dockingUnit[1], windowBar));
            for (int j = 1; j < nowSplitWindow.length; j++) {
                // split j holds units 0..j+1, so the share is taken over those units only
                nowSplitWindow[j] = new SplitWindow(isHorizontal, getViewProportion(j + 1, j + 2, dockingUnit), nowSplitWindow[j - 1],
                        getSubDockingWindow(dockingUnit[j + 1], windowBar));

            }
            // The last split contains all the others and is the region's root.
            dockingWindowLayout = nowSplitWindow[nowSplitWindow.length - 1];
        }
        return dockingWindowLayout;
    }

    /**
     * 生成子对象的Docking窗体对应类
     * @param dockingUnit
     * @param windowBar
     * @return
     */
    private DockingWindow getSubDockingWindow(BcaDockingUnit dockingUnit, WindowBar windowBar) {
        View dWindow, nowViewValue;
        //第一个Docking窗体为tabWindow
        if (dockingUnit.getComp() instanceof TabWindow) {
            TabWindow nowTabWindow = (TabWindow) dockingUnit.getComp();
            dockingUnit.setDockingWindow(nowTabWindow);
            for (int j = 0; j < nowTabWindow.getChildWindowCount(); j++) {
                dWindow = (View) nowTabWindow.getChildWindow(j);
                viewsList.add(new ViewData(dWindow, dockingUnit.getMinimizedState(), windowBar));
                windowBar.addTab(dWindow);
                // addTab took the view out of the tab window: back into its place, so the tab window
                // keeps every view and the count stays (minimized views go to the bar at the end)
                nowTabWindow.addTab(dWindow, j);
            }
            return nowTabWindow;

        } else if (dockingUnit.getComp() instanceof View) {         //第一个Docking窗体为View
            nowViewValue = (View) dockingUnit.getComp();
            dockingUnit.setDockingWindow(nowViewValue);
            viewsList.add(new ViewData(nowViewValue, dockingUnit.getMinimizedState(), windowBar));
            windowBar.addTab(nowViewValue);
            return nowViewValue;

        }                                                             //第一个Docking窗体为其它控件
        else {
            // A plain component has no docking frame of its own, so it is wrapped in a View. The
            // unit remembers that View through setDockingWindow.
            nowViewValue = new View(dockingUnit.getTitle(), dockingUnit.getIcon(), dockingUnit.getComp());
            dockingUnit.setDockingWindow(nowViewValue);
            viewsList.add(new ViewData(nowViewValue, dockingUnit.getMinimizedState(), windowBar));
            windowBar.addTab(nowViewValue);
            return nowViewValue;
        }

    }

    /**
     * 左侧停靠隐藏一些按钮
     * @param nowViewValue
     */
    private void hiddenButtonOnLeftSide(View nowViewValue) {
        // All five settings are on the highlighted-tab button properties of each view's own window
        // properties. Settings elsewhere, such as the shared properties object, are not changed
        // here.
        nowViewValue.getWindowProperties().getTabProperties().getHighlightedButtonProperties().getCloseButtonProperties().setVisible(false);
        nowViewValue.getWindowProperties().getTabProperties().getHighlightedButtonProperties().getDockButtonProperties().setVisible(false);
        nowViewValue.getWindowProperties().getTabProperties().getHighlightedButtonProperties().getMinimizeButtonProperties().setVisible(false);
        nowViewValue.getWindowProperties().getTabProperties().getHighlightedButtonProperties().getRestoreButtonProperties().setVisible(false);
        nowViewValue.getWindowProperties().getTabProperties().getHighlightedButtonProperties().getUndockButtonProperties().setVisible(false);
    }

    /**
     * 计算每个Docking窗体所占的比例
     * @param nowIndex
     * @param indexCount
     * @param dockingUnit
     * @return
     */
    private float getViewProportion(int nowIndex, int indexCount, BcaDockingUnit[] dockingUnit) {
        // Returns sum(weights[0..nowIndex-1]) / sum(weights[0..indexCount-1]). That is the first
        // child's share of a split holding the first indexCount units. Zero total weight gives NaN
        // or infinity.
        float topNumber = 0f, bottomNumber = 0f;
        float returnValue;
        for (int i = 0; i < nowIndex; i++) {
            topNumber += dockingUnit[i].getSizeWeight();
        }
        for (int i = 0; i < indexCount; i++) {
            bottomNumber += dockingUnit[i].getSizeWeight();
        }
        returnValue = topNumber / bottomNumber;
        return returnValue;

    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: empty gaps that give the panel a preferred size of 400 by 300 and let
        // it grow without limit.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Creates the dockable windows and their content.
     */
    private void createDockWindows() {
        // The serializer stores a DynamicView as its int id and reads it back through
        // getDynamicView. Writing any other View through it fails the cast.
        MixedViewHandler handler = new MixedViewHandler(viewMap, new ViewSerializer() {
            @Override
            public View readView(ObjectInputStream in) throws IOException {
                return getDynamicView(in.readInt());
            }

            @Override
            public void writeView(View view, ObjectOutputStream out) throws IOException {
                out.writeInt(((DynamicView) view).getId());
            }
        });

        // Built on the viewMap in place at this moment. initRootWindows later replaces the field
        // only, not the root window's map.
        rootWindow = DockingUtil.createRootWindow(viewMap, handler, true);

        // Theme values are added first, as a fallback beneath properties, so values set on
        // properties, for example by freezeLayout, take precedence over the theme.
        properties.addSuperObject(currentTheme.getRootWindowProperties());
        // Our properties object is the super object of the root window properties object, so all property values of the
        // properties object will be used by the root window
        rootWindow.getRootWindowProperties().addSuperObject(properties);
        // Enable the left, right and bottom window bars
        rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
        rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
        rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);


        // The bars are kept in fields because loadDockingForms needs them when it places views.
        // The center and bottom regions share windowBar_down.
        windowBar_left = rootWindow.getWindowBar(Direction.LEFT);
        windowBar_right = rootWindow.getWindowBar(Direction.RIGHT);
        windowBar_down = rootWindow.getWindowBar(Direction.DOWN);

        rootWindow.addListener(new DockingWindowAdapter() {
            @Override
            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                // Any answer other than Yes, including No, Cancel or closing the dialog, throws
                // OperationAbortedException and stops the close. Docking and undocking use the
                // same check.
                if (JOptionPane.showConfirmDialog(null, "Really close window '" + window + "'?") != JOptionPane.YES_OPTION) {
                    throw new OperationAbortedException("Window close was aborted!");
                }
            }

            // An added window may be a container. updateViews walks its children, so every
            // DynamicView inside is recorded.
            @Override
            public void windowAdded(DockingWindow addedToWindow, DockingWindow addedWindow) {
                // Update the internal map of open views
                updateViews(addedWindow, true);

                // Floating windows get extra handling
                if (addedWindow instanceof FloatingWindow) {
                    updateFloatingWindow((FloatingWindow) addedWindow);
                }
            }

            @Override
            public void windowDocking(DockingWindow window) throws OperationAbortedException {
                if (JOptionPane.showConfirmDialog(null, "Really dock window '" + window + "'?") != JOptionPane.YES_OPTION) {
                    throw new OperationAbortedException("Window dock was aborted!");
                }
            }

            // Removal walks the removed subtree the same way and drops each DynamicView id from
            // dynamicViews.
            @Override
            public void windowRemoved(DockingWindow removedFromWindow, DockingWindow removedWindow) {
                // Update the internal map of open views
                updateViews(removedWindow, false);
            }

            @Override
            public void windowUndocking(DockingWindow window) throws OperationAbortedException {
                if (JOptionPane.showConfirmDialog(null, "Really undock window '" + window + "'?") != JOptionPane.YES_OPTION) {
                    throw new OperationAbortedException("Window undock was aborted!");
                }
            }
        });

        // Lets a middle-click on a tab close that window. The windowClosing confirmation above
        // still applies.
        rootWindow.addTabMouseButtonListener(DockingWindowActionMouseButtonListener.MIDDLE_BUTTON_CLOSE_LISTENER);
    }

    private View getDynamicView(int id) {
        // Lookups use new Integer(id) while updateViews stores autoboxed ids. Integer.equals
        // compares values, so both forms find the same entry.
        View view = (View) dynamicViews.get(new Integer(id));

        // An unknown id gets a new view, but it is not stored here. It enters dynamicViews only
        // when windowAdded reports it in the root window.
        if (view == null) {
            JPanel contentJPanel = new JPanel();
            contentJPanel.setLayout(new BorderLayout());
            contentJPanel.add(new JLabel("这里是新面板的内容"), BorderLayout.CENTER);

            view = new DynamicView("Dynamic View " + id, VIEW_ICON, contentJPanel, id);
        }

        return view;
    }

    public RootWindow getRootWindow() {
        return rootWindow;
    }

    public Icon getVIEW_ICON() {
        return VIEW_ICON;
    }

    public ViewMap getViewMap() {
        return viewMap;
    }

    private void updateFloatingWindow(FloatingWindow fw) {
    }

    /**
     * Recursion: a View is a leaf, where only DynamicViews are recorded or removed, and any other
     * window is searched child by child.
     */
    private void updateViews(DockingWindow window, boolean added) {
        if (window instanceof View) {
            if (window instanceof DynamicView) {
                if (added) {
                    dynamicViews.put(((DynamicView) window).getId(), window);
                } else {
                    dynamicViews.remove(new Integer(((DynamicView) window).getId()));
                }
            }
        } else {
            for (int i = 0; i < window.getChildWindowCount(); i++) {
                updateViews(window.getChildWindow(i), added);
            }
        }
    }

    private void wfinit() {
    }

    @SuppressWarnings("deprecation")
    private void freezeLayout(boolean freeze) {
        // One flag drives all settings: freeze=true turns off close, minimize, restore, maximize,
        // undock, dock and tab reordering, and false turns them back on. The root window uses
        // properties as its super object, so these changes reach it.
        properties.getDockingWindowProperties().setCloseEnabled(!freeze);
        properties.getDockingWindowProperties().setMinimizeEnabled(!freeze);
        properties.getDockingWindowProperties().setRestoreEnabled(!freeze);
        properties.getDockingWindowProperties().setMaximizeEnabled(!freeze);
        properties.getDockingWindowProperties().setUndockEnabled(!freeze);
        properties.getDockingWindowProperties().setDockEnabled(!freeze);
        properties.getTabWindowProperties().getTabbedPanelProperties().setTabReorderEnabled(!freeze);
    }

    private void addButtonForView() {

        MinimizeIcon minimizeIcon = new MinimizeIcon();
        new MaximizeIcon();
        RestoreIcon restoreIcon = new RestoreIcon();
        CloseIcon closeIcon = new CloseIcon();
        new DockIcon();

        // Walks viewMap by index from 0 to getViewCount()-1, so the map needs contiguous indices
        // like those loadDockingForms assigns. Each view gets its own button instances that share
        // one icon of each kind.
        for (int i = 0; i < viewMap.getViewCount(); i++) {
            viewMap.getView(i).getCustomTabComponents().add(new MinimizeButton(minimizeIcon, "最小化", viewMap.getView(i)));
            viewMap.getView(i).getCustomTabComponents().add(new RestoreButton(restoreIcon, "恢复常态", viewMap.getView(i)));
            viewMap.getView(i).getCustomTabComponents().add(new CloseButton(closeIcon, "关闭", viewMap.getView(i)));
        }




    }

    private class MinimizeButton extends JButton {

        public MinimizeButton(Icon icon, String buttonText, final View parentView) {
            super(icon);
            // Shared by all the button classes: no background, no border and no focus, so the icon
            // sits flat in the tab and a click leaves keyboard focus where it was. The tooltip
            // shows the given text.
            this.setOpaque(false);
            this.setBorder(null);
            this.setFocusable(false);

            this.setToolTipText(buttonText);
            this.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    parentView.minimize();

                }
            });
        }
    }

    private class MaximizeButton extends JButton {

        public MaximizeButton(Icon icon, String buttonText, final View parentView) {
            super(icon);
            this.setOpaque(false);
            this.setBorder(null);
            this.setFocusable(false);

            this.setToolTipText(buttonText);
            this.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {


                    parentView.maximize();

                }
            });
        }
    }

    private class RestoreButton extends JButton {

        public RestoreButton(Icon icon, String buttonText, final View parentView) {
            super(icon);
            this.setOpaque(false);
            this.setBorder(null);
            this.setFocusable(false);

            this.setToolTipText(buttonText);
            this.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {


                    parentView.restore();


                }
            });
        }
    }

    private class DockButton extends JButton {

        public DockButton(Icon icon, String buttonText, final View parentView) {
            super(icon);
            this.setOpaque(false);
            this.setBorder(null);
            this.setFocusable(false);

            this.setToolTipText(buttonText);
            this.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    Point p = new Point();
                    parentView.dock();


                }
            });
        }
    }

    private class UnDockButton extends JButton {

        public UnDockButton(Icon icon, String buttonText, final View parentView) {
            super(icon);
            this.setOpaque(false);
            this.setBorder(null);
            this.setFocusable(false);

            this.setToolTipText(buttonText);
            this.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // new Point() is the origin (0,0), so the view is undocked with that point as
                    // its position.
                    Point p = new Point();
                    parentView.undock(p);


                }
            });
        }
    }

    private class CloseButton extends JButton {

        public CloseButton(Icon icon, String buttonText, final View parentView) {
            super(icon);
            this.setOpaque(false);
            this.setBorder(null);
            this.setFocusable(false);
            this.setToolTipText(buttonText);
            this.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    parentView.close();
                }
            });
        }
    }

    public WindowBar getWindowBar_left() {
        return windowBar_left;
    }

    public WindowBar getWindowBar_right() {
        return windowBar_right;
    }

    public WindowBar getWindowBar_down() {
        return windowBar_down;
    }

    /**
     * Swaps in the caller's map and then adds the custom tab buttons to every view in it. The
     * views must already be in that map, since addButtonForView only walks it once.
     */
    public void initRootWindows(ViewMap map) {
        this.viewMap = map;
        addButtonForView();
    }

    /**
     * Must run before loadDockingForms, which needs the window bars this creates, and before
     * getRootWindow or showViews return anything useful.
     */
    public void doCreateDockWindows() {
        createDockWindows();
    }

    /**
     * Requires loadDockingForms to have built main_SplitWindow, otherwise the root window is given
     * null.
     */
    public void showViews() {
        rootWindow.setWindow(main_SplitWindow);
    }

    /**
     * Only stores the object; nothing else in this class reads nowView.
     */
    public void setView(Object nowView) {
        this.nowView = nowView;

    }

    /**
     * Three slots for serialized root-window layouts, all null until saveLayOut runs.
     */
    private byte[][] layouts = new byte[3][];

    private void saveLayOut() {

        // Every pass writes the current state of the same root window, so all three slots end up
        // with the same snapshot.
        for (int i = 0; i < layouts.length; i++) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bos);
                // The false argument passes false as the second parameter of the write;
                // restorationLayout reads back with true.
                rootWindow.write(out, false);
                out.close();
                layouts[i] = bos.toByteArray();

            } catch (IOException e1) {
                // Wrapping the IOException in RuntimeException lets this private method throw
                // without declaring it; any failure stops the loop and leaves the later slots
                // unchanged.
                throw new RuntimeException(e1);
            }

        }
    }

    /**
     * 布局
     */
    private void restorationLayout() {

        // Slots are read in order and each one replaces the layout, so the last one read decides
        // the result. A slot still null from before saveLayOut makes ByteArrayInputStream throw
        // NullPointerException.
        for (int i = 0; i < layouts.length; i++) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(layouts[i]));
                rootWindow.read(in, true);
                in.close();
            } catch (IOException e1) {
                throw new RuntimeException(e1);
            }

        }
    }
}
