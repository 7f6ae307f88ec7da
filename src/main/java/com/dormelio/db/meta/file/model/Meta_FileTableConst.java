/*
 * Groups three enums for the sheet-select, data-start and data-check settings of
 * Meta_ExcelFileDataModel.
 */
package com.dormelio.db.meta.file.model;

public class Meta_FileTableConst {

	public enum Excel_SheetSelectMode {
		AllSheet, BySheetIdx, BySheetName
	}

	public enum Excel_DataStartMode {
		ByCoordinate, ByKeyUnit
	}

	public enum Excel_DataChkMode {
		NotCheck, ByNumber, ByNotNull
	}
}
