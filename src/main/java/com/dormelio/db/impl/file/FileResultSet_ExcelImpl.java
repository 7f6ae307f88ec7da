/*
 * Reads rows from the sheets of an Excel workbook through the jxl library and serves them as a
 * result set. open must run first: it loads the workbook, picks the data sheets by the model's
 * selection mode and parses the columns to check. Each next call fills the queue one sheet at a
 * time and passes over sheets that yield nothing, then takes one row. Rows are read either from a
 * fixed start coordinate or by scanning for group labels. Each row goes through the table
 * session's parseLineCells before it is queued, and getString reads the current row with 1-based
 * indexes.
 */
package com.dormelio.db.impl.file;

import com.dormelio.db.meta.file.model.Meta_ExcelFileDataModel;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Stringtool;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;

public class FileResultSet_ExcelImpl extends FileResultSet_Impl
{
	final Meta_ExcelFileDataModel excelDataModel;

	Workbook myWorkbook = null;
	final List<Sheet> dataSheets = new ArrayList<Sheet>();
	/**
	 * Index of the next sheet to read into buf. It only grows, which is what ends the loop in
	 * next.
	 */
	int nextIdx_toRead = 0;
	
	public FileResultSet_ExcelImpl(String fileName, String columns, Meta_DbColumn[] colMetas
			, I_FileTableRecordParser fileTableHandler, I_FileTableSession tableSession
			, Meta_ExcelFileDataModel excelDataModel)throws SQLException 
	{
		super(fileName, columns, colMetas, fileTableHandler, tableSession);
		this.excelDataModel = excelDataModel;
		if(excelDataModel==null) {
			throw new SQLException("excelDataModel \u4e3a\u7a7a");
		}
	}
	
	

	/**
	 * Holds every parsed row of the sheets read so far; next polls one row at a time into rowData.
	 */
	final Queue<Object[]> buf = new ConcurrentLinkedQueue<Object[]>();
	/**
	 * Reads the whole of one sheet into buf and advances nextIdx_toRead even when that sheet gives
	 * no rows. A data start mode other than the two handled adds nothing, and the index still
	 * moves on.
	 */
	protected void checkBuffer() throws SQLException 
	{
		if(nextIdx_toRead >= dataSheets.size()) return;
		
		final Sheet st = dataSheets.get(nextIdx_toRead);

		switch (excelDataModel.getDataStartMode()) {
		case ByCoordinate:
			fillData_ByCoordinate(st);
			break;
		case ByKeyUnit:
			fillData_ByKeyUnit(st);
			break;
		default:
			break;
		}
		
		nextIdx_toRead++;
	}
	
	Object[] rowData = null;


	@Override
	public boolean next() throws SQLException 
	{
		// 跳过没有数据的sheet，直到取到数据或sheet读完。
		while(buf.isEmpty() && nextIdx_toRead < dataSheets.size()) 
		{
			try {
				checkBuffer();
			}catch(Exception ex) {
				log.error("checkBuffer: "+ex.getMessage(), ex);
				throw new SQLException("checkBuffer:"+ex.getMessage());
			}
		}
		
		rowData = buf.poll();
		return rowData!=null;
	}

	@Override
	public void close() throws SQLException 
	{
        log.debug("excel close:(%s).", fileName );
        if(myWorkbook!=null)
        {
            // A workbook is only present after open, so calling close without open does nothing.
            myWorkbook.close();
        }
	}

	@Override
	public String getString(int columnIndex) throws SQLException 
	{
		// Indexes are 1-based as in JDBC: for a 4-column row, 1..4 are valid and 0 or 5 throw.
		if(columnIndex<1 || columnIndex > rowData.length) {
			throw new SQLException("columnIndex\u9519\u8bef\uff1a"+columnIndex);
		}
		final Object o = rowData[columnIndex-1];
		return o==null ? null : o.toString();
	}

