/*
 * Forms the base of a JDBC ResultSet over a file-backed table: the constructor stores the file
 * name, a record parser, a table session and the column metadata, then turns the select list into
 * 1-based column positions kept in outputColIndexes. Two lookups over colMetas resolve a SQL name
 * to a position, one 0-based returning -1 when nothing matches and one 1-based returning 0, and
 * getIndexesBySqlName builds on the 1-based one. Every ResultSet and Wrapper method written out
 * here throws SQLException with one fixed message. Row reading is therefore left to subclasses
 * through the ResultSet methods this abstract class does not define, among them next, close and
 * getString(int).
 */
package com.dormelio.db.impl.file;

import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Declared abstract, so instances exist only through a subclass, and the protected fields below
 * are the state that subclass can see.
 */
public abstract class FileResultSet_Impl implements ResultSet
{
	/**
	 * One logger for the whole hierarchy, created when the class loads and shared by subclasses
	 * through this protected static field.
	 */
	protected static final Log			log				= LogFactory.getLog();

	/**
	 * Mutable int starting at 0; because it is protected and non-final, subclasses and code in the
	 * same package can change it.
	 */
	protected int						totalLineNo		= 0;

	/**
	 * Compile-time constant 1024, which Java inlines into every class that reads it, so after
	 * changing it the subclasses that use it must be recompiled too.
	 */
	protected final static int			BUFFER_SIZE		= 1024;

	/**
	 * File name exactly as passed to the constructor; the constructor does not check it for null
	 * or for the file's existence.
	 */
	protected final String				fileName;

	/**
	 * Record parser supplied by the constructor; the reference is final, so a result set keeps the
	 * same parser for its whole life.
	 */
	protected final I_FileTableRecordParser fileTableHandler;

	/**
	 * Table session supplied by the constructor, held under a final reference for the life of the
	 * result set.
	 */
	protected final I_FileTableSession	tableSession;

	/**
	 * Column metadata in table order, and that order defines every index computed here: entry i is
	 * i in getColIdx_ByName and i + 1 in getFieldIndexByName and outputColIndexes. The field holds
	 * the caller's own array, since Java assignment does not copy it.
	 */
	protected final Meta_DbColumn[]		colMetas;

	/** 输出列的索引（从1开始） */
	protected final int[]				outputColIndexes;

	/************************************************************************
	 * @param fileName
	 * @param columns
	 * @param colMetas
	 * @param fileTableHandler
	 * @param tableSession
	 * @throws SQLException
	 *************************************************************************/
	public FileResultSet_Impl(String fileName, String columns,
			Meta_DbColumn[] colMetas, I_FileTableRecordParser fileTableHandler,
			I_FileTableSession tableSession) throws SQLException
	{
		// All four fields are assigned before the select list is parsed; if parsing throws, the
		// SQLException leaves the constructor and no result set object is created.
		this.fileName = fileName;
		this.fileTableHandler = fileTableHandler;
		this.tableSession = tableSession;
		this.colMetas = colMetas;
		// this.colMetas is the array just stored, so the computed positions refer to the same
		// metadata a subclass sees. A null columns string fails here with NullPointerException
		// from trim.
		this.outputColIndexes = getIndexesBySqlName(columns, this.colMetas);//解析select 的结构，将其转换为int[]
	}

	/***************************************************************************
	 * 获取列索引
	 * @param colName
	 * @return
	 **************************************************************************/
	protected int getColIdx_ByName(String colName)
	{
		// Null and empty names return -1 before any scan, the same value as a name that matches no
		// column, so a caller cannot tell these cases apart.
		if (colName == null || colName.isEmpty())
		{
			return -1;
		}

		// Linear scan in table order returning the 0-based array index, unlike
		// getFieldIndexByName, which is 1-based. Example: with SQL names id, name, age, the name
		// "name" gives 1 here and 2 there. The match is exact and case-sensitive, and with
		// duplicate names the first entry wins.
		for (int i = 0; i < this.colMetas.length; i++)
		{
			Meta_DbColumn col = this.colMetas[i];
			// getSqlName is called on every entry up to the match, so an entry with a null SQL
			// name that comes before the match raises NullPointerException.
			if (col.getSqlName().equals(colName))
			{
				return i;
			}
		}
		// -1 cannot collide with a real result, because array indexes start at 0.
		return -1;
	}



