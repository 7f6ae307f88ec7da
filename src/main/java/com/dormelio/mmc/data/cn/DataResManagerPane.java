/*
 * Lets a user browse, edit and delete data-connection records. wfinit loads every HibDataConnect
 * ordered by display serial and alias, fills the alias-keyed map and a one-level tree, and shows
 * the branch card. Selecting a leaf looks the record up in the map and binds its fields to the
 * property card through one reused binder. It also loads the record's parameters page. Update and
 * delete act on the selected record (hdc) within a transaction from the shared session manager,
 * and delete reloads the tree afterwards.
 */
package com.dormelio.mmc.data.cn;

import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.gui.I_WfPaneContainer;
import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 数据连接管理：左侧为数据连接树（HibDataConnect，按显示序号），选中连接后右侧显示其属性，
 * “参数”页为该连接的 DataConnectArgsPane。New, open, rename and move stay disabled as the visual
 * base leaves them.
 */
public class DataResManagerPane extends VisualDataResManagerPane_classic {
	static Log log = LogFactory.getLog();

	final StringBuffer errInfo = new StringBuffer();

	/**
	 * Static, so every instance shares one session manager; it is obtained when the class loads,
	 * and the error text of that lookup goes to a throwaway buffer.
	 */
	final static WfSessionManager wfSessionManager = Htool.getBcaSessionManager(new StringBuffer());

	final I_WfPaneContainer container;

	/** 参数页 */
	final DataConnectArgsPane argsPane;

