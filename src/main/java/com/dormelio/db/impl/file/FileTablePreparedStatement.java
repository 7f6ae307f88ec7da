/*
 * Collects rows of string values through the JDBC PreparedStatement interface and writes each row
 * as one text line to a BufferedWriter. The constructor resolves the column list into an index
 * array, whose length fixes how many parameters a row holds. Callers fill a row with setString,
 * queue it with addBatch, and later call executeBatch, which drains the queue in insertion order
 * and asks the session to join each row into a line. Every other setter and execute method throws
 * SQLException. Nothing in this class flushes or closes the writer, so that is left to whoever
 * supplied it.
 */
package com.dormelio.db.impl.file;

import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

/**
 *
 * 当前java.sql.PreparedStatement对应生成文件流，executeBatch()时将填充的行写入文件；
 *
 */
public class FileTablePreparedStatement implements PreparedStatement {
    private static final Log log = LogFactory.getLog();
    /**
     * 填充进入buffer的数据
     */
    protected Queue<Object[]> buffer = new LinkedList<Object[]>();
    protected int totalLineNo = 0;
    protected static final int BUFFER_SIZE = 1024;

    /**
     * Destination for the joined lines; executeBatch writes a line and a line separator per row
     * but does not flush, so output may stay in the writer's buffer until its owner flushes or
     * closes it.
     */
    final BufferedWriter fileWriter;

    final I_FileTableRecordParser fileTableHandler;

    /**
     * Turns a queued row plus the output index array into the text of one line; held through the
     * interface even though the constructor takes the concrete session class.
     */
    final I_FileTableSession tableSession;

    /**
     * Read only by the constructor, where the column string is matched against these column
     * descriptions to build the index array.
     */
    final Meta_DbColumn[] colMetas;

    /**
     * One entry per output column as resolved from the constructor's column string; its length is
     * the row width, so it bounds the parameter indexes setString accepts, and it is passed
     * unchanged with every row to getCombineRow.
     */
    final int[] outputColIndexes;

    /**
     * 对应一行数据，依次使用setXXX(),addBatch()填充数据，并放入填充队列buffer中
     */
    Object[] rowData = null;

