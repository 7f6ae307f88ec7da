/*
 * Holds the Excel-specific parsing settings of a file table, on top of the shared column map and
 * scripts of Meta_FileDataModel, and JAXB binds it to XML through its getter and setter pairs.
 * Most members are plain properties whose defaults come from the field initializers, and
 * checkFields puts back two of those defaults when they are null. parseDataChkColumns turns the
 * comma-separated dataChkCol text into zero-based indexes held in columnsToDataChk, so it must run
 * after dataChkCol is set and before getColumnsToDataChk is read. The column builders clear or
 * fill the inherited map and then refresh columnList to match.
 */
package com.dormelio.db.meta.file.model;

import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.file.model.Meta_FileTableConst.Excel_DataChkMode;
import com.dormelio.db.meta.file.model.Meta_FileTableConst.Excel_DataStartMode;
import com.dormelio.db.meta.file.model.Meta_FileTableConst.Excel_SheetSelectMode;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.pub.tools.Stringtool;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Meta_ExcelFileDataModel extends Meta_FileDataModel {
	private Meta_FileTableConst.Excel_SheetSelectMode sheetSelectMode = Meta_FileTableConst.Excel_SheetSelectMode.AllSheet;
	private int dataSheetIdx = -1;
	private String dataSheetName = "";
	private String sheelBindTarget = "";
	private Meta_FileTableConst.Excel_DataStartMode dataStartMode = Meta_FileTableConst.Excel_DataStartMode.ByCoordinate;

	private int startCoordinate_x = 1;
	private int startCoordinate_y = 1;

	private String grpLabelPos = "1,2";
	private String grpKeywordPattern = "";
	private int byGrp_xOffset = 1;
	private int byGrp_yOffset = 0;
	private String groupLabelBindCol = "";
    private boolean dataParseSkipOnMergereCell = true;
	private String dataChkCol = "";
	private Meta_FileTableConst.Excel_DataChkMode dataChkMode = Meta_FileTableConst.Excel_DataChkMode.NotCheck;

	/**
	 * Resets the column metadata to empty by clearing the inherited map and installing a fresh
	 * empty columnList, then returns success without reading the passed model, so afterwards both
	 * getColumns and getColumnList are empty.
	 */
	public Ret analMetaFromSampleText(TableModel model) {
		this.columns.clear();
		this.columnList = new ArrayList<Meta_DbColumn>();
		return Ret.getSuccessRet();
	}

	/**
	 * Builds one String column for each comma-separated piece of the line and adds it to the
	 * inherited map; an empty line returns a failure Ret and adds nothing.
	 */
	private Ret analMetaFromDataLine(String line) {
		if (Stringtool.isStringEmpty(line)) {
			return Ret.getFailureRet("line string is empty.");
		}

		Character realSepaSymbol = ',';

		if (realSepaSymbol == null) {
			return Ret.getFailureRet("realSepaSymbol is empty.");
		}

		List<String> ss = Stringtool.split(line, realSepaSymbol);

		for (int i = 0; i < ss.size(); i++) {
			// Names are one-based and zero-padded to two digits: the first piece gives COL_01, the
			// tenth COL_10 and the hundredth COL_100, so every piece of one line gets a distinct
			// name.
			String colname = String.format("COL_%02d", (i + 1));
			// The piece's own length is passed as the fourth constructor argument, for example 3
			// for the piece abc.
			Meta_DbColumn col = new Meta_DbColumn(0, "String", colname, ss.get(i).length(), 0, false, true, false,
                false, "", "String");

			// Each generated column gets a new attribute object with empty scripts and zero
			// positions.
			col.setFileColumnAttr(new MF_FileColumnAttr());
			// The map is not cleared first, so a name already present is replaced at its original
			// position and other existing columns stay.
			this.columns.put(col.getSqlName(), col);
		}

		// Refreshes columnList, which would otherwise still hold only the columns from before this
		// call.
		rebuildColumnList();

		return Ret.getSuccessRet();
	}

	public Excel_SheetSelectMode getSheetSelectMode() {
		return sheetSelectMode;
	}

	public void setSheetSelectMode(Excel_SheetSelectMode sheetSelectMode) {
		this.sheetSelectMode = sheetSelectMode;
	}

	public int getDataSheetIdx() {
		return dataSheetIdx;
	}

	public void setDataSheetIdx(int dataSheetIdx) {
		this.dataSheetIdx = dataSheetIdx;
	}

	public String getDataSheetName() {
		return dataSheetName;
	}

	public void setDataSheetName(String dataSheetName) {
		this.dataSheetName = dataSheetName;
	}

	public String getSheelBindTarget() {
		return sheelBindTarget;
	}

	public void setSheelBindTarget(String sheelBindTarget) {
		this.sheelBindTarget = sheelBindTarget;
	}

	public Excel_DataStartMode getDataStartMode() {
		return dataStartMode;
	}

	public void setDataStartMode(Excel_DataStartMode dataStartMode) {
		this.dataStartMode = dataStartMode;
	}

	public int getStartCoordinate_x() {
		return startCoordinate_x;
	}

	public void setStartCoordinate_x(int startCoordinate_x) {
		this.startCoordinate_x = startCoordinate_x;
	}

	public int getStartCoordinate_y() {
		return startCoordinate_y;
	}

	public void setStartCoordinate_y(int startCoordinate_y) {
		this.startCoordinate_y = startCoordinate_y;
	}

	public String getGrpKeywordPattern() {
		return grpKeywordPattern;
	}

	public void setGrpKeywordPattern(String grpKeywordPattern) {
		this.grpKeywordPattern = grpKeywordPattern;
	}

	public int getByGrp_xOffset() {
		return byGrp_xOffset;
	}

	public void setByGrp_xOffset(int byGrp_xOffset) {
		this.byGrp_xOffset = byGrp_xOffset;
	}

	public int getByGrp_yOffset() {
		return byGrp_yOffset;
	}

	public void setByGrp_yOffset(int byGrp_yOffset) {
		this.byGrp_yOffset = byGrp_yOffset;
	}

	public String getGroupLabelBindCol() {
		return groupLabelBindCol;
	}

	public void setGroupLabelBindCol(String groupLabelBindCol) {
		this.groupLabelBindCol = groupLabelBindCol;
	}

	@Override
	public String toString() {
		return "Meta_ExcelFileDataModel{" + "sheetSelectMode=" + sheetSelectMode + ", dataSheetIdx=" + dataSheetIdx
			+ ", dataSheetName=" + dataSheetName + ", sheelBindTarget=" + sheelBindTarget + ", dataStartMode="
			+ dataStartMode + ", startCoordinate_x=" + startCoordinate_x + ", startCoordinate_y=" + startCoordinate_y
			+ ", grpKeywordPattern=" + grpKeywordPattern + ", byGrp_xOffset=" + byGrp_xOffset + ", byGrp_yOffset="
			+ byGrp_yOffset + ", groupLabelBindCol=" + groupLabelBindCol + '}';
	}

	/**
	 * Restores the initializer defaults of only the data-start and sheet-select modes when they
	 * are null, so later reads of these two get a non-null value; other fields are left as they
	 * are.
	 */
	public void checkFields() {
		if (dataStartMode == null) {
			dataStartMode = Excel_DataStartMode.ByCoordinate;
		}
		if (sheetSelectMode == null) {
			sheetSelectMode = Excel_SheetSelectMode.AllSheet;
		}
	}

	public String getGrpLabelPos() {
		return grpLabelPos;
	}

	public void setGrpLabelPos(String grpLabelPos) {
		this.grpLabelPos = grpLabelPos;
	}

    public boolean isDataParseSkipOnMergereCell() {
        return dataParseSkipOnMergereCell;
    }

    public void setDataParseSkipOnMergereCell(boolean dataParseSkipOnMergereCell) {
        this.dataParseSkipOnMergereCell = dataParseSkipOnMergereCell;
    }

	public String getDataChkCol() {
		return dataChkCol;
	}

	public void setDataChkCol(String dataChkCol) {
		this.dataChkCol = dataChkCol;
	}

	public Excel_DataChkMode getDataChkMode() {
		return dataChkMode;
	}

	public void setDataChkMode(Excel_DataChkMode dataChkMode) {
		this.dataChkMode = dataChkMode;
	}

	/**
	 * Zero-based column indexes, filled only by parseDataChkColumns; setDataChkCol does not update
	 * them, so the list is empty until that method runs.
	 */
	private List<Integer> columnsToDataChk = new ArrayList<Integer>();

	/**
	 * 将逗号分隔的1起始列号转换为0起始的列索引
	 */
	public void parseDataChkColumns() {
		if (columnsToDataChk == null) {
			columnsToDataChk = new ArrayList<Integer>();
		}
		// Cleared first so a repeated call replaces the indexes instead of appending duplicates.
		columnsToDataChk.clear();
		int i;
		// Example: dataChkCol " 2, 5,,7" gives [1, 4, 6], because pieces are trimmed, blank ones
		// skipped and each number lowered by one; the default empty string yields an empty list.
		for (String s : dataChkCol.split(",")) {
			s = s.trim();
			if (!s.isEmpty()) {
				// A non-numeric piece makes Integer.parseInt throw NumberFormatException, leaving
				// only the indexes parsed before it, and an entry of 0 becomes -1.
				i = Integer.parseInt(s);
				columnsToDataChk.add(i - 1);
			}
		}
	}

	/**
	 * Returns the live list, so changes a caller makes affect this object until the next
	 * parseDataChkColumns call clears them.
	 */
	public List<Integer> getColumnsToDataChk() {
		return columnsToDataChk;
	}
}