	/*********************************************************************************
	 * 根据select的列获取列索引
	 * @param columns 以逗号分隔的列名，或者 "*"
	 * @param colMetas
	 * @return 列的索引（从1开始），对应在select中的个数和顺序
	 * @throws SQLException
	 ********************************************************************************/
	public static int[] getIndexesBySqlName(String columns,
			Meta_DbColumn[] colMetas) throws SQLException
	{
		// Sized in one of the two branches below: to the full column count for a star, or to the
		// number of comma-separated pieces otherwise.
		int[] outputColIndexes;
		
		// Only a list that is exactly a star after trimming takes this branch. A mixed list such
		// as "*, id" goes to the split branch, where the star is looked up as a column name and
		// fails unless a column has that SQL name.
		if (columns.trim().equals("*"))
		{
			// Example: three columns give {1, 2, 3}; an empty colMetas gives an empty array, so
			// the result outputs no columns.
			outputColIndexes = new int[colMetas.length];
			int i = 0;
			for (Meta_DbColumn col : colMetas)
			{
				// Writes i + 1 rather than i so the stored values use the same 1-based numbering
				// as the split branch, which gets its values from getFieldIndexByName.
				outputColIndexes[i] = i + 1; //JDBC index starts with 1
				i++;
			}
		}
		else
		{
			// String.split drops trailing empty pieces, so "id,age," over columns id, name, age
			// yields two pieces and the array {1, 3}, not a failure on a third empty name.
			String[] ss = columns.split(",");
			outputColIndexes = new int[ss.length];
			int i = 0;
			for (String s : ss)
			{
				// Trimming lets the list carry spaces around commas, so "age, id" resolves the
				// same as "age,id", to {3, 1}.
				s = s.trim();
				int idxByName = getFieldIndexByName(colMetas, s);
				// 0 is the not-found value of getFieldIndexByName; it cannot be a real position,
				// because found positions start at 1.
				if (idxByName == 0)
				{
					// The first unknown name stops parsing and the partly filled array is dropped;
					// the message carries the trimmed name, so "id, agee" reports agee without the
					// leading space.
					throw new SQLException("column " + s + " not found.");
				}
				// Positions follow the select list, not the table, and repeats are kept: "id,id"
				// gives {1, 1}, and "age,id" gives {3, 1}.
				outputColIndexes[i] = idxByName;
				i++;
			}
		}
		return outputColIndexes;
	}

