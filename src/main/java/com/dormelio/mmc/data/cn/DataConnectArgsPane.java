/*
 * Shows and edits the key/value connection arguments of one data connection, stored as
 * DaHibDataConnectArgValue records through Hibernate. wfinit loads the records for the
 * connection's alias into the table model and into argMaps, which is keyed by the same paraKey
 * shown in column 0. The handlers use that column to find each row's object, change the table and
 * the map, and write the change in a short session of their own. Selecting a row binds its object
 * to the edit fields, and save copies the fields back. The test button builds Properties from
 * argMaps, opens a temporary session factory and can run a test SQL statement.
 */
package com.dormelio.mmc.data.cn;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.gui.I_WfPaneContainer;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 数据连接
 * */
public class DataConnectArgsPane extends VisualDataConnectArgsPane {
	static Log log = LogFactory.getLog();

	/**
	 * Error messages are appended here and never replaced; only the test handler clears it, so
	 * failure dialogs elsewhere can show text left by earlier operations.
	 */
	final StringBuffer errInfo = new StringBuffer();
	/**
	 * One static manager is shared by every pane for loading and writing; the errors of this call
	 * go into a buffer that is not kept.
	 */
	final static WfSessionManager wfSessionManager = Htool.getBcaSessionManager(new StringBuffer());

	final I_WfPaneContainer container;
	
	/**
	 * Holds one entry per row shown in the table, so the key in column 0 of any row finds its
	 * object here; the password ciphertext record is never added.
	 */
	Map<String, DaHibDataConnectArgValue> argMaps = new HashMap<String, DaHibDataConnectArgValue>();
	/** 保持界面和DaHibDataConnectArgValue的双向互动功能 */
	CompObjBinder<DaHibDataConnectArgValue> binder;
	/**
	 * Set by wfinit; newButton reads its alias, so wfinit must run before any handler that adds
	 * rows.
	 */
	HibDataConnect hdc;
	
	public DataConnectArgsPane(final I_WfPaneContainer container) {
		this.container = container;
		assert container != null;
	}
	
	/**
	 * Gives each of the eight toolbar buttons its icon file and label.
	 */
	void setScreen() {
	    // 上移
	    Wftool.setToolButtonIcon(upButton, "up.gif", "上移", "");

	    // 删除
	    Wftool.setToolButtonIcon(deleteButton, "delete.gif", "删除", "");

	    // 保存
	    Wftool.setToolButtonIcon(saveButton, "save.gif", "保存", "");

	    // 新建
	    Wftool.setToolButtonIcon(newButton, "new.gif", "新建", "");
	    
	    // 下移
	    Wftool.setToolButtonIcon(downButton, "down.gif", "下移", "");

	    // 重命名
	    Wftool.setToolButtonIcon(renameButton, "rename.gif", "重命名", "");

	    // 测试
	    Wftool.setToolButtonIcon(testButton, "test.gif", "测试", "");

	    // 退出
	    Wftool.setToolButtonIcon(exitButton, "exit.gif", "退出", "");
	}
	