    /**
     * Always throws, so every usable instance comes from the full constructor below, which
     * supplies the writer, columns and session.
     */
    public FileTablePreparedStatement() throws SQLException{
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * The column string is resolved against colMetas by FileResultSet_Impl.getIndexesBySqlName; if
     * it yields three indexes, each row has three slots and setString accepts indexes 1 to 3.
     */
    public FileTablePreparedStatement(BufferedWriter fileWriter, String columns, Meta_DbColumn[] colMetas, I_FileTableRecordParser fileTableHandler, FileTableSessionImpl fileTableSessionImpl) throws SQLException {

        this.fileWriter = fileWriter;
        this.fileTableHandler = fileTableHandler;
        this.tableSession = fileTableSessionImpl;
        this.colMetas = colMetas;
        this.outputColIndexes = FileResultSet_Impl.getIndexesBySqlName(columns, colMetas);
        // Must run after outputColIndexes is assigned, because clearRowData sizes the row array
        // from its length; calling it earlier would dereference a null array.
        clearRowData();
    }

    /**
     * Allocates a new array instead of blanking the old one, because addBatch has already put the
     * old array in the queue by reference; reusing it would overwrite a row waiting to be written.
     */
    private void clearRowData() {
        rowData = new Object[outputColIndexes.length];
        for (int i = 0; i < rowData.length; i++) {
            // Slots never set before addBatch reach getCombineRow as empty strings rather than
            // null.
            rowData[i] = "";
        }
    }

    /**
     * The statement has no query or update form; rows reach the file only through addBatch and
     * executeBatch.
     */
    @Override
    public ResultSet executeQuery() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int executeUpdate() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * Like every setter here other than setString, this throws; callers must turn numbers, dates
     * and other values into strings themselves before setting them.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        // Parameter indexes are 1-based as in JDBC: with a three-slot row, index 1 fills slot 0
        // and index 3 fills slot 2, while 0 or 4 throws. The value is stored as given, so a null
        // string replaces the empty-string default, and setting the same index twice keeps the
        // last value.
        if (parameterIndex >= 1 && parameterIndex <= rowData.length) {
            rowData[parameterIndex - 1] = x;
        } else {
            throw new SQLException("parameterIndex错误：" + parameterIndex);
        }
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * 不支持该方法
     * @param parameterIndex
     * @param x
     * @param length
     * @throws SQLException
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * Throws rather than resetting, so values already set on the current row stay until they are
     * overwritten or addBatch moves the row into the queue.
     */
    @Override
    public void clearParameters() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public boolean execute() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * Queues the current row and starts a fresh one. Calling it with no setString calls queues a
     * row of empty strings. The queue has no size limit, so rows accumulate in memory until
     * executeBatch drains them.
     */
    @Override
    public void addBatch() throws SQLException {
        // The array itself is queued, not a copy, which is why clearRowData must allocate a new
        // array immediately afterwards.
        buffer.add(rowData);
        clearRowData();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {

        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {

        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {

        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {

        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    /**
     * The SQL-text variants of execute, query and update throw as well, since this statement has
     * no SQL to run.
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * Does nothing: the writer stays open, and rows queued by addBatch but not yet passed to
     * executeBatch stay in the buffer without being written.
     */
    @Override
    public void close() throws SQLException {

    }

    /**
     * Statement settings such as field size, row limits, escape processing and timeouts throw
     * instead of being silently ignored, so generic JDBC code that sets them will fail on this
     * statement.
     */
    @Override
    public int getMaxFieldSize() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int getMaxRows() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void cancel() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void clearWarnings() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public boolean execute(String sql) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int getUpdateCount() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public int getFetchDirection() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public int getFetchSize() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int getResultSetType() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * Only parameter rows can be batched; adding SQL text to the batch throws.
     */
    @Override
    public void addBatch(String sql) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    /**
     * Throws, so rows that have been queued can leave the buffer only by being written through
     * executeBatch.
     */
    @Override
    public void clearBatch() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * Writes every queued row and reports one combined count instead of one count per row. After
     * three addBatch calls it writes three lines and returns {3}; with an empty queue it writes
     * nothing and returns {0}.
     */
    @Override
    public int[] executeBatch() throws SQLException {
        try {
            // The size is taken before the loop because poll empties the queue, which would leave
            // zero to report afterwards.
            int i = buffer.size();
            // poll takes rows from the head of the queue, so lines come out in the same order as
            // the addBatch calls that queued them, and null marks the end of the queue.
            Object[] row = buffer.poll();
            while (row != null) {
                // The whole row goes to the session together with the index array; how the values
                // are arranged and separated within the line is decided there.
                String lineText = tableSession.getCombineRow(row, outputColIndexes);
                // 将当前行拼合输出
                fileWriter.write(lineText);
                // BufferedWriter.newLine writes the platform line separator, so line endings
                // follow the system running the code rather than a fixed character.
                fileWriter.newLine();
                row = buffer.poll();
            }
            return new int[]{i};
        } catch (IOException ex) {
            // Only the text of the IOException is carried into the SQLException, not the exception
            // itself. The row being written when the error happened has already been polled out of
            // the queue, while later rows stay queued and a further executeBatch call would write
            // them and report only their count.
            throw new SQLException(ex.toString());
        }
    }

    /**
     * Owner and status queries throw as well, so code that asks for the connection or result
     * information of a statement gets an exception here.
     */
    @Override
    public Connection getConnection() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * Throws even though close has no effect, so generic code that checks isClosed, wrapping or
     * pooling on any statement will get an exception here.
     */
    @Override
    public boolean isClosed() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public boolean isPoolable() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * Wrapper queries throw rather than returning false, so callers cannot probe this object for
     * other interfaces.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }

    /**
     * Completion-based closing is not available; the statement never closes itself, and its owner
     * keeps responsibility for the writer.
     */
    @Override
    public void closeOnCompletion() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");

    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        throw new SQLException("FileTablePreparedStatement不支持该方法");
    }
}
