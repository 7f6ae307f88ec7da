package com.dormelio.db.impl.file;

import com.dormelio.db.meta.unit.Meta_DbColumn;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.SQLException;

public class FileResultSet_TxtImpl extends FileResultSet_Impl
{
    //the BufferedReader of input file
    protected final BufferedReader fileReader;
    //the first line holds the column names (colNamesOnFirstLine of the text model): not read as a record
    boolean titleOnFirstLine;


	public FileResultSet_TxtImpl(String fileName, BufferedReader fileReader , String columns, Meta_DbColumn[] colMetas
			, I_FileTableRecordParser fileTableHandler, I_FileTableSession tableSession ) throws SQLException 
	{
		super(fileName, columns, colMetas, fileTableHandler, tableSession);
		this.fileReader = fileReader;
	}
	
	/**
	 * Returns the next parsed record, or null when no more lines are read. The title line, empty lines, lines
	 * rejected by passReadFilter and lines parsed to null are passed over. totalLineNo counts
	 * every line read, so it matches the 1-based line number in the file.
	 */
	protected Object[] checkBuffer() throws SQLException 
	{
		assert(fileReader != null);
		try
		{
			String lineText;
			Object[] rs;
			int skippedLines = 0;
			while(fileReader.ready())
			{
				lineText = fileReader.readLine();
				totalLineNo++;
				if(titleOnFirstLine && totalLineNo==1)
					continue;
				if(lineText.length()==0)
				{
					log.warn("file <%s> text is empty on line <%d>", fileName, totalLineNo );
					skippedLines++;
					// Logs a running total each time the low 16 bits are zero, e.g. at 65536 and
					// 131072 skipped lines.
					if((skippedLines&0x0000FFFF)==0){
						log.warn("file:%s, skippedLines:%d", fileName, skippedLines);
					}
					continue;
				}
				else
				{
					if(fileTableHandler.passReadFilter(totalLineNo, lineText))
					{
						rs = tableSession.parseLineText(totalLineNo, lineText, outputColIndexes);
						if(rs != null) 
						{
							return rs;
						}
						skippedLines++;
						if((skippedLines&0x0000FFFF)==0){
							log.warn("file:%s, skippedLines:%d", fileName, skippedLines);
						}
						continue;
					}
				}
			}
		}catch(IOException ex)
		{
			throw new SQLException(ex.toString());
		}

		return null;
	}

    //操作1条记录
	Object[] rowData = null;

	@Override
	public boolean next() throws SQLException 
	{
		// Cleared first so that if checkBuffer throws, no earlier row remains readable.
		rowData = null;
		rowData = checkBuffer();
		return rowData!=null;
	}

	@Override
	public void close() throws SQLException {
		try {
			fileReader.close();
		} catch (IOException ex) {
			throw new SQLException(ex.getMessage());
		}
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		// Column indexes are 1-based, as in JDBC.
		if(columnIndex<1 || columnIndex > rowData.length) {
			throw new SQLException("columnIndex\u9519\u8bef\uff1a"+columnIndex);
		}
		final Object o = rowData[columnIndex-1];
		return o==null ? null : o.toString();
	}
}
