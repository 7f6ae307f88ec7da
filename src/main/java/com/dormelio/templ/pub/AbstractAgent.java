/*
 * Base for agent applications: construction checks the wfBase connection once and, when it is
 * ready, builds a local resource container and loads subject templates into it. The
 * business-engine client is created and connected lazily on demand.
 */
package com.dormelio.templ.pub;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.remote.I_Notifyable;
import com.dormelio.kernel.LocalResContainer;

import javax.swing.JFrame;

/**
 * 
 * 代理应用基类。
 */
public abstract class AbstractAgent extends AbstractSysApp
{
	public BweClientApi bweClientApi;//业务引擎连接

	/** 本地resource container */
	public LocalResContainer localResContainer = null;

	protected I_Notifyable notifyHandler; // 消息通知处理器
			
	public AbstractAgent()
	{		
		super();
		//检测系统服务标志退出机制
		this.shutdownOnSysFlag();
		
		// No forced reconnect here; the container is built only if the connection is already
		// ready.
		this.checkWfBaseConnection(false);
		this.initAgentRuntimeProp();
	}
	
	public JFrame getMainFrame()
	{
		return null;
	}
	
	public I_Notifyable getNotifyHandler()
	{
		return notifyHandler;
	}

	// 初始化代理的运行期属性，目前无处理
	private void initAgentRuntimeProp()
	{
		
	}

	/**
	 * 检查与wfBase的连接，返回wfBaseClientApi对象；连接可用且本地resource container
	 * 尚未建立时，建立并载入主题模板
	 */
	public WfBaseClientApi checkWfBaseConnection(boolean reconnectForcely)
	{
		super.checkWfBaseConnection(reconnectForcely);

		// 如果本地resource container还为null，说明是第一次初始化或者网络关闭后重新连接
		if (localResContainer == null && wfBaseClientApi.isReady())
		{
			// 第一次初始化和网络断开重连的处理
			localResContainer = new LocalResContainer(wfBaseClientApi);
			localResContainer.loadSubjectTemplatesFromWfBase();
		}
		return wfBaseClientApi;
	}
	
	/**
	 * 检查与BweClient的连接，不可用时尝试连接；连接可用时返回bweClientApi对象，否则返回null
	 */
	public BweClientApi checkBweClientReady()
	{
		if (bweClientApi == null)
			bweClientApi = new BweClientApi();

		if (!bweClientApi.isReady())
		{
			bweClientApi.connectServer();
		}
		// Null means the connect attempt failed; the same client is reused, so the next call
		// retries connectServer on it.
		return bweClientApi.isReady() ? bweClientApi : null;
	}
	
	
}