	final WfTreeNode rootNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "数据连接");

	final DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);

	final JTree jtree = new JTree(treeModel);

	/** keyed by alias, in tree order */
	final Map<String, HibDataConnect> hdcs = new LinkedHashMap<String, HibDataConnect>();

	/** the connection shown on the leaf card */
	HibDataConnect hdc;

	CompObjBinder<HibDataConnect> binder;

	public DataResManagerPane(I_WfPaneContainer container) {
		this.container = container;
		argsPane = new DataConnectArgsPane(container);
		// argsListPane, jtreeSP, hsplit, cardLayout1 and the fields bound below come from the
		// visual base class.
		argsListPane.add(argsPane, BorderLayout.CENTER);
		jtree.setCellRenderer(new WfTreeCellRender());
		jtree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				jtree_valueChanged(e);
			}
		});
		jtreeSP.setViewportView(jtree);
		hsplit.setDividerLocation(180);
	}

	/**
	 * 载入所有数据连接
	 */
	public boolean wfinit() {
		argsPane.setScreen();
		// The map and tree are emptied before reloading so repeated calls do not duplicate
		// entries.
		hdcs.clear();
		rootNode.removeAllChildren();
		errInfo.setLength(0);

		String hql = String.format("from %s t order by t.dispSerial, t.alias", HibDataConnect.class.getName());
		List<HibDataConnect> datas = Htool.hqlQuery(wfSessionManager, hql, errInfo);
		if (datas == null) {
			statusLabel.setText("载入数据连接失败：" + errInfo);
			log.error(errInfo.toString());
			return false;
		}
		for (HibDataConnect d : datas) {
			// A repeated alias replaces the earlier map entry, while the tree still gets a node
			// for each record.
			hdcs.put(d.getAlias(), d);
			// jtree_valueChanged looks records up in hdcs by the node's user object, so that value
			// must match the alias given here.
			WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, d.getAlias(), "resourceItem.gif");
			// Example: alias "db1" with txtName "Main" is shown as "db1 (Main)"; a null or empty
			// txtName shows just "db1".
			n.setDisplayText(d.getTxtName() == null || d.getTxtName().length() == 0 ? d.getAlias()
					: String.format("%s (%s)", d.getAlias(), d.getTxtName()));
			rootNode.add(n);
		}
		// reload is needed because children were changed directly on rootNode rather than through
		// the model; expanding row 0 shows the root's children.
		treeModel.reload();
		jtree.expandRow(0);
		folderText.setText(String.format("共 %d 个数据连接", hdcs.size()));
		statusLabel.setText(String.format("%d 个数据连接", hdcs.size()));
		cardLayout1.show(cardPane, "branchPropPane");
		return true;
	}

	void jtree_valueChanged(TreeSelectionEvent e) {
		Object o = jtree.getLastSelectedPathComponent();
		// A null selection or the root branch clears hdc, so update and delete refuse until a leaf
		// is chosen again.
		if (!(o instanceof WfTreeNode) || !((WfTreeNode) o).isWfLeaf()) {
			hdc = null;
			cardLayout1.show(cardPane, "branchPropPane");
			return;
		}
		activateConnection(hdcs.get(((WfTreeNode) o).getUserObject()));
	}

	/**
	 * Binds the properties card and loads the parameters page of one connection.
	 */
	void activateConnection(HibDataConnect data) {
		hdc = data;
		// The binder is created and its bindings are set up only once, for the first selected
		// record; later selections rebind the same binder to the new record.
		if (binder == null) {
			binder = new CompObjBinder<HibDataConnect>(data);
			binder.bind("domainId", domainIdField);
			binder.bind("alias", aliasField);
			binder.bind("txtName", txtNameField);
			binder.bind("defineLoginId", defineLoginIdField);
			binder.bind("modiTime", modiTimeField);
			binder.bind("dispSerial", dispSerialField);
			binder.bind("resourceCreatorClass", resourceCreatorClassField);
			binder.bind("finalXmlText", finalXmlTextField);
			binder.bind("finalXmlModifiedFlag", finalXmlModifiedFlagCheck);
			binder.bind("helpInfo", helpInfoField);
			binder.bind("activeFlag", activeFlagCheck);
			binder.bind("readonlyFlag", readonlyCheck);
			binder.setValueAgentOnNull("");
			binder.loadAll();
		} else {
			binder.rebind(data, true);
		}
		// A failed parameter load is only reported in the status label; the property card is still
		// shown.
		if (!argsPane.wfinit(data)) {
			statusLabel.setText("载入连接参数失败：" + argsPane.errInfo);
		} else {
			statusLabel.setText(data.getAlias());
		}
		cardLayout1.show(cardPane, "leafPropTabPane");
	}

	@Override
	public void updateAttrButton_actionPerformed(ActionEvent e) {
		if (hdc == null) {
			JOptionPane.showMessageDialog(this, "未选中数据连接。", "错误信息", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// saveAll copies the field values into hdc before the modification time is stamped, so any
		// value typed into the modiTime field is overwritten.
		binder.saveAll();
		hdc.setModiTime(Timetool.getSysTimestamp());

		errInfo.setLength(0);
		Session session = wfSessionManager.getSession(errInfo);
		if (session == null) {
			JOptionPane.showMessageDialog(this, "更新失败。信息：\n" + errInfo, "信息", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.update(hdc);
			Htool.closeSessionWithCommit(tx, session, errInfo);
			// Reloading the fields shows the new modification time.
			binder.loadAll();
			JOptionPane.showMessageDialog(this, "更新完毕", "信息", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			errInfo.append(String.format("update HibDataConnect failed(%s). %s : %s.", hdc.getAlias(), ex.getClass().getName(), ex.toString()));
			// On failure the transaction is rolled back through Htool and the collected error text
			// is logged and shown.
			Htool.closeSessionWithRollback(tx, session, errInfo);
			log.error(errInfo.toString());
			JOptionPane.showMessageDialog(this, "更新失败。信息：\n" + errInfo, "信息", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Removes the selected connection together with its parameters, in one transaction.
	 */
	@Override
	public void deleteButton_actionPerformed(ActionEvent e) {
		if (hdc == null) {
			JOptionPane.showMessageDialog(this, "未选中数据连接。删除失败。", "错误信息", JOptionPane.ERROR_MESSAGE);
			return;
		}
		int i = JOptionPane.showConfirmDialog(this, String.format("数据连接 %s 及其参数将被删除。确认吗？", hdc.getAlias()), "小心",
				JOptionPane.YES_NO_OPTION);
		if (i != JOptionPane.YES_OPTION) {
			return;
		}

		errInfo.setLength(0);
		Session session = wfSessionManager.getSession(errInfo);
		if (session == null) {
			JOptionPane.showMessageDialog(this, "删除失败。信息：\n" + errInfo, "信息", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			// Parameter values are deleted before the connection itself. Both deletes match on
			// domainId and alias and run in the same transaction, so a rollback keeps both.
			for (Class c : new Class[] { DaHibDataConnectArgValue.class, HibDataConnect.class }) {
				String hql = String.format("delete from %s t where t.domainId = ? and t.alias = ?", c.getName());
				session.createQuery(hql).setInteger(0, hdc.getDomainId()).setString(1, hdc.getAlias()).executeUpdate();
			}
			Htool.closeSessionWithCommit(tx, session, errInfo);
			JOptionPane.showMessageDialog(this, "删除完毕", "信息", JOptionPane.INFORMATION_MESSAGE);
			// hdc is cleared before the reload, so no stale record stays selected after the
			// delete.
			hdc = null;
			wfinit();
		} catch (Exception ex) {
			errInfo.append(String.format("delete HibDataConnect failed(%s). %s : %s.", hdc.getAlias(), ex.getClass().getName(), ex.toString()));
			Htool.closeSessionWithRollback(tx, session, errInfo);
			log.error(errInfo.toString());
			JOptionPane.showMessageDialog(this, "删除失败。信息：\n" + errInfo, "信息", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void exitButton_actionPerformed(ActionEvent e) {
		container.close();
	}

	/** disabled in the visual base */
	@Override
	public void newButton_actionPerformed(ActionEvent e) {
	}

	/** disabled in the visual base */
	@Override
	public void openButton_actionPerformed(ActionEvent e) {
	}

	/** disabled in the visual base */
	@Override
	public void renameButton_actionPerformed(ActionEvent e) {
	}

	/** disabled in the visual base */
	@Override
	public void moveButton_actionPerformed(ActionEvent e) {
	}
}