	/**
	 * 开始初始化
	 * */
	public boolean wfinit(HibDataConnect hdc) {
		this.hdc = hdc;
		// 清空先前的
	    argMaps.clear();
	    // Clearing both the map and the rows lets wfinit run again for another connection without
	    // duplicating rows.
	    tableModel.setRowCount(0);
	    
		// 建立Session
		Session session = wfSessionManager.getSession(null);
		// Without a session nothing is loaded and nothing is appended to errInfo.
		if(session == null)
			return false;
		
		// 查找列表
		try {
			// Records are sorted by paraKey, so the table starts in key order; positional
			// parameter 0 takes the alias.
			String hql = String.format("from %s t where t.alias=? order by t.paraKey", DaHibDataConnectArgValue.class.getName());
			Query qry = session.createQuery(hql);
			
			qry.setString(0, hdc.getAlias());
			List<DaHibDataConnectArgValue> datas = qry.list();
			// 关闭Session
			Htool.closeSession(session, errInfo);
			
			
			for (DaHibDataConnectArgValue d : datas) {
				// The ciphertext record is neither shown nor placed in argMaps, so delete, rename
				// and the test Properties never see it.
				if("hibernate.connection.password.ciphertext".equals(d.getParaKey()))
					continue;
				argMaps.put(d.getParaKey(), d);
				
				Object[] rowdata = {d.getParaKey(), d.getVal()};
			    tableModel.addRow(rowdata);			    
			}
			
			return true;
		} catch (Exception ex) {
			// The failure text is recorded here, and false tells the caller nothing was loaded.
			errInfo.append(String.format("query DaHibDataConnectArgValue  failed. %s : %s.", 
					ex.getClass().getName(), ex.toString()));
			Htool.closeSession(session, errInfo);
			log.error(errInfo.toString());
			return false;
		}				
	}
	
	@Override
	public void upButton_actionPerformed(ActionEvent e) {
		// Selected indices come in ascending order. Working from the top keeps a block together:
		// with rows 2 and 3 selected, row 2 swaps with 1, then row 3 swaps with row 2, which now
		// holds the old row 1. Old rows 2 and 3 end at 1 and 2, and old row 1 ends at 3.
		int[] rows = jtable.getSelectedRows();
		Map<String, DaHibDataConnectArgValue> updateBuffer = new HashMap<String, DaHibDataConnectArgValue>();
		int[] resultSelectionRows = new int[rows.length];
		for(int i=0; i<rows.length; i++) {
			int row = rows[i];
			// Row 0 can only be the first index, so the return happens before any row has changed.
			if(row == 0)
				return;
			
			// The objects are looked up through the keys currently in the table, so a row moved by
			// the previous step is found under its new position.
			DaHibDataConnectArgValue data = argMaps.get((String) tableModel
					.getValueAt(row, 0));
			assert data != null;
			DaHibDataConnectArgValue remoteData = argMaps.get((String) tableModel
					.getValueAt(row - 1, 0));
			
			assert remoteData != null;
			setRowData(row - 1, data);
			setRowData(row, remoteData);
			
			// Keyed by paraKey, so an object that took part in two swaps is written only once.
			updateBuffer.put(data.getParaKey(), data);
			updateBuffer.put(remoteData.getParaKey(), remoteData);
			resultSelectionRows[i] = row - 1;
		}
		
		// update
		for(DaHibDataConnectArgValue d : updateBuffer.values())
			updateData(d, Const.DataAction.Update);
		
		// result selection row
		jtable.clearSelection();
		// After clearing, toggle=true adds each moved row to the selection instead of replacing
		// it.
		for(int row : resultSelectionRows)
			jtable.changeSelection(row, 0, true, false);
		
		// Binds the edit fields to the lowest selected row.
		activateOneRow();
	}

	/**
	 * Only the table cells change; argMaps stays valid because it is keyed by paraKey, not by row.
	 */
	void setRowData(int row, final DaHibDataConnectArgValue data) {
		assert row >= 0 && row < tableModel.getRowCount();
		tableModel.setValueAt(data.getParaKey(), row, 0);
		tableModel.setValueAt(data.getVal(), row, 1);		
	}
	
	@Override
	public void newButton_actionPerformed(ActionEvent e) {
		// 输入参数名
	    String s = JOptionPane.showInputDialog(
	                      this,
	                      "请输入参数名",
	                      "输入",
	                      JOptionPane.QUESTION_MESSAGE
	                      );

	    // Asks again while the answer is non-empty and already used; an empty answer ends the loop
	    // without adding anything.
	    while(!Stringtool.isStringEmpty(s, false)) {
	    	if(!argMaps.containsKey(s)) {
	    		// A new argument starts with an empty value under the current connection's alias.
	    		DaHibDataConnectArgValue d = new DaHibDataConnectArgValue(1, hdc.alias, s, "");
	    		argMaps.put(d.getParaKey(), d);
	    		
	    		Object[] rowdata = {d.getParaKey(), d.getVal()};
			    tableModel.addRow(rowdata);
			    
			    // The row is already in the table and the map when the insert runs; the result is
			    // not checked here.
			    updateData(d, Const.DataAction.Insert);
			    return;
	    	}
	    	
	    	s = JOptionPane.showInputDialog(
            this,
            "参数"+s+"已经存在。请重新输入参数名",
            "输入",
            JOptionPane.ERROR_MESSAGE
            );			
	    }
	}
	
