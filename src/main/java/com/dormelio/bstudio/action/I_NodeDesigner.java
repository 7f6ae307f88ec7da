package com.dormelio.bstudio.action;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Map;

/**
 * 设计角色接口。所有角色都需要提供下列接口，主要用于环境设置，初始化和销毁。 角色设计器的Dialog模式或中本功能。Frame模式用NodePane形式，不调用该接口。
 *      这里只对NodeFrame模式的角色设计用。因为NodePane可以是另一个Dialog和Frame类型有JDialog or JFrame.
 */
public interface I_NodeDesigner {
	/**
	 * 设置角色设计环境。 该函数会以通知的方式，调用本函数，这时会先调用本函数，再调用 onInit()函数，这时环境已经配置完毕，可以动手进行初始化。
	 * @param app 当前应用。
	 * @param node 角色对象。
	 * @param accessIds 当前角色的绑定用户id集合。 可以为空。
	 */
	public  void setEnv(AbstractStudioApp app, WfNodeRt node, Map<String,String> accessIds);
	/**
	 * 初始化设计环境。这里初始化所有设计需要的基础数据。调用时设计环境已经填写完毕。
	 * @param errInfo 错误出错信息返回。不能为空。
	 * @return true-操作成功；false-操作失败，可从错误信息中去查看原因。
	 */
	public  boolean onInit(StringBuffer errInfo);
	/**
	 * 销毁设计器。 当角色需要销毁本设计求是调用。 这里进行所有的销毁。 通知的方式和onInit是对称的。
	 */
	public  void onDestroy();
	/**
	 * 获取角色对象的设计器大小。 因为设计器需要对界面进行大小的设置，该函数主要用于告诉调用者角色设计器的大小，以实现内容充满设计器。
	 * 该大小只是一个参考作用，进行动态大小调整不会溢出屏幕。
	 * @return  角色设计器大小。
	 */
	public  Dimension getPreferredSize();
	/**
	 * 角色设计。 一般用于对话框模式。如果设计器是个Frame界面，这里不需要设计。
	 * @param newNodePos 新增节点时，设计完成的图形界面在流程框中的位置。
	 * @param errInfo 错误出错信息返回。不能为空。
	 * @return 返回节点新建的原因。如果返回空，表示不需要新增节点。
	 */
	public Const.DialogButton designNode(Rectangle newNodePos, StringBuffer errInfo);
}
