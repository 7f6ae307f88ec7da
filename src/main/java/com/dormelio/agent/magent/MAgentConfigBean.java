/*
 * Process-wide holder of the magent settings, filled by MAgentConfig and read through the lazily
 * created singleton. Public fields are assigned directly, while the web service fields are
 * package-private with getters, so only code in this package can change them.
 */
package com.dormelio.agent.magent;

public class MAgentConfigBean
{	
	private static MAgentConfigBean inst = null;
	
	public static synchronized MAgentConfigBean getInst(){
		if(inst ==null){
			return inst = new MAgentConfigBean();
		}
		else return inst;
		
	}
	
	public int sleepLen =100;
	
	public String notifyOrderPlugin;
	public String notifyOrderPluginVer;
	
	public String defaultDutyCode;
	public boolean isOnDuty_onAbsentDutyCode;
	public String defaultNotifyLogicID;
	public float workHoursPerDay;
	public boolean checkLoginPasswordEnable;//是否检测登录密码(可选)。

	public String orgLoadPlugin;
	public String orgLoadPluginVer;

	public boolean isHibernateSqlLogEnabled = false;
	
	boolean webServiceEnable = false;
	String wsHost = "0.0.0.0";//记得修改系统的host文件
	int wsPort = 1574;
	
	private MAgentConfigBean()
	{
	}

	public String getWsHost()
	{
		return wsHost;
	}

	public int getWsPort()
	{
		return wsPort;
	}

	public boolean isWebServiceEnable()
	{
		return webServiceEnable;
	}
	
}