	/**
	 * Scans colMetas in order and returns the 1-based position of the first exact, case-sensitive
	 * match, or 0 when none matches. Example: with id, name, age, the name age returns 3 and a
	 * name absent from the table returns 0.
	 */
	protected static int getFieldIndexByName(Meta_DbColumn[] colMetas, String s)
	{
		// Counting starts at 1 to match JDBC column numbering, which is the numbering
		// outputColIndexes stores.
		int i = 1;
		for (Meta_DbColumn col : colMetas)
		{
			if (col.getSqlName().equals(s))
			{
				return i;
			}
			i++;
		}
		return 0;
	}
	/******************************************************************
	 * @see java.sql.ResultSet#wasNull()
	 ******************************************************************/
	@Override
	public boolean wasNull() throws SQLException
	{
		// Throws instead of reporting whether the last read was SQL NULL, so after any read a
		// caller must judge nulls from the returned value alone.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/******************************************************************
	 * @see java.sql.ResultSet#getBoolean(int)
	 ******************************************************************/
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException
	{
		// Throws SQLException for every columnIndex, whether it is valid, zero or beyond the
		// column count; no range check is made before the throw.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/******************************************************************
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getByte(int)
	 ******************************************************************/
	@Override
	public byte getByte(int columnIndex) throws SQLException
	{
		// No byte conversion happens here; a subclass must override this for byte reads to work,
		// and until then each call ends in SQLException.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public short getShort(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Numeric getters by index fail before touching any row state, so calling them before or after
	 * a subclass's next makes no difference to the outcome.
	 */
	@Override
	public int getInt(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public long getLong(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * getDouble and getFloat by index behave like the integer getters: the column type recorded in
	 * colMetas is never consulted.
	 */
	@Override
	public double getDouble(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/******************************************************************
	 * @param columnIndex
	 * @param scale
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getBigDecimal(int, int)
	 ******************************************************************/
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException
	{
		// The scale overload throws as well, so neither form of BigDecimal access by index gives a
		// value from this base class.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Date, Time and Timestamp getters by index throw without looking at colMetas, so a date-typed
	 * column in the metadata does not change the result.
	 */
	@Override
	public Date getDate(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Stream getters by index throw before any stream is opened, so nothing needs to be closed
	 * after the exception.
	 */
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/******************************************************************
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getUnicodeStream(int)
	 ******************************************************************/
	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		// The Unicode stream form throws like the other stream getters, for any columnIndex.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Reading by label throws before any name lookup; getColIdx_ByName is not called on this path,
	 * so a misspelt label and a correct one fail in the same way.
	 */
	@Override
	public String getString(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public short getShort(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Label-based typed getters mirror the index-based ones: each throws SQLException and leaves
	 * the result set unchanged.
	 */
	@Override
	public int getInt(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public long getLong(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException
	{
		// getDouble by label throws for any label, including null, because the label is never
		// examined.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/******************************************************************
	 * @param columnLabel
	 * @param scale
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getBigDecimal(java.lang.String, int)
	 ******************************************************************/
	@Override
	public BigDecimal getBigDecimal(String columnLabel, int scale)
			throws SQLException
	{
		// The scale overload by label throws for every scale value, negative ones included.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException
	{
		// Date, Time and Timestamp getters by label throw without resolving the label to a column.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException
	{
		// Stream getters by label throw for any label, so no stream is opened and nothing needs
		// closing afterwards.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/*********************************************************************
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getUnicodeStream(java.lang.String)
	 *********************************************************************/
	@Override
	public InputStream getUnicodeStream(String columnLabel) throws SQLException
	{
		// The Unicode stream form by label throws like the index-based one.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		// Throws rather than returning a warning chain or null, so a caller that collects warnings
		// after a query receives an SQLException instead.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void clearWarnings() throws SQLException
	{
		// clearWarnings throws too, so a caller that clears warnings as a routine step must catch
		// the exception.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public String getCursorName() throws SQLException
	{
		// No cursor name is returned for this result set; the call throws instead.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		// Metadata is not offered through the interface; column names and order are available to
		// subclasses through colMetas and outputColIndexes instead.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException
	{
		// Generic object access by index throws; only methods a subclass overrides can return
		// column values.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException
	{
		// Generic object access by label throws before the label is resolved.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/*********************************************************************
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#findColumn(java.lang.String)
	 *********************************************************************/
	@Override
	public int findColumn(String columnLabel) throws SQLException
	{
		// Throws for every label, so label-to-index mapping is not reachable through the ResultSet
		// interface, though getFieldIndexByName computes the same 1-based number inside the class.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/*********************************************************************
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getCharacterStream(int)
	 *********************************************************************/
	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		// Character streams by index throw before any Reader is created.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/*********************************************************************
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getCharacterStream(java.lang.String)
	 *********************************************************************/
	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException
	{
		// Character streams by label throw before any Reader is created or the label is resolved.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/*********************************************************************
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getBigDecimal(int)
	 *********************************************************************/
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		// The scale-free BigDecimal getter by index throws, like the scale overload.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getBigDecimal(java.lang.String)
	 *************************************************************************/
	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException
	{
		// The scale-free BigDecimal getter by label throws, for any label.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#isBeforeFirst()
	 *************************************************************************/
	@Override
	public boolean isBeforeFirst() throws SQLException
	{
		// Cursor position queries throw no matter how far a subclass has advanced, so callers
		// cannot ask whether they stand before the first row.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#isAfterLast()
	 *************************************************************************/
	@Override
	public boolean isAfterLast() throws SQLException
	{
		// isAfterLast throws as well, so the end of the rows can only be detected through the
		// result of the subclass's next.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#isFirst()
	 *************************************************************************/
	@Override
	public boolean isFirst() throws SQLException
	{
		// isFirst throws for every cursor position.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#isLast()
	 *************************************************************************/
	@Override
	public boolean isLast() throws SQLException
	{
		// isLast throws for every cursor position.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @throws SQLException
	 * @see java.sql.ResultSet#beforeFirst()
	 *************************************************************************/
	@Override
	public void beforeFirst() throws SQLException
	{
		// Repositioning calls throw, leaving forward movement through the subclass's next as the
		// way to walk rows.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @throws SQLException
	 * @see java.sql.ResultSet#afterLast()
	 *************************************************************************/
	@Override
	public void afterLast() throws SQLException
	{
		// afterLast throws, so a caller cannot skip past the remaining rows through this method.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#first()
	 *************************************************************************/
	@Override
	public boolean first() throws SQLException
	{
		// first throws instead of moving the cursor back, so rows already passed cannot be read
		// again through this class.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#last()
	 *************************************************************************/
	@Override
	public boolean last() throws SQLException
	{
		// last throws, so a caller cannot jump to the final row.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getRow()
	 *************************************************************************/
	@Override
	public int getRow() throws SQLException
	{
		// getRow throws, so the current row number is not exposed through the interface.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @param row
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#absolute(int)
	 *************************************************************************/
	@Override
	public boolean absolute(int row) throws SQLException
	{
		// absolute throws for every argument, including 0 and negative values.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @param rows
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#relative(int)
	 *************************************************************************/
	@Override
	public boolean relative(int rows) throws SQLException
	{
		// relative throws for every argument, including 0.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#previous()
	 *************************************************************************/
	@Override
	public boolean previous() throws SQLException
	{
		// previous throws, so backward movement is not available.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @param direction
	 * @throws SQLException
	 * @see java.sql.ResultSet#setFetchDirection(int)
	 *************************************************************************/
	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		// Fetch hints are rejected rather than ignored: setting a direction throws, so a caller
		// that sets it routinely must catch the SQLException.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getFetchDirection()
	 *************************************************************************/
	@Override
	public int getFetchDirection() throws SQLException
	{
		// getFetchDirection throws instead of reporting a default direction.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @param rows
	 * @throws SQLException
	 * @see java.sql.ResultSet#setFetchSize(int)
	 *************************************************************************/
	@Override
	public void setFetchSize(int rows) throws SQLException
	{
		// setFetchSize throws for every value, 0 included.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getFetchSize()
	 *************************************************************************/
	@Override
	public int getFetchSize() throws SQLException
	{
		// getFetchSize throws instead of returning a size.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getType()
	 *************************************************************************/
	@Override
	public int getType() throws SQLException
	{
		// getType throws instead of returning a cursor type constant, so code that branches on the
		// type cannot read it here.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getConcurrency()
	 *************************************************************************/
	@Override
	public int getConcurrency() throws SQLException
	{
		// getConcurrency throws instead of returning a concurrency constant.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#rowUpdated()
	 *************************************************************************/
	@Override
	public boolean rowUpdated() throws SQLException
	{
		// Row change checks throw, because no row is ever changed through this class.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#rowInserted()
	 *************************************************************************/
	@Override
	public boolean rowInserted() throws SQLException
	{
		// rowInserted throws like rowUpdated.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#rowDeleted()
	 *************************************************************************/
	@Override
	public boolean rowDeleted() throws SQLException
	{
		// rowDeleted throws like rowUpdated.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @param columnIndex
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNull(int)
	 *************************************************************************/
	@Override
	public void updateNull(int columnIndex) throws SQLException
	{
		// Update methods by index all throw, so no value is written back to the file or through
		// tableSession from this class.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**************************************************************************
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBoolean(int, boolean)
	 *************************************************************************/
	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException
	{
		// updateBoolean by index throws for both values of x.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateByte(int, byte)
	 */
	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException
	{
		// updateByte by index throws for every value of x.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * updateInt, like the other numeric updates below, throws without checking columnIndex.
	 */
	@Override
	public void updateInt(int columnIndex, int x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * updateString by index throws for any string, null included.
	 */
	@Override
	public void updateString(int columnIndex, String x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Date and time updates by index throw before x is read.
	 */
	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/*****************************************************************************
	 * @param columnIndex
	 * @param x
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, int)
	 *****************************************************************************/
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException
	{
		// Stream updates with an int length throw before reading any bytes from x, so the stream's
		// position is unchanged.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * updateCharacterStream with an int length throws before reading from x.
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * updateObject throws for any object and any scaleOrLength.
	 */
	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Update methods by label throw before the label is resolved, so an unknown label gives the
	 * same message as a known one.
	 */
	@Override
	public void updateNull(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateInt(String columnLabel, int x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateLong(String columnLabel, long x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * updateString by label throws for any value.
	 */
	@Override
	public void updateString(String columnLabel, String x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateDate(String columnLabel, Date x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp x)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Stream updates by label with an int length throw before any stream is read.
	 */
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x,
			int length) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader,
			int length) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/***************************************************************************
	 * @param columnLabel
	 * @param x
	 * @param scaleOrLength
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, int)
	 ***************************************************************************/
	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength)
			throws SQLException
	{
		// updateObject by label throws for any object and scaleOrLength.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Row writes such as insertRow throw, so no new row reaches the underlying file through this
	 * class.
	 */
	@Override
	public void insertRow() throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * updateRow throws, so pending updates, of which none can exist here, are never written.
	 */
	@Override
	public void updateRow() throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * deleteRow throws, so no row is removed from the file through this class.
	 */
	@Override
	public void deleteRow() throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * refreshRow throws rather than rereading the current row.
	 */
	@Override
	public void refreshRow() throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * cancelRowUpdates throws, though no updates can be pending.
	 */
	@Override
	public void cancelRowUpdates() throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * moveToInsertRow throws, so there is no insert row to move to.
	 */
	@Override
	public void moveToInsertRow() throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * moveToCurrentRow throws, matching moveToInsertRow.
	 */
	@Override
	public void moveToCurrentRow() throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Statement getStatement() throws SQLException
	{
		// No Statement reference is held in the fields, and the call throws rather than returning
		// one.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/********************************************************************
	 * @param columnIndex
	 * @param map
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getObject(int, java.util.Map)
	 *********************************************************************/
	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map)
			throws SQLException
	{
		// Type-map lookups by index throw for any map, including an empty or null one.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Blob and Clob getters throw before any large object is created.
	 */
	@Override
	public Blob getBlob(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * getArray by index throws, so no SQL array is built from a column.
	 */
	@Override
	public Array getArray(int columnIndex) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/********************************************************************
	 * @param columnLabel
	 * @param map
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getObject(java.lang.String, java.util.Map)
	 *********************************************************************/
	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map)
			throws SQLException
	{
		// Type-map lookups by label throw for any map and label.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Blob and Clob getters by label throw before the label is resolved.
	 */
	@Override
	public Blob getBlob(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * getArray by label throws like the index form.
	 */
	@Override
	public Array getArray(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/********************************************************************
	 * @param columnIndex
	 * @param cal
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getDate(int, java.util.Calendar)
	 *********************************************************************/
	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException
	{
		// Calendar-aware date getters throw before the Calendar is read, so a null cal also gives
		// SQLException, not NullPointerException.
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Calendar-aware time getters throw before the Calendar is read.
	 */
	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * Calendar-aware timestamp getters throw before the Calendar is read.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/***************************************************************************
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getURL(int)
	 ***************************************************************************/
	@Override
	public URL getURL(int columnIndex) throws SQLException
	{
		// getURL by index throws, so no URL is parsed from any column.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getURL(java.lang.String)
	 */
	@Override
	public URL getURL(String columnLabel) throws SQLException
	{
		// getURL by label throws like the index form.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateRef(int, java.sql.Ref)
	 */
	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException
	{
		// updateRef throws for any Ref, null included.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateRef(java.lang.String, java.sql.Ref)
	 */
	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBlob(int, java.sql.Blob)
	 */
	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException
	{
		// updateBlob with a Blob throws before the Blob is read.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBlob(java.lang.String, java.sql.Blob)
	 */
	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateClob(int, java.sql.Clob)
	 */
	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException
	{
		// updateClob with a Clob throws before the Clob is read.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateClob(java.lang.String, java.sql.Clob)
	 */
	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateArray(int, java.sql.Array)
	 */
	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException
	{
		// updateArray throws for any Array, null included.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateArray(java.lang.String, java.sql.Array)
	 */
	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getRowId(int)
	 */
	@Override
	public RowId getRowId(int columnIndex) throws SQLException
	{
		// getRowId throws, so file rows have no RowId through this interface.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getRowId(java.lang.String)
	 */
	@Override
	public RowId getRowId(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateRowId(int, java.sql.RowId)
	 */
	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException
	{
		// updateRowId throws for any RowId.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateRowId(java.lang.String, java.sql.RowId)
	 */
	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getHoldability()
	 */
	@Override
	public int getHoldability() throws SQLException
	{
		// getHoldability throws instead of returning a holdability constant.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#isClosed()
	 */
	@Override
	public boolean isClosed() throws SQLException
	{
		// isClosed throws instead of returning a boolean, so a caller cannot probe the state of
		// this result set through it; closing itself belongs to the subclass's close.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param nString
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNString(int, java.lang.String)
	 */
	@Override
	public void updateNString(int columnIndex, String nString)
			throws SQLException
	{
		// National-character string updates throw like updateString.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param nString
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNString(java.lang.String, java.lang.String)
	 */
	@Override
	public void updateNString(String columnLabel, String nString)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param nClob
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNClob(int, java.sql.NClob)
	 */
	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException
	{
		// NClob updates throw before nClob is read.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param nClob
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNClob(java.lang.String, java.sql.NClob)
	 */
	@Override
	public void updateNClob(String columnLabel, NClob nClob)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getNClob(int)
	 */
	@Override
	public NClob getNClob(int columnIndex) throws SQLException
	{
		// NClob getters throw, like the Clob getters.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getNClob(java.lang.String)
	 */
	@Override
	public NClob getNClob(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getSQLXML(int)
	 */
	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		// SQLXML getters throw, so no XML value is built from a column.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getSQLXML(java.lang.String)
	 */
	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param xmlObject
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateSQLXML(int, java.sql.SQLXML)
	 */
	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject)
			throws SQLException
	{
		// SQLXML updates throw before xmlObject is read.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param xmlObject
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateSQLXML(java.lang.String, java.sql.SQLXML)
	 */
	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getNString(int)
	 */
	@Override
	public String getNString(int columnIndex) throws SQLException
	{
		// getNString throws for every column, separate from getString(int), which a subclass
		// defines.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getNString(java.lang.String)
	 */
	@Override
	public String getNString(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getNCharacterStream(int)
	 */
	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException
	{
		// National character streams throw before any Reader is created.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getNCharacterStream(java.lang.String)
	 */
	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader, long)
	 */
	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException
	{
		// National character stream updates with a long length throw before reading x.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param reader
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader, long)
	 */
	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader,
			long length) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, long)
	 */
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException
	{
		// Stream updates with a long length throw before reading any input, as the int-length
		// forms do.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, long)
	 */
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, long)
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param x
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, long)
	 */
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x,
			long length) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param x
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, long)
	 */
	@Override
	public void updateBinaryStream(String columnLabel, InputStream x,
			long length) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param reader
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, long)
	 */
	@Override
	public void updateCharacterStream(String columnLabel, Reader reader,
			long length) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param inputStream
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBlob(int, java.io.InputStream, long)
	 */
	@Override
	public void updateBlob(int columnIndex, InputStream inputStream,
			long length) throws SQLException
	{
		// Blob updates from a stream with a length throw before the stream is read.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param inputStream
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBlob(java.lang.String, java.io.InputStream, long)
	 */
	@Override
	public void updateBlob(String columnLabel, InputStream inputStream,
			long length) throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param reader
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateClob(int, java.io.Reader, long)
	 */
	@Override
	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException
	{
		// Clob updates from a Reader with a length throw before the Reader is read.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param reader
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateClob(java.lang.String, java.io.Reader, long)
	 */
	@Override
	public void updateClob(String columnLabel, Reader reader, long length)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param reader
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNClob(int, java.io.Reader, long)
	 */
	@Override
	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException
	{
		// NClob updates from a Reader with a length throw before the Reader is read.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param reader
	 * @param length
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNClob(java.lang.String, java.io.Reader, long)
	 */
	@Override
	public void updateNClob(String columnLabel, Reader reader, long length)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader)
	 */
	@Override
	public void updateNCharacterStream(int columnIndex, Reader x)
			throws SQLException
	{
		// Stream updates without a length throw before any input is read, matching the
		// length-taking forms.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param reader
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader)
	 */
	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream)
	 */
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream)
	 */
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader)
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader x)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream)
	 */
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param x
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream)
	 */
	@Override
	public void updateBinaryStream(String columnLabel, InputStream x)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param reader
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader)
	 */
	@Override
	public void updateCharacterStream(String columnLabel, Reader reader)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param inputStream
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBlob(int, java.io.InputStream)
	 */
	@Override
	public void updateBlob(int columnIndex, InputStream inputStream)
			throws SQLException
	{
		// Blob updates from a stream without a length throw before the stream is read.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param inputStream
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateBlob(java.lang.String, java.io.InputStream)
	 */
	@Override
	public void updateBlob(String columnLabel, InputStream inputStream)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param reader
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateClob(int, java.io.Reader)
	 */
	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException
	{
		// Clob updates from a Reader without a length throw before the Reader is read.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param reader
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateClob(java.lang.String, java.io.Reader)
	 */
	@Override
	public void updateClob(String columnLabel, Reader reader)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param reader
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNClob(int, java.io.Reader)
	 */
	@Override
	public void updateNClob(int columnIndex, Reader reader)
			throws SQLException
	{
		// NClob updates without a length throw before the Reader is read.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param reader
	 * @throws SQLException
	 * @see java.sql.ResultSet#updateNClob(java.lang.String, java.io.Reader)
	 */
	@Override
	public void updateNClob(String columnLabel, Reader reader)
			throws SQLException
	{
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param iface
	 * @return
	 * @throws SQLException
	 * @see java.sql.Wrapper#unwrap(java.lang.Class)
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// unwrap throws even when iface is ResultSet or this class, so callers cannot reach a
		// subclass through the Wrapper interface.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param iface
	 * @return
	 * @throws SQLException
	 * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// isWrapperFor throws instead of answering true or false, even for ResultSet.class.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnIndex
	 * @param type
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getObject(int, java.lang.Class)
	 */
	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
	{
		// The Class-typed getObject by index throws for any requested type, including String.
		throw new SQLException("FileResultSet不支持该方法");
	}

	/**
	 * @param columnLabel
	 * @param type
	 * @return
	 * @throws SQLException
	 * @see java.sql.ResultSet#getObject(java.lang.String, java.lang.Class)
	 */
	@Override
	public <T> T getObject(String columnLabel, Class<T> type)
			throws SQLException
	{
		// The Class-typed getObject by label throws for any label and type, the last of the
		// methods here that fail in this way.
		throw new SQLException("FileResultSet不支持该方法");
	}
}