	public void open() throws SQLException  
	{
		if(excelDataModel==null) {
			throw new SQLException("excelDataModel \u4e3a\u7a7a");
		}

		log.debug("excel open:(%s)...", fileName );
        final File file = new File(fileName);
        
        try {
        	myWorkbook = Workbook.getWorkbook(file);
        	
        	// Sheets are read in the order added here; with AllSheet that is the workbook's own
        	// sheet order.
        	switch (excelDataModel.getSheetSelectMode()) {
        	case AllSheet:
        	{
        		for(final Sheet sh : myWorkbook.getSheets()) {
        			dataSheets.add(sh);
        		}
        		break;
        	}
        	case BySheetIdx:
        	{
        		dataSheets.add(myWorkbook.getSheet(excelDataModel.getDataSheetIdx()));
        		break;
        	}
        	case BySheetName:
        	{
        		dataSheets.add(myWorkbook.getSheet(excelDataModel.getDataSheetName()));
        		break;
        	}
			default:
				break;
        	}
        	// Prepares the column list that checkLineData uses in ByKeyUnit mode, so this call
        	// must come before any next.
        	excelDataModel.parseDataChkColumns();
        }catch(Exception ex) {
			log.error("open excel: "+ex.getMessage(), ex);
			throw new SQLException("open excel: "+ex.getMessage());
        }
	}
	
	private void fillData_ByCoordinate(final Sheet st) throws SQLException 
	{
		// With a start y of 3, reading begins at 0-based row 2, and every row from there to the
		// sheet's end is read.
		int row = excelDataModel.getStartCoordinate_y() - 1; // excel是 1 开始，程序和column 是 0开始。
		if(row<0) {
			throw new SQLException("StartCoordinate_y err:"+excelDataModel.getStartCoordinate_y());
		}
		
		final int colno_sheetName = getColIdx_ByName( excelDataModel.getSheelBindTarget());

		for(  ; row < st.getRows() ; row++)
		{
			String[] fullRowData = new String[colMetas.length];
			// x restarts for every row. With a start x of 2 and 4 column metas, each row reads
			// 0-based columns 1 to 4 into slots 0 to 3.
			int x = excelDataModel.getStartCoordinate_x() - 1;
			if(x<0) {
				throw new SQLException("StartCoordinate_x err:"+excelDataModel.getStartCoordinate_x());
			}
			for (int col = 0; col < colMetas.length; col++) 
			{
				final Cell c = st.getCell(x, row);
				fullRowData[col] = c.getContents();
				
				final Cell xy = getMergeOwnerCell(st, x, row);
				if(xy!=null) {
					log.debug("\u53d1\u73b0\u5408\u5e76\u5355\u5143\u683c:%d,%d  \u88ab%d,%d\u5408\u5e76", x, row
							, xy.getColumn(), xy.getRow());
					if( excelDataModel.isDataParseSkipOnMergereCell()) {
						// When merged cells are to be skipped, the whole row is dropped, and the
						// cells after the merged one are not read.
						fullRowData = null;
						break;
					}
				}
				
				x++;
			}
			
			if(fullRowData != null) {
				if(colno_sheetName!=-1)
				{
					// The sheet name overwrites whatever cell value was read into the bound
					// column.
					fullRowData[colno_sheetName] = st.getName();
				}
				
				final Object[] rs = tableSession.parseLineCells(
						totalLineNo, fullRowData, this.outputColIndexes);
				buf.add(rs);
			}
		}
	}
	

