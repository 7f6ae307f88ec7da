package com.dormelio.db.impl.file;

import com.dormelio.db.meta.unit.Meta_DbColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 对应一个File 数据模型(Meta_FileDataModel)的文件操作对象.
 *
 */
public interface I_FileTableSession {
	/**
	 * In the shown implementation, the same object is returned every time. Each parsed line
	 * overwrites it, and openQuery resets it.
	 */
	FileRowBean getRecentRowBean();
	List<String> splitLineToOrigCols(String lineText)throws SQLException;
	String getEncoding();
	void close();
	void writeTitle();
	/**
	 * Must succeed before writeTitle and prepareStatement. A file that cannot be opened throws,
	 * as openQuery does.
	 */
	void openWriter(String filename, boolean append) throws SQLException;
	
	/**
	 * 打开一个文件, 并得到一个ResultSet对象，一般以只读的形式. 适用于 txt, excel
	 * @param filename
	 * @param columns 可用逗号分隔. 列的顺序从1开始.
	 */
	ResultSet openQuery(String filename,String columns)throws SQLException; 

	/**
	 * 解析. 整行的处理.
	 * @param lineno 总行号, 从0开始.
	 * @param lineText: 不能为空. 行内容, 若头行, 尾行, 空行, 也是当成一般的行来处理.
	 * @param outIndexes: 输出的列号,从1开始. 不能忽略.
	 * @return : 当输出列数量小于全部列时, 其它的列不处理. 如. 全部列为20个，但只有 id, col3, col5列要对 数据库操作, 则此数组只会有3个元素.
	 * @throws SQLException 
	 */
	Object[] parseLineText(final int lineno, final String lineText ,final int []outIndexes) throws SQLException;
	
	/**
	 *  
	 * @param totalLineNo   总行号
	 * @param fullRowData  全部列的值
	 * @param outputColIndexes 实际输出列号
	 * @return
	 * @throws SQLException 
	 */
	Object[] parseLineCells( final int totalLineNo
			,final String [] fullRowData
			,final int []outputColIndexes) throws SQLException;

	//下面方法, 是有状态的. 只为 PreparedStatement 服务.
	PreparedStatement prepareStatement(String columns) throws SQLException ;
	/**
	 * 对应于 prepareStatement 的反向操作, 即将几个列的值整合成一行文本.
	 * @param robj 列值, 
	 * @param outputColIndexes :每个元素值的列号定义.
	 * @return
	 */
	String getCombineRow(Object[] robj, int[] outputColIndexes) throws SQLException;
	Map<String, Meta_DbColumn> getColumns();
}//end interface
