package com.dormelio.db.impl.file;

import java.util.List;

/**
 * 在文本文件被转换成 ResultSet操作时, 要经历的一些文本编程处理过程.
 *
 */
public interface I_FileTableRecordParser {
	/**
	 * 在对文本文件进行格式解析前 , 做一些全文脚本检查. 如. 是否有坏字符.
	 * @param fileTableFormatReader 文本文件读取期间的一些临时状态数据的存放对象.
	 * @param errInfo 错误信息
	 * @return
	 */
	boolean formatCheckScript(final I_FileTableFormatReader fileTableFormatReader ,StringBuffer errInfo);
	
	/**
	 * 在行被拆分成列后, 可以在此进行一些检查, 可修改值.
	 * @param lineNo 从0开始.
	 * @param lineText 原始的行值对象
	 * @param splitColList 列拆分后的数据.
	 * @param sbChangeInfo 在此实现中可填写内容. 未通过检查时作为错误信息.
	 * @return 是否通过检查. 
	 */
	boolean recordCheckScript(final int lineNo, final String lineText  , List<String> splitColList, StringBuffer sbChangeInfo );
	
	/**
	 * 把列文本转换成列值, 由实现类实现.
	 * @param col
	 * @param colText
	 * @return
	 * @throws Exception
	 */
	Object convertCol(int col,String colText)  throws Exception;
	
	/**
	 * 在实现类的实现, 
	 * @param lineno
	 * 某行的数据是否要读取
	 * @param lineText
	 * @return
	 */
	boolean passReadFilter(int lineno, String lineText);
	
	
	/**
	 * 某列的值, 想转换成什么格式文本输出的.
	 * @param col
	 * @param obj
	 * @return
	 */
	String colToString( final int col , final Object obj);
	
}