	/**
	 * Runs one insert, update or delete in its own session and transaction, commits and closes. It
	 * returns false on a missing session or any exception. Delete matches by alias and paraKey
	 * through a bulk HQL statement, not through the object's identity.
	 */
	private boolean updateData(DaHibDataConnectArgValue argPojo, Const.DataAction dataAction) {
		// 建立Session
		Session session = wfSessionManager.getSession(null);
		// Returns without appending to errInfo, so a caller that shows errInfo may show no new
		// reason.
		if(session == null) {
			return false;
		}
		
		// 保存入库
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			switch(dataAction) {
			case Insert:
				session.save(argPojo);
				break;
				
			case Update:
				session.update(argPojo);
				break;
				
			case Delete: {
				String hql = String.format("delete from %s t where t.alias = ? and t.paraKey = ?", 
						DaHibDataConnectArgValue.class.getName());
				session.createQuery(hql).setString(0, argPojo.getAlias()).setString(1, argPojo.getParaKey()).executeUpdate();
			}
				break;
			}
			
			Htool.closeSessionWithCommit(tx, session, errInfo);
			if(SGlobal.debugLogEnable) 
				log.debug("%s DaHibDataConnectArgValue  ok: %s.", dataAction, argPojo.getParaKey());
			return true;
		} catch (Exception ex) {
			errInfo.append(String.format("%s DaHibDataConnectArgValue failed(%s). %s : %s.", 
					dataAction, argPojo.getParaKey(), ex.getClass().getName(), ex.toString()));
			// tx is still null if beginTransaction threw, and it is passed on as is.
			Htool.closeSessionWithRollback(tx, session, errInfo);
			log.error(errInfo.toString());
			return false;
		}		
	}
	
	/**
	 * Same as the single version, but every object goes through one transaction, so one failure
	 * rolls all of them back. sb collects the keys, such as "a b ", for the error text.
	 */
	private boolean updateData(List<DaHibDataConnectArgValue> demoPojo, Const.DataAction dataAction) {
		// 建立Session
		Session session = wfSessionManager.getSession(null);
		if(session == null) {
			return false;
		}
		
		// 保存入库
		StringBuilder sb = new StringBuilder();		
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			for (DaHibDataConnectArgValue data : demoPojo) {
				sb.append(data.getParaKey()).append(" ");
				switch(dataAction) {
				case Insert:
					session.save(data);
					break;
					
				case Update:
					session.update(data);
					break;
					
				case Delete: {
					String hql = String.format("delete from %s t where t.alias = ? and t.paraKey = ?", 
							DaHibDataConnectArgValue.class.getName());
					session.createQuery(hql).setString(0, data.getAlias()).setString(1, data.getParaKey()).executeUpdate();
				}
					break;
				}
			}

			Htool.closeSessionWithCommit(tx, session, errInfo);
			return true;
		} catch (Exception ex) {
			errInfo.append(String.format("%s DaHibDataConnectArgValue failed(%s). %s : %s.", 
					dataAction, sb.toString(), ex.getClass().getName(), ex.toString()));
			Htool.closeSessionWithRollback(tx, session, errInfo);
			log.error(errInfo.toString());
			return false;
		}	
	}
	
	/**
	 * Reads the key through the JTable view and returns null when no row is selected.
	 */
	DaHibDataConnectArgValue getSelectedData() {
		int row = jtable.getSelectedRow();
		if(row < 0)
			return null;
		String key = (String) jtable.getValueAt(row, 0);
		return argMaps.get(key);
	}
	
	/**
	 * Replaces any earlier binder, so save always works on the row most recently activated; a
	 * selected row is expected.
	 */
	void activateOneRow() {
		DaHibDataConnectArgValue data = getSelectedData();		
		assert data != null;
		binder = new CompObjBinder<DaHibDataConnectArgValue>(data);
		binder.bind("paraKey", paraKeyField);
		binder.bind("val", valField);
		binder.loadAll();
    }
	
	@Override
	public void saveButton_actionPerformed(ActionEvent e) {
		// 保存属性到data
		if(binder != null)
			binder.saveAll();		
		// saveAll first copies the field contents, key included, into the bound object, which is
		// then taken as the record to update.
		DaHibDataConnectArgValue data = binder == null ? null : binder.getBindedObj(); 
			
		if(data == null) {
			// 提示
			JOptionPane.showMessageDialog(this, "未选中任何行。保存失败。", "错误信息", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// 超始保存
		if(updateData(data, Const.DataAction.Update)) {
			// 刷表
			argMaps.put(data.getParaKey(), data);
			// Writes into whichever row is selected now, on the assumption that it is still the
			// bound row.
			refreshJTableSelectionRow(data);
			
			// 提示
			JOptionPane.showMessageDialog(this, "保存完毕", "信息", JOptionPane.INFORMATION_MESSAGE);
		}  else {
			// 提示
			JOptionPane.showMessageDialog(this, "保存失败。信息：\n" + errInfo.toString(), 
					"信息", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public void deleteButton_actionPerformed(ActionEvent e) {
		int[] rows = jtable.getSelectedRows();
		if(rows.length == 0) {
			// 提示
			JOptionPane.showMessageDialog(this, "未选中任何行。删除失败。", "错误信息", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Builds text such as "参数 a & b", which is then followed by the confirmation question.
		StringBuilder destKeys = new StringBuilder("参数 ");
		List<DaHibDataConnectArgValue> datas = new ArrayList<DaHibDataConnectArgValue>();
		for(int row : rows) {
			String key = (String) tableModel.getValueAt(row, 0);
			destKeys.append(key).append(" & ");
			datas.add(argMaps.get(key));
		}
		// Called with 3, the length of the " & " appended after the last key.
		if(rows.length > 0)
			Stringtool.reduceLength(destKeys, 3);
		destKeys.append(" 将被删除。确认吗？");
				
		int i=JOptionPane.showConfirmDialog(this, destKeys.toString(), "小心", JOptionPane.YES_NO_OPTION);
		if(i != JOptionPane.YES_OPTION) 
			return;
		
		// 删除
		if(updateData(datas, Const.DataAction.Delete)) {
			for(DaHibDataConnectArgValue data : datas)
				argMaps.remove(data.getParaKey());
			// Removing from the highest index down keeps the remaining indices valid; with rows 1
			// and 3 selected, row 3 goes first, then row 1.
			for(i=rows.length-1; i>=0; i--) {
				int row = rows[i];
				tableModel.removeRow(row);
			}
				
			// 提示
			JOptionPane.showMessageDialog(this, "删除完毕", "信息", JOptionPane.INFORMATION_MESSAGE);
		}  else {
			// 提示
			JOptionPane.showMessageDialog(this, "删除失败。信息：\n" + errInfo.toString(), 
					"信息", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public void downButton_actionPerformed(ActionEvent e) {
		int[] rows = jtable.getSelectedRows();
		// The last index is the highest selected row, so nothing moves if the block already
		// touches the bottom.
		if(rows.length == 0 || rows[rows.length-1] == jtable.getRowCount()-1)
			return;
		
		Map<String, DaHibDataConnectArgValue> updateBuffer = new HashMap<String, DaHibDataConnectArgValue>();
		int[] resultSelectionRows = new int[rows.length];
		// Mirrors the up handler: working from the bottom lets each selected row pass the
		// unselected row below the block.
		for(int i=rows.length-1; i>=0; i--) {
			int row = rows[i];
			DaHibDataConnectArgValue data = argMaps.get((String) tableModel
					.getValueAt(row, 0));
			assert data != null;
			DaHibDataConnectArgValue remoteData = argMaps.get((String) tableModel
					.getValueAt(row + 1, 0));
			
			assert remoteData != null;
			setRowData(row + 1, data);
			setRowData(row, remoteData);
			
			updateBuffer.put(data.getParaKey(), data);
			updateBuffer.put(remoteData.getParaKey(), remoteData);
			resultSelectionRows[i] = row + 1;
		}
		
		// update
		for(DaHibDataConnectArgValue d : updateBuffer.values())
			updateData(d, Const.DataAction.Update);		
				
		// result selection row
		jtable.clearSelection();
		for(int row : resultSelectionRows)
			jtable.changeSelection(row, 0, true, false);		
		activateOneRow();
	}
	
	@Override
	public void renameButton_actionPerformed(ActionEvent e) {
		// 提取数据
		DaHibDataConnectArgValue data = getSelectedData();
		if(data == null) {
			// 提示
			JOptionPane.showMessageDialog(this, "未选中任何行。重命名失败。", "错误信息", JOptionPane.ERROR_MESSAGE);
			return;
		}		
		// 询问新ID
		String s = JOptionPane.showInputDialog(
                this,
                "请输入新ID:",                
                data.getParaKey());
		while(!Stringtool.isStringEmpty(s, false)) {
	    	if(!argMaps.containsKey(s))
	    		break;	    		
	    	s = JOptionPane.showInputDialog(
                this,
                "参数"+s+"已经存在。请重新输入新ID",
                "输入",
                JOptionPane.ERROR_MESSAGE
                );			
	    }
		
		// 是否重命名
		if(Stringtool.isStringEmpty(s, false))
			return;				

		// 开始存数据库。先删除，然后重新保存
		Session session = wfSessionManager.getSession(null);
		if(session == null) {
			return;
		}
		
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			
			// delete
			String oldID = data.getParaKey();
			String hql = String.format("delete from %s t where t.alias = ? and t.paraKey = ?", 
					DaHibDataConnectArgValue.class.getName());
			session.createQuery(hql).setString(0, data.getAlias()).setString(1, data.getParaKey()).executeUpdate();
			
			// save
			data.setParaKey(s); 
			session.save(data);
			
			Htool.closeSessionWithCommit(tx, session, errInfo);
			if(SGlobal.debugLogEnable) 
				log.debug("rename DaHibDataConnectArgValue  ok: %s.", data.getParaKey());
			
			// 刷表
			refreshJTableSelectionRow(data);
			
			// 提示
			JOptionPane.showMessageDialog(this, "重命名成功", "信息", JOptionPane.INFORMATION_MESSAGE);
			
			// 刷新map
			argMaps.remove(oldID);
			argMaps.put(data.getParaKey(), data);
			
			// 刷新内容面板
			activateOneRow();
			
			return;
		} catch (Exception ex) {
			// By this point data may already carry the new key, so the message can name it rather
			// than the old one.
			errInfo.append(String.format("rename DaHibDataConnectArgValue failed(%s). %s : %s.", 
					data.getParaKey(), ex.getClass().getName(), ex.toString()));
			Htool.closeSessionWithRollback(tx, session, errInfo);
			log.error(errInfo.toString());
			
			// 提示
			JOptionPane.showMessageDialog(this, "重命名失败。信息：\n" + errInfo.toString(), 
					"信息", JOptionPane.INFORMATION_MESSAGE);
			return;
		}		
	}

	/**
	 * Copies the key and value of the given object into the selected row; with no selection it
	 * does nothing.
	 */
	private void refreshJTableSelectionRow(DaHibDataConnectArgValue data) {
		int row = jtable.getSelectedRow();
		if(row < 0)
			return;
		tableModel.setValueAt(data.getParaKey(), row, 0);
		tableModel.setValueAt(data.getVal(), row, 1);
	}
	
	@Override	
	public void jtable_mouseClicked(MouseEvent e) {
		switch(e.getButton()) {
		// Button 1 is the primary mouse button, as in MouseEvent.BUTTON1.
		case 1:
			activateOneRow();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void jtable_keyReleased(KeyEvent e) {
		switch(e.getKeyCode()) {
		// Runs on key release, after the arrow key has moved the selection, so the new row is
		// bound.
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
			activateOneRow();
			break;
						
		case KeyEvent.VK_DELETE:
			// The delete handler ignores its event, so null is passed.
			deleteButton_actionPerformed(null);
			break;
		}
	}
	
	@Override
	public void exitButton_actionPerformed(ActionEvent e) {
		// Closes the container only when the user confirms with Yes.
		int i=JOptionPane.showConfirmDialog(this, "真的退出吗？", "确认", JOptionPane.YES_NO_OPTION);
		if(i != JOptionPane.YES_OPTION)
			return;
		
		assert container != null;
		container.close();
	}

	@Override
	public void testButton_actionPerformed(ActionEvent e) {
				
		// 组成一个完整的Properties
		Properties properties = new Properties();
		// Every loaded argument becomes a property, so the test uses the unsaved values in memory,
		// not the database.
		for(DaHibDataConnectArgValue arg : argMaps.values())
			properties.put(arg.getParaKey(), arg.getVal());
		
		// 建立WfSessionManager
		errInfo.setLength(0);
		
		// A separate manager, obtained under "test", leaves the shared static one untouched.
		WfSessionManager wfSessionManager = null;
		Session session = null;
		try {
			wfSessionManager = WfSessionManager.getWfSessionManager("test");
			if (!wfSessionManager.openSessionFactory(properties, errInfo)) {
				JOptionPane.showMessageDialog(this, errInfo.toString(), "测试失败", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (Exception ex) {
			String s = String.format("建立连接工厂错误：%s:%s.\n%s", ex.getClass().getName(), ex.toString(),
	                errInfo.toString());
			JOptionPane.showMessageDialog(this, s, "失败", JOptionPane.ERROR_MESSAGE);					
			return;
		}
			
		// 看看能否建立session和SQL语句
		try {
			assert wfSessionManager != null;
			// 能否获得session
			errInfo.setLength(0);
			session = wfSessionManager.getSession(errInfo);
		
			// 测试SQL是否正确
			String key = "bca.connection.testSQL"; 
			DaHibDataConnectArgValue arg = argMaps.get(key);
			if(arg == null || Stringtool.isStringEmpty(arg.getVal(), true)) {
				String s = String.format("建立连接成功。\n由于没有<%s>参数，sql语句测试被跳过。\n（建议：根据数据库类型，配置一条最简单，开销最小的SQL语句用于测试）", key);
				JOptionPane.showMessageDialog(this, s, "信息", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		
			Connection conn = session.connection();
			assert conn != null;
			Statement stmt = conn.createStatement();
			
			if(stmt == null) {
				JOptionPane.showMessageDialog(this, "createStatement失败", 
						"失败信息", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Success means only that executing the statement threw nothing; its result is not
			// read.
			stmt.execute(arg.getVal());
			
			// 成功
			JOptionPane.showMessageDialog(this, "测试成功", "信息", JOptionPane.INFORMATION_MESSAGE);
		} catch(Exception ex) {
			String s = String.format("错误信息：异常%s:%s\n%s", ex.getClass().getName(), ex.toString(), errInfo);
			JOptionPane.showMessageDialog(this, s, "测试失败", JOptionPane.ERROR_MESSAGE);
		} finally{
			Htool.closeSession(session, errInfo);		
			wfSessionManager.closeSessionFactory();
		}							
	}
}
