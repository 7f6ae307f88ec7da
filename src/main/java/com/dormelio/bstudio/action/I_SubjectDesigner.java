/*
 * Contract for a subject designer: load receives a WfSubjectRt, work runs the design UI and
 * returns the button that closed it, save persists it and close shuts it.
 */
package com.dormelio.bstudio.action;

import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.wfconst.Const;

public interface I_SubjectDesigner {
	/**
	 * 关闭设计器。
	 */
	public void close();
	/**
	 * 保存流程主题。
	 */
	public boolean save();
	/**
	 * 装载流程主题。
	 */
	public boolean load(WfSubjectRt subj);
	/**
	 * 启动UI设计本节点角色。
	 * @return 返回节点的完事原因。如果返回空，表示不需要新增节点。
	 */
	public Const.DialogButton work();
}
