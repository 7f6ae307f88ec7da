package com.dormelio.db.impl.file;

import com.dormelio.db.meta.unit.Meta_DbColumn;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 文本文件格式检查器, 在文本文件被映射成 ResultSet对象前 被检查.
 *
 */
public interface I_FileTableFormatReader {

	
	/**
	 * Line numbers in getLineText and getOrigColTextList start at 0, valid up to getTotalLines()
	 * minus one.
	 */
	long getFileLength();
	File getFile();
	
	/**
	 * 总行数, 包括首行, 尾行
	 * @return
	 */
	int getTotalLines();
	
	/**
	 * 取得指定行的文本值. 行从0开始.
	 * @param lineNo 从0开始
	 * @return
	 */
	String getLineText(int lineNo);
	
	/**
	 * 取得指定行拆分后的原始列文本.
	 * @param lineNo
	 * @return
	 */
	List<String> getOrigColTextList(int lineNo);
	
	/**
	 * 全部列元数据
	 * @return
	 */
	 Map<String, Meta_DbColumn> getColumns  ();
		
}
