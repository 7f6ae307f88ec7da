/*
 * Shows a filterable Swing tree of workflow property variables, grouped under fixed branches:
 * current node, the source and destination node of a connection, flow, input variables, output
 * variables, every non-virtual node and every subject. It also turns the selected leaves into
 * script text. The node and connection overloads of wfinit record an optional context and then
 * delegate to the shared wfinit, which attaches branches and calls rebuildVarsTree to refill them
 * from the WfFlowBuildRt under the current filterString. Filter edits arrive through
 * onDockCompAction, which stores the text and rebuilds. Selections are read back by path position,
 * and the resulting names feed drag text, tooltips, and the log and snapshot scripts copied to the
 * system clipboard.
 */
package com.dormelio.pub.gui;

import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.gui.util.DK_FilterPane_NT;
import com.dormelio.pub.gui.util.I_DockCompActionListener;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

/**
 * 提供流程属性字段列表的TreePanel.
 */
public class FlowVarsTreePane extends JPanel implements DragSourceListener, DragGestureListener, I_DockCompActionListener {

    final Log log = LogFactory.getLog();
    /**
     * Root of the tree. Its label becomes the flow name in wfinit, and the fixed branch nodes
     * below are attached to it there. They live as long as the pane; rebuildVarsTree only empties
     * and refills their children.
     */
    WfTreeNode root = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "");
    /**
     * Branch objects are compared by identity in getPropStringEntry and the drag helpers to pick
     * the script prefix (me, sn, dn, flow, inArgs, outArgs), so these fields must keep the same
     * instances.
     */
    WfTreeNode currentNodeVars = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "当前节点");
    WfTreeNode sourceNodeVars = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "源节点");
    WfTreeNode destNodeVars = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "目标节点");
    WfTreeNode flowVars = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "流程");
    WfTreeNode flowInArgs = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "输入变量");
    WfTreeNode flowOutArgs = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "输出变量");
    WfTreeNode allNodeVars = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "所有节点");
    WfTreeNode allSubjectVars = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "所有主体");
    /**
     * Flow model supplying every variable; while it is null the tree shows only empty branches.
     */
    WfFlowBuildRt fvb;
    /**
     * Set only by the node overload of wfinit. When non-null, the current-node branch is attached
     * and its properties are listed under the 'me.' prefix.
     */
    WfNodeRt wfNode;
    DragSource dragSource = new DragSource();
    /**
     * Created lazily on the first mouse click on the tree, so a drag can start only after the tree
     * has been clicked once.
     */
    DragGestureRecognizer dragGestureRecognizer = null;
    /**
     * Joins variable names in drag text and log text. The trailing copy is removed by shortening
     * the buffer by this length (2).
     */
    public static final String FLOW_VARS_SEPA_SYMBOL = ", ";
    I_WfObjInfo workFormBean;
    /**
     * Embedded in log and snapshot script text; a null value is replaced by an empty string when
     * copying.
     */
    String objLabel;

    /**
     * Builds the widgets only; the tree stays empty until a wfinit overload supplies a flow.
     */
    public FlowVarsTreePane() {

        initComponents();
    }

    /**
     * 设置当前正在处理的窗口对应对象.
     */
    public void setWorkingObject(I_WfObjInfo wfobj, String objLabel) {
        workFormBean = wfobj;
        this.objLabel = objLabel;
    }

    /**
     * 初始化树结构.
     */
    public void wfinit(WfFlowBuildRt fvb) {

        // Shared initializer. The node and connection overloads assign wfNode or wfConnection
        // before delegating here, because the branch visibility below is decided from those fields
        // at this moment.
        this.fvb = fvb;

        DefaultTreeModel treeModel = (DefaultTreeModel) jxtree.getModel();
        jxtree.setCellRenderer(new WfTreeCellRender());
        root.setUserObject(fvb == null ? "" : fvb.getFlowName());

        // Registers this pane as the filter listener and names the filter 'FlowVarsFilter', the
        // originator string that onDockCompAction checks.
        filterPane.setCompClickListener(this);
        filterPane.wfinit("FlowVarsFilter", true);

        // The current-node branch appears only with a node, and the source and destination
        // branches only with a connection; the other five are always attached.
        if (wfNode != null) {
            root.add(currentNodeVars);
        }

        if (wfConnection != null) {

            root.add(sourceNodeVars);
            root.add(destNodeVars);
        }
        root.add(flowVars);
        root.add(flowInArgs);
        root.add(flowOutArgs);

        root.add(allNodeVars);
        root.add(allSubjectVars);

        // rebuildVarsTree fills the children, and the structure change on root then refreshes the
        // newly attached branches themselves.
        rebuildVarsTree();
        treeModel.nodeStructureChanged(root);

        // 展开
        Uitool.expandAllJTreeNode(jxtree);
    }

    /**
     * 以当前节点初始化.
     */
    public void wfinit(WfFlowBuildRt fvb, WfNodeRt currentNode) {

        wfNode = currentNode;

        wfinit(fvb);
    }
    /**
     * Set by the connection overload. It must be assigned before wfinit(fvb) runs, since that
     * method reads it to decide which branches to attach.
     */
    WfConnectionRt wfConnection = null;

    /**
     * 以当前连接线初始化.
     */
    public void wfinit(WfFlowBuildRt fvb, WfConnectionRt currentConnection) {

        wfConnection = currentConnection;

        wfinit(fvb);
    }

    /**
     * Empties every fixed branch so that a rebuild starts from nothing; the branches stay attached
     * to root.
     */
    void clear() {
        currentNodeVars.removeAllChildren();
        sourceNodeVars.removeAllChildren();
        destNodeVars.removeAllChildren();
        flowVars.removeAllChildren();
        flowInArgs.removeAllChildren();
        flowOutArgs.removeAllChildren();

        allNodeVars.removeAllChildren();
        allSubjectVars.removeAllChildren();
    }
    /**
     * Last filter text from the filter pane. An empty value or '*' shows everything; any other
     * value is a list of keywords separated by semicolons.
     */
    String filterString = "";

    /**
     * Refills every branch from fvb. A property is kept only when its qualified name contains one
     * of the filter keywords, and the model is notified branch by branch so the view follows.
     */
    void rebuildVarsTree() {
        
        // Example: the filter ' Amount ;;dn.' yields the patterns ['amount', 'dn.']. A filter of
        // only ';' yields none, so alwaysMatches is forced true below and everything is shown.
        boolean alwaysMatches = (filterString == null || filterString.length() == 0 || "*".equals(filterString));
        List<String> patterns = new ArrayList<String>();
        
        if (!alwaysMatches) {
            String[] ss = filterString.split(";");
            for (String s : ss) {
                s = s.trim();
                if (!s.isEmpty()) {
                    patterns.add(s.toLowerCase());
                }
            }
        }
        
        if (patterns.isEmpty()) {
            alwaysMatches = true;
        }
        
        clear();

        DefaultTreeModel treeModel = (DefaultTreeModel) jxtree.getModel();

        // Without a flow model the branches stay empty after clear(); the model is still refreshed
        // so that stale children disappear from the view.
        if (fvb == null) {
            treeModel.nodeStructureChanged(root);
            jxtree.expandAll();
            return;
        }

        // 填充自己的属性
        String currentNodeName = "";
        if (wfNode != null) {
            currentNodeName = wfNode.getName();
            for (WfPropUnit pu : wfNode.properties.values()) {
                
                // Current-node properties are matched as 'me.' plus the key, which is the same
                // text that drag and copy produce for them.
                final String varname = "me." + pu.getKey();
                if (alwaysMatches || Stringtool.isTextContainsAnyKeyword(varname.toLowerCase(), patterns)) {
                    addPropNodeToParent(currentNodeVars, pu);
                }               
            }
        }

        // Label shows the node name, or empty parentheses when there is no current node.
        currentNodeVars.setUserObject(String.format("当前节点(%s)", currentNodeName));
        treeModel.nodeStructureChanged(currentNodeVars);

        // 填充连接线的节点属性
        if (wfConnection != null) {

            for (WfPropUnit pu : wfConnection.getSourceNode().properties.values()) {
                
                // Source and destination properties are matched under the 'sn.' and 'dn.'
                // prefixes, which mirror the names produced on drag.
                if (alwaysMatches || Stringtool.isTextContainsAnyKeyword("sn." + pu.getKey().toLowerCase(), patterns)) {
                    addPropNodeToParent(sourceNodeVars, pu);
                }
            }
            sourceNodeVars.setUserObject(String.format("源节点(%s)", wfConnection.getSourceNode().getName()));
            treeModel.nodeStructureChanged(sourceNodeVars);

            for (WfPropUnit pu : wfConnection.getDestNode().properties.values()) {
                
                if (alwaysMatches || Stringtool.isTextContainsAnyKeyword("dn." + pu.getKey().toLowerCase(), patterns)) {
                    addPropNodeToParent(destNodeVars, pu);
                }                
            }
            destNodeVars.setUserObject(String.format("目标节点(%s)", wfConnection.getDestNode().getName()));
        }

        treeModel.nodeStructureChanged(destNodeVars);

        // 填充流程的节点属性
        for (WfPropUnit pu : fvb.getFlowNode().properties.values()) {
            // Flow, input and output properties are matched as the holder node's getNodeName()
            // plus '.' plus the key.
            if (alwaysMatches || Stringtool.isTextContainsAnyKeyword(fvb.getFlowNode().getNodeName() + "." + pu.getKey().toLowerCase(), patterns)) {
                
                addPropNodeToParent(flowVars, pu);
            }
        }
        treeModel.nodeStructureChanged(flowVars);

        // 填充流程输入变量
        for (WfPropUnit pu : fvb.getInArgsNode().properties.values()) {
            if (alwaysMatches || Stringtool.isTextContainsAnyKeyword(fvb.getInArgsNode().getNodeName() + "." + pu.getKey().toLowerCase(), patterns)) {
            
                addPropNodeToParent(flowInArgs, pu);
            }
        }
        treeModel.nodeStructureChanged(flowInArgs);

        // 填充流程输出变量
        for (WfPropUnit pu : fvb.getOutArgsNode().properties.values()) {
            if (alwaysMatches || Stringtool.isTextContainsAnyKeyword(fvb.getOutArgsNode().getNodeName() + "." + pu.getKey().toLowerCase(), patterns)) {
            
                addPropNodeToParent(flowOutArgs, pu);
            }
        }

        treeModel.nodeStructureChanged(flowOutArgs);

        // 填充流程所有节点变量
        for (WfNodeRt wfn : fvb.nodes.values()) {

            // Virtual nodes are never listed under all nodes.
            if (wfn.isVirtualNode()) {
                continue;
            }

            // A per-node branch whose String label later serves as the variable prefix. It is
            // attached only when at least one property passed the filter, so nodes with no match
            // disappear instead of showing empty.
            WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, wfn.getNodeName());
            int openedVars = 0;
            for (WfPropUnit pu : wfn.properties.values()) {
                if (alwaysMatches || Stringtool.isTextContainsAnyKeyword(wfn.getNodeName() + "." + pu.getKey().toLowerCase(), patterns)) {
                
                    addPropNodeToParent(tn, pu);
                    openedVars++;
                }                
            }
            if (openedVars != 0) {
                allNodeVars.add(tn);
            }

        }

        treeModel.nodeStructureChanged(allNodeVars);

        // 填充所有主体变量
        for (WfSubjectRt subj : fvb.subjects.values()) {

            // Same scheme for subjects: the subject name is both the label and the prefix, and a
            // subject with no matching property is left out.
            WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, subj.getSubjectName());
            int openedVars = 0;
            for (WfPropUnit pu : subj.properties.values()) {               
                
                if (alwaysMatches || Stringtool.isTextContainsAnyKeyword(subj.getSubjectName() + "." + pu.getKey().toLowerCase(), patterns)) {
                    addPropNodeToParent(tn, pu);
                    openedVars++;
                }                              
            }

            if (openedVars != 0) {
                allSubjectVars.add(tn);
            }

        }

        treeModel.nodeStructureChanged(allSubjectVars);

        // 展开
        Uitool.expandAllJTreeNode(jxtree);
    }

    /**
     * Leaves keep the WfPropUnit itself as the user object, which getVarName, the tooltip and
     * getPropStringEntry cast back. The visible text adds the type; for example, key 'amount' with
     * type string 'int' shows 'amount (int)'.
     */
    private void addPropNodeToParent(WfTreeNode parent, WfPropUnit pu) {
        WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, pu, "var.gif");
        tn.setDisplayText(String.format("%s (%s)", pu.getKey(), pu.getWholeVarTypeString()));
        parent.add(tn);
    }
    /**
     * Counts filter events for the debug log only. It is static, so all instances share it.
     */
    static int serial = 0;

    @Override
    public void onDockCompAction(String originater, String comp) {
        // Only events from the filter pane registered in wfinit are handled. When
        // Toolfunc.isObjectEquals reports the new text equal to the current filter, no rebuild
        // happens.
        if ("FlowVarsFilter".equals(originater)) {
            log.debug("FlowVarsFilter:%d", ++serial);

            assert comp instanceof String;

            if (Toolfunc.isObjectEquals(filterString, comp, true)) {
                return;
            }

            filterString = comp;
            rebuildVarsTree();

        }
    }
    /**
     * jxtree的拖动源对象.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {

        // Builds the drag text from the selected paths. Without a drag template the qualified
        // names are joined with ', '; otherwise each name is rendered through the template. The
        // text is offered as a copy drag.
        String dndText;

        TreePath[] paths = jxtree.getSelectionPaths();

        // No selection means no drag.
        if (paths == null) {
            return;
        }

        if (dragModel == null || dragModel.isEmpty()) {
            dndText = dragGestureRecognized_1(paths);
        } else {
            dndText = dragGestureRecognized_byModel(paths);
        }

        StringSelection stringSelection = new StringSelection(dndText);
        try {
            // An InvalidDnDOperationException from startDrag is swallowed, so the gesture then
            // simply has no effect.
            dragSource.startDrag(dragGestureEvent, DragSource.DefaultCopyDrop, stringSelection, this);
        } catch (InvalidDnDOperationException ex) {
        }
    }

    /**
     * The remaining DragSourceListener callbacks are required by the interface; no feedback is
     * given during the drag.
     */
    @Override
    public void dragExit(DragSourceEvent dse) {
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    /**
     * Builds a log.debug call. sb collects the format string with one 'name=format' entry per
     * selected variable, and sb2 collects the matching argument list, which starts with
     * flow.bserial and getInstanceID() for the leading (%s)(%d). With one variable me.amount whose
     * format symbol is %s, in flow F with label L, and after the trailing ', ' is dropped, the
     * result is: log.debug("----(F)(%s)(%d).L:me.amount=%s", flow.bserial, getInstanceID(),
     * me.amount);
     */
    private void copyLogTextToClipboard(boolean withSysTime) {
        // 复制日志脚本到剪贴板上
        List<StringEntry> ses = getSelectVarsEntry();
        if (objLabel == null) {
            objLabel = "";
        }
        // fvb must already be set by wfinit, because the flow name is part of the message prefix.
        StringBuffer sb = new StringBuffer("log.debug(\"----(" + fvb.getFlowName() + ")(%s)(%d)." + objLabel + ":");
        StringBuffer sb2 = new StringBuffer("flow.bserial, getInstanceID(), ");

        for (StringEntry se : ses) {
            sb.append(se.getVal()).append(FLOW_VARS_SEPA_SYMBOL);
            sb2.append(se.getKey()).append(FLOW_VARS_SEPA_SYMBOL);
        }

        Stringtool.reduceLength(sb, 2);
        Stringtool.reduceLength(sb2, 2);

        // Adds one more %s placeholder to the format and its Timetool.getSysTimestamp() argument
        // to the argument list, keeping the two in step.
        if (withSysTime) {
            sb.append(" : %s");
            sb2.append(", Timetool.getSysTimestamp()");
        }

        sb.append("\", ");
        sb2.append(");\n");

        Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable sel = new StringSelection(sb.toString() + sb2.toString());
        // A null owner means this pane gets no notice when another program replaces the clipboard
        // contents.
        system.setContents(sel, null);
    }

    private String getVarName(Object o) {

        assert o instanceof WfTreeNode;

        // Callers pass only path elements that are leaves by the tree's layout (element 2 under a
        // fixed branch, element 3 under all nodes or all subjects), so the user object is a
        // WfPropUnit.
        WfTreeNode tn = (WfTreeNode) (TreeNode) o;
        WfPropUnit p = (WfPropUnit) tn.getUserObject();
        return p.getKey();

    }

    /**
     * Creates the popup with three copy actions and places the tree in a scroll pane in the
     * centre, with the filter pane at the top. The tree is built on root, so later model
     * notifications refresh this same root.
     */
    private void initComponents() {

        pop = new JPopupMenu();
        miCopyLogText = new JMenuItem();
        miCopyLogTextWithSysTime = new JMenuItem();
        miCopySnapshotScript = new JMenuItem();
        jScrollPane1 = new JScrollPane();
        jxtree = new JXTree(root);
        filterPane = new DK_FilterPane_NT();

        miCopyLogText.setText("复制日志文本到剪贴板");
        miCopyLogText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                miCopyLogTextActionPerformed(evt);
            }
        });
        pop.add(miCopyLogText);

        miCopyLogTextWithSysTime.setText("复制日志文本到剪贴板(带时间)");
        miCopyLogTextWithSysTime.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                miCopyLogTextWithSysTimeActionPerformed(evt);
            }
        });
        pop.add(miCopyLogTextWithSysTime);

        miCopySnapshotScript.setText("复制属性快照脚本到剪贴板");
        miCopySnapshotScript.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                miCopySnapshotScriptActionPerformed(evt);
            }
        });
        pop.add(miCopySnapshotScript);

        setLayout(new java.awt.BorderLayout());

        jxtree.setComponentPopupMenu(pop);
        jxtree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jxtreeMouseClicked(evt);
            }
        });
        jxtree.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                jxtreeMouseMoved(evt);
            }
        });
        jScrollPane1.setViewportView(jxtree);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
        add(filterPane, java.awt.BorderLayout.NORTH);
        
    }

    /**
     * Creates the drag recognizer on the first click only; later clicks reuse it.
     */
    private void jxtreeMouseClicked(MouseEvent evt) {
        if (dragGestureRecognizer == null) {
            dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(jxtree, DnDConstants.ACTION_COPY, this);
        }
    }

    private void miCopyLogTextActionPerformed(ActionEvent evt) {
        copyLogTextToClipboard(false);
    }

    private void miCopyLogTextWithSysTimeActionPerformed(ActionEvent evt) {
        copyLogTextToClipboard(true);
    }

    /**
     * Sets the tooltip for the hovered property to its qualified name, full type and current
     * value, for example 'flow.count(int)=3'. The finally block always runs, so hovering a branch
     * or empty space clears the tip to an empty string.
     */
    private void jxtreeMouseMoved(MouseEvent evt) {

        String tip = "";
        TreePath tp = jxtree.getPathForLocation(evt.getPoint().x, evt.getPoint().y);
        try {

            if (tp == null) {
                return;
            }

            Object o = tp.getLastPathComponent();
            if (o == null || !(o instanceof WfTreeNode)) {
                return;
            }

            WfTreeNode tn = (WfTreeNode) o;
            Object uo = tn.getUserObject();

            if (!(uo instanceof WfPropUnit)) {
                return;
            }

            WfPropUnit u = ((WfPropUnit) uo);
            StringEntry se = getPropStringEntry(tp);

            if (se != null) {
                tip = String.format("%s(%s)=%s", se.getKey(), u.getWholeVarTypeString(), u.getValAsString());
            }

        } finally {
            jxtree.setToolTipText(tip);
        }

    }

    /**
     * Maps a path to a script name by position. Element 1 is the fixed branch that picks the
     * prefix, and element 2 is the property leaf. Under all nodes and all subjects, element 2 is
     * instead the object branch whose label becomes the prefix, and element 3 is the leaf.
     */
    private StringEntry getPropStringEntry(TreePath path) {
        if (path == null || path.getLastPathComponent() == null) {
            return null;
        }

        Object[] treeNodes = path.getPath();

        // Paths ending at root or at a fixed branch carry no property.
        if (treeNodes.length < 3) {
            return null;
        }

        if (currentNodeVars == treeNodes[1]) {
            return getPropStringEntry("me", (WfPropUnit) ((WfTreeNode) treeNodes[2]).getUserObject());
        } else if (flowVars == treeNodes[1]) {
            return getPropStringEntry("flow", (WfPropUnit) ((WfTreeNode) treeNodes[2]).getUserObject());
        } else if (flowInArgs == treeNodes[1]) {
            return getPropStringEntry("inArgs", (WfPropUnit) ((WfTreeNode) treeNodes[2]).getUserObject());
        } else if (flowOutArgs == treeNodes[1]) {
            return getPropStringEntry("outArgs", (WfPropUnit) ((WfTreeNode) treeNodes[2]).getUserObject());
        } else if (sourceNodeVars == treeNodes[1]) {
            return getPropStringEntry("sn", (WfPropUnit) ((WfTreeNode) treeNodes[2]).getUserObject());
        } else if (destNodeVars == treeNodes[1]) {
            return getPropStringEntry("dn", (WfPropUnit) ((WfTreeNode) treeNodes[2]).getUserObject());
        } else if (allNodeVars == treeNodes[1]) {
            // A path that stops at a per-node or per-subject branch has no leaf yet.
            if (treeNodes.length < 4) {
                return null;
            }
            // The per-object label is the String set in rebuildVarsTree, used unchanged as the
            // prefix.
            String objName = (String) ((WfTreeNode) treeNodes[2]).getUserObject();
            return getPropStringEntry(objName, (WfPropUnit) ((WfTreeNode) treeNodes[3]).getUserObject());
        } else if (allSubjectVars == treeNodes[1]) {

            if (treeNodes.length < 4) {
                return null;
            }

            String objName = (String) ((WfTreeNode) treeNodes[2]).getUserObject();
            return getPropStringEntry(objName, (WfPropUnit) ((WfTreeNode) treeNodes[3]).getUserObject());
        }

        // Returns null for any unlisted branch; callers skip null entries.
        return null;

    }

    /**
     * The key is the qualified name and the value is 'name=' plus the property's format symbol;
     * for example 'inArgs.id' with symbol %d gives 'inArgs.id=%d'. The copy actions use the key as
     * an argument and the value inside the format text.
     */
    private StringEntry getPropStringEntry(String objName, WfPropUnit p) {
        String vn = String.format("%s.%s", objName, p.getKey());
        return new StringEntry(vn, (vn + "=" + p.getFormatSymbol()));
    }

    public List<StringEntry> getSelectVarsEntry() {

        // Holds one entry per selected path that reaches a property, in the order returned by
        // getSelectionPaths; the list is empty when nothing is selected.
        List<StringEntry> selectVars = new ArrayList();

        TreePath[] paths = jxtree.getSelectionPaths();

        if (paths == null) {
            return selectVars;
        }

        for (TreePath path : paths) {

            StringEntry se = getPropStringEntry(path);
            if (se != null) {
                selectVars.add(se);
            }

        }

        return selectVars;
    }

    /**
     * 获取当前选择的需要快照的属性列表
     */
    public List<String> getSelectVars_old() {

        // Builds 'prefix.text' strings. The leaf text is formatted from the node's user object
        // rather than from the property key, and every branch outside the first six is treated as
        // an all-nodes path when it has at least four elements.
        List<String> selectVars = new ArrayList();

        TreePath[] paths = jxtree.getSelectionPaths();

        if (paths == null) {
            return selectVars;
        }

        for (TreePath path : paths) {
            if (path == null || path.getLastPathComponent() == null) {
                continue;
            }
            Object[] treeNodes = path.getPath();

            if (treeNodes.length < 3) {
                continue;
            }

            if (currentNodeVars == treeNodes[1]) {
                selectVars.add(String.format("me.%s", (((WfTreeNode) treeNodes[2]).getUserObject())));
            } else if (flowVars == treeNodes[1]) {
                selectVars.add(String.format("flow.%s", (((WfTreeNode) treeNodes[2]).getUserObject())));
            } else if (flowInArgs == treeNodes[1]) {

                selectVars.add(String.format("inArgs.%s", (((WfTreeNode) treeNodes[2]).getUserObject())));
            } else if (flowOutArgs == treeNodes[1]) {
                selectVars.add(String.format("outArgs.%s", (((WfTreeNode) treeNodes[2]).getUserObject())));

            } else if (sourceNodeVars == treeNodes[1]) {

                selectVars.add(String.format("sn.%s", (((WfTreeNode) treeNodes[2]).getUserObject())));

            } else if (destNodeVars == treeNodes[1]) {
                selectVars.add(String.format("dn.%s", (((WfTreeNode) treeNodes[2]).getUserObject())));

            } else {

                assert allNodeVars == treeNodes[1];

                if (treeNodes.length >= 4) {

                    selectVars.add(String.format("%s.%s", (((WfTreeNode) treeNodes[2]).getUserObject()), (((WfTreeNode) treeNodes[3]).getUserObject())));
                }
            }

        }

        return selectVars;
    }

    private void miCopySnapshotScriptActionPerformed(ActionEvent evt) {
        copySnapshotScriptToClipboard();
    }

    /**
     * Builds a comment line plus a Flowtools.snapshotProperties call that receives the selected
     * names joined by ';', objLabel, and a context string. Example: selecting me.a and flow.b at
     * node N gives 'me.a;flow.b' and the context 'N;;'.
     */
    private void copySnapshotScriptToClipboard() {
        // 复制属性快照脚本到剪贴板上
        List<StringEntry> ses = getSelectVarsEntry();
        if (objLabel == null) {
            objLabel = "";
        }
        StringBuffer sb = new StringBuffer();
        StringBuffer me_sn_dn = new StringBuffer();

        
        for (StringEntry se : ses) {
            sb.append(se.getKey()).append(';');
        }

        // Shortens the buffer by one to drop the trailing ';' after the last name.
        Stringtool.reduceLength(sb, 1);
        
        if (wfNode != null) {
            me_sn_dn.append(wfNode.getName()).append(";;");
        }
        
        // A connection C from S to D gives the context 'C;S;D'. A null endpoint contributes an
        // empty name, so the three fields keep their positions.
        if (wfConnection != null) {
            me_sn_dn.append(wfConnection.getConnectionName()).append(';')
                    .append(wfConnection.getSourceNode() == null ? "" : wfConnection.getSourceNode().getName()).append(';')
                    .append(wfConnection.getDestNode() == null ? "" : wfConnection.getDestNode().getName());
        }
        
        

        String s1 = String.format("// 保存属性快照: \"%s\"   (只在运行轨迹被打开时才有效)\n", sb);
        String s2 = String.format("Flowtools.snapshotProperties(getInstanceID(), \"%s\", \"%s\", \"%s\");\n", sb, objLabel, me_sn_dn);

        Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable sel = new StringSelection(s1 + s2);
        system.setContents(sel, null);
    }

    /**
     * Template text for drag output. When it is null or empty, plain joined names are dragged
     * instead.
     */
    String dragModel = "";
    /**
     * The template environment is shared by every rendering; only 'varName' is overwritten for
     * each variable, and errInfo is handed to each Templtool call.
     */
    final Map<String, Object> env = new HashMap();
    final StringBuffer errInfo = new StringBuffer();

    /**
     * 设置拖拽的模板信息
     */
    public void setDragModel(String dragModel) {
        this.dragModel = dragModel;
    }

    /**
     * Renders the current drag template with varName bound to one qualified name, such as
     * 'flow.b'.
     */
    private String getDndTextByModel(String varName) {
        env.put("varName", varName);
        return Templtool.createCodeByTemplate(dragModel, env, errInfo);
    }

    /**
     * Joins the qualified names with ', ', for example 'me.a, flow.b'. A path that stops at an
     * object branch under all nodes or all subjects is skipped, and the result is empty when no
     * path reaches a property.
     */
    private String dragGestureRecognized_1(TreePath[] paths) {
        StringBuffer dndText = new StringBuffer();

        for (TreePath path : paths) {
            if (path == null || path.getLastPathComponent() == null) {
                continue;
            }
            Object[] treeNodes = path.getPath();

            if (treeNodes.length < 3) {
                continue;
            }

            if (currentNodeVars == treeNodes[1]) {
                dndText.append("me.").append(getVarName(treeNodes[2])).append(FLOW_VARS_SEPA_SYMBOL);
            } else if (flowVars == treeNodes[1]) {
                dndText.append("flow.").append(getVarName(treeNodes[2])).append(FLOW_VARS_SEPA_SYMBOL);
            } else if (flowInArgs == treeNodes[1]) {
                dndText.append("inArgs.").append(getVarName(treeNodes[2])).append(FLOW_VARS_SEPA_SYMBOL);
            } else if (flowOutArgs == treeNodes[1]) {
                dndText.append("outArgs.").append(getVarName(treeNodes[2])).append(FLOW_VARS_SEPA_SYMBOL);
            } else if (sourceNodeVars == treeNodes[1]) {
                dndText.append("sn.").append(getVarName(treeNodes[2])).append(FLOW_VARS_SEPA_SYMBOL);
            } else if (destNodeVars == treeNodes[1]) {
                dndText.append("dn.").append(getVarName(treeNodes[2])).append(FLOW_VARS_SEPA_SYMBOL);
            } else if (allNodeVars == treeNodes[1] || allSubjectVars == treeNodes[1]) {
                if (treeNodes.length >= 4) {
                    String nodeName = ((String) ((WfTreeNode) treeNodes[2]).getUserObject()) + ".";
                    dndText.append(nodeName).append(getVarName(treeNodes[3])).append(FLOW_VARS_SEPA_SYMBOL);
                }
            }

        }

        if (dndText.length() == 0) {
            return "";
        }

        // Removes the separator that was left after the last name.
        Stringtool.reduceLength(dndText, FLOW_VARS_SEPA_SYMBOL.length());

        return dndText.toString();
    }

    /**
     * Renders each qualified name through the template and concatenates the results with no
     * separator, so the template itself must supply any spacing or line breaks between variables.
     */
    private String dragGestureRecognized_byModel(TreePath[] paths) {
        StringBuffer dndText = new StringBuffer();

        for (TreePath path : paths) {
            if (path == null || path.getLastPathComponent() == null) {
                continue;
            }
            Object[] treeNodes = path.getPath();

            if (treeNodes.length < 3) {
                continue;
            }

            StringBuilder sb = new StringBuilder();

            if (currentNodeVars == treeNodes[1]) {
                sb.append("me.").append(getVarName(treeNodes[2]));
            } else if (flowVars == treeNodes[1]) {
                sb.append("flow.").append(getVarName(treeNodes[2]));
            } else if (flowInArgs == treeNodes[1]) {
                sb.append("inArgs.").append(getVarName(treeNodes[2]));
            } else if (flowOutArgs == treeNodes[1]) {
                sb.append("outArgs.").append(getVarName(treeNodes[2]));
            } else if (sourceNodeVars == treeNodes[1]) {
                sb.append("sn.").append(getVarName(treeNodes[2]));
            } else if (destNodeVars == treeNodes[1]) {
                sb.append("dn.").append(getVarName(treeNodes[2]));
            } else if (allNodeVars == treeNodes[1] || allSubjectVars == treeNodes[1]) {
                if (treeNodes.length >= 4) {
                    String nodeName = ((String) ((WfTreeNode) treeNodes[2]).getUserObject()) + ".";
                    sb.append(nodeName).append(getVarName(treeNodes[3]));
                } else {
                    // A path that stops at an object branch produces no template output.
                    continue;
                }
            }

            dndText.append(getDndTextByModel(sb.toString()));

        }

        return dndText.toString();
    }
    
    /**
     * The Swing components below are created in initComponents, which the constructor runs before
     * any wfinit call.
     */
    private DK_FilterPane_NT filterPane;
    private JScrollPane jScrollPane1;
    private JXTree jxtree;
    private JMenuItem miCopyLogText;
    private JMenuItem miCopyLogTextWithSysTime;
    private JMenuItem miCopySnapshotScript;
    private JPopupMenu pop;
}
