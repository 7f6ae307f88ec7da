package com.dormelio.rd;

/**
 * 可以XML形式持久化的运行时现场数据接口。
 */
public interface I_RuntimeData
{
		/** 把本实例转为XML，用于外部存储。
		 *@return XML格式的内容；返回 null表示出错。 
		*/                                             
	    public String asXml();     

	    /** 从XML格式的外部存储还原为运行态。
		 *@param xmlFormatData 外部存储的内容。  
		 *@return true-还原成功，false-失败。
		*/                                             
	    public boolean fromXml(String xmlFormatData);     
}