    private void fillData_ByKeyUnit(final Sheet st) throws SQLException  
    {
		// The configured keyword uses * as a wildcard: "Group*" becomes the regex "Group.*", which
		// matches "Group A".
		final String patternTxt = excelDataModel.getGrpKeywordPattern().replace("*", ".*");
		final Pattern pattern = Regxtool.compileRegularX(patternTxt, false, false);
		if(  pattern==null){
			throw new SQLException("compileRegularX err:"+patternTxt);
		}
		
		final int colno_sheetName = getColIdx_ByName( excelDataModel.getSheelBindTarget());
		
		final int colno_Grp = getColIdx_ByName( excelDataModel.getGroupLabelBindCol());
		final int[] grpLabelPositions = Stringtool.splitToIntegers(excelDataModel.getGrpLabelPos());
		String grpContent = "";

		rowLoop:
		for (int row = 0; row < st.getRows(); row++) 
		{
			// A row matching the group label is a header. Its text becomes grpContent for the rows
			// after it, and the header row itself is not emitted. Rows before the first header get
			// the empty string.
			final int grpCol = checkGrpLabelCol(st, row, grpLabelPositions, pattern);
			if(grpCol!=-1) {
				grpContent = st.getCell(grpCol, row).getContents();
				continue;
			}

			final String[] fullRowData = new String[colMetas.length];
			// Reads from column 0 up to the smaller of the sheet width and the column count. Slots
			// past the sheet's last column stay null.
			for (int col = 0; col < Math.min(st.getColumns(), colMetas.length) ; col++) 
			{
				final Cell c = st.getCell(col, row);
				fullRowData[col] = c.getContents();
				
				final Cell xy = getMergeOwnerCell(st, col, row);
				if(xy!=null) {
					log.debug("%s:\u53d1\u73b0\u5408\u5e76\u5355\u5143\u683c:%d,%d  \u88ab%d,%d\u5408\u5e76", fileName, col, row
							, xy.getColumn(), xy.getRow());
					if( excelDataModel.isDataParseSkipOnMergereCell()) {
						//跳过含合并单元格的整行。
						continue rowLoop;
					}
				}
			}

			// Rows rejected by the data check are logged and dropped before any bound columns are
			// filled.
			if(!checkLineData(st, row )) {
				log.debug("%s: \u884c%d\u6570\u636e\u68c0\u9a8c\u62d2\u7edd\u3002\u88ab\u4e22\u5f03\u3002", fileName, row);
				continue;
			}
			
			if(colno_sheetName!=-1)
			{
				fullRowData[colno_sheetName] = st.getName();
			}
			
			if(colno_Grp!=-1)
			{
				fullRowData[colno_Grp] = grpContent;
			}
			
			final Object[] rs = tableSession.parseLineCells(
					totalLineNo, fullRowData, this.outputColIndexes);
			buf.add(rs);
		}
	}


	/**
	 * 查找坐标的cell归属的单元格。
	 */
	private Cell getMergeOwnerCell(Sheet st, int x, int row) 
	{
		// Scans every merged range for each cell with inclusive bounds. A cell that is itself the
		// top-left of a range also gets a non-null result, so a row holding a merge's anchor
		// counts as merged.
		for(Range r : st.getMergedCells()) 
		{
			final Cell topLeft = r.getTopLeft();
			final Cell bottonRight = r.getBottomRight();
			
			if(x>=topLeft.getColumn() && row >= topLeft.getRow()
					&& x<=bottonRight.getColumn() && row<=bottonRight.getRow()) 
			{
				return topLeft;
			}
		}
		return null;
	}

	private int checkGrpLabelCol(Sheet st, int row, int[] grpLabelPositions, Pattern p) throws SQLException 
	{
		for(int col : grpLabelPositions) 
		{
			// Positions are 1-based. For positions {2,5}, 0-based columns 1 and 4 are tested, and
			// the first match returns its 0-based index. A position of 0 or less throws.
			if(--col<0) { //配置的列从1开始, 校正回0开始.
				throw new SQLException("checkGrpLabelCol col err:"+(col+1));
			}
			
			final Cell cell = st.getCell(col, row);
			// A missing cell ends the search at once with -1, even if later positions remain.
			if(cell==null) return -1;
			final String s = cell.getContents();
			if(s==null) continue;
			if (p.matcher(s).matches()) {
				return col;
			}
		}
		return -1;
	}
	
	private boolean checkLineData(final Sheet st, final int row)
	{
		switch (excelDataModel.getDataChkMode()) {
		case NotCheck:
			return true;
		case ByNotNull: 
		{
			// Check columns are used directly as 0-based cell indexes. A missing cell or empty
			// text in any of them rejects the row.
			for(Integer col : excelDataModel.getColumnsToDataChk()) {
				final Cell c = st.getCell(col, row);
				if(c==null || c.getContents()==null || c.getContents().isEmpty()) return false;
			}
			return true;
		}
		case ByNumber: 
		{
			for(Integer col : excelDataModel.getColumnsToDataChk()) {
				final Cell c = st.getCell(col, row);
				if(c==null || c.getContents()==null ) return false;
				// ByNumber needs every check column to pass Stringtool.isDigitString; a null cell
				// or null contents rejects the row first.
				if(!Stringtool.isDigitString(c.getContents())) return false;
			}
			return true;
		}
		default:
			return true;
		}
	}
}
