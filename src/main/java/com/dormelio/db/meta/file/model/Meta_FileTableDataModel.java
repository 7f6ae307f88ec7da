/*
 * Links a stored MetaFileTable record to the in-memory parsing model of one file table. fromPojo
 * reads the record's name and type, then unzips and unmarshals its JAXB text into a text or an
 * Excel model. getPojo goes the other way, marshalling and zipping the active model back into the
 * record. fileType picks the active model in getPojo, getFileDataModel and checkFileDataModel, and
 * for the binary type neither model is used. The record is held in pojo and shared by these calls,
 * and setFileType keeps the record's type in step.
 */
package com.dormelio.db.meta.file.model;

import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 文件表的数据模型
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Meta_FileTableDataModel {
	static final Log log = LogFactory.getLog();

	public static final int FILE_TYPE_TEXT = 1;
	public static final int FILE_TYPE_BINARY = 2;
	public static final int FILE_TYPE_EXCEL = 3;

	private String					fileTableMetaName;
	/** 文件类型:1-text 2-binary 3-excel */
	private int					fileType					= FILE_TYPE_TEXT;
	/**
	 * fromPojo does not set this field, so a model built from a record keeps this default
	 * encoding.
	 */
	private String					encoding					= "gb2312";
	private Meta_TextFileDataModel	textDataModel				= null;
	private Meta_ExcelFileDataModel	excelDataModel				= null;
	/**
	 * 解析非空白行之前是否删除目标表中的全部数据<br>
	 * false - 删除全部数据<br>
	 * true- 在表数据后追加数据(数据必须始于下一数据行)
	 */
	private boolean				appendFlag					= false;

	/**
	 * Backing record; getPojo creates it when absent and keeps it, so later calls update the same
	 * object.
	 */
	private MetaFileTable pojo = null;

	public static Meta_FileTableDataModel fromPojo(MetaFileTable ft) {
		Meta_FileTableDataModel m = new Meta_FileTableDataModel();
		m.fileTableMetaName = ft.getFileTableName();
		m.fileType = ft.getFileType();
		// The JAXB tool is looked up by the package that holds the model classes, the same lookup
		// getPojo marshals with.
		Jaxbtool t = Jaxbtool.getJaxbtool(Meta_TextFileDataModel.class.getPackage().getName());
		m.pojo = ft;
		// The result is only tested with instanceof, so a null result or an object of the other
		// model class counts as no saved model.
		Object o = t.unzipUnmarshal(ft.getJaxbText());
		switch (ft.getFileType()) {
			case FILE_TYPE_TEXT:
				if (o instanceof Meta_TextFileDataModel) {
					m.textDataModel = (Meta_TextFileDataModel) t.unzipUnmarshal(ft.getJaxbText());
				}
				// Falls back to a new default model, so after this method a text-type result never
				// has a null textDataModel.
				if (m.textDataModel == null) {
					m.textDataModel = new Meta_TextFileDataModel();
                }
                break;
            case FILE_TYPE_EXCEL:
                if (o instanceof Meta_ExcelFileDataModel) {
                    m.excelDataModel = (Meta_ExcelFileDataModel) t.unzipUnmarshal(ft.getJaxbText());
                }
                // Same fallback for the Excel type; for any other type both models stay null.
                if (m.excelDataModel == null) {
                    m.excelDataModel = new Meta_ExcelFileDataModel();
                }
				break;
			default:
				break;
		}
		return m;
	}

	public MetaFileTable getPojo() {
		// Builds a record from the current name and type and the current system timestamp when
		// none was loaded or set.
		if (pojo == null) {
			pojo = new MetaFileTable(1, 0, fileTableMetaName, fileType, null, Timetool.getSysTimestamp());
		}
		Jaxbtool jt = Jaxbtool.getJaxbtool(Meta_TextFileDataModel.class.getPackage().getName());
		assert jt != null;
		// Re-marshals the active model on every call, so edits to it reach the record only through
		// this method; for the binary or an unknown type the record's JAXB text is left unchanged.
		switch (fileType) {
			case FILE_TYPE_TEXT:
				pojo.setJaxbText(jt.zipMarshal(textDataModel));
				break;
            case FILE_TYPE_EXCEL:
                pojo.setJaxbText(jt.zipMarshal(excelDataModel));
            default:
                break;
        }
        return pojo;
    }

	public String getWholeClassName() {
		// For example, fileTableMetaName "Orders" gives "com.dormelio.meta.file.parser.Orders", and a
		// null name gives "...parser.null".
		return "com.dormelio.meta.file.parser." + fileTableMetaName;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	public String getFileTableMetaName() {
		return fileTableMetaName;
	}

	public void setFileTableMetaName(String fileTableMetaName) {
		this.fileTableMetaName = fileTableMetaName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
		// Syncs a loaded record's type but does not create the matching model; after switching,
		// for example from text to Excel, call checkFileDataModel or getFileDataModel may return
		// null.
		if (pojo != null) {
			pojo.setFileType(fileType);
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public Meta_TextFileDataModel getTextDataModel() {
		return textDataModel;
	}

	public void setTextDataModel(Meta_TextFileDataModel textDataModel) {
		this.textDataModel = textDataModel;
	}

	public boolean isAppendFlag() {
		return appendFlag;
	}

	public void setAppendFlag(boolean appendFlag) {
		this.appendFlag = appendFlag;
	}

	public void setPojo(MetaFileTable pojo) {
		this.pojo = pojo;
	}

	public Meta_ExcelFileDataModel getExcelDataModel() {
		return excelDataModel;
	}

	public void setExcelDataModel(Meta_ExcelFileDataModel excelDataModel) {
		this.excelDataModel = excelDataModel;
	}
    
    
    /**
     * Returns the active model without creating it, so the result is null for the binary type or
     * while the matching model is unset.
     */
    public Meta_FileDataModel getFileDataModel() {
        switch (fileType) {
            case FILE_TYPE_TEXT:
                return textDataModel;
            case FILE_TYPE_EXCEL:
                return excelDataModel;
                
                default:
        }
        
        return null;
    }

    /**
     * 检查当前文件数据模型是否已经实体化，没有实体化则创建
     * @return 当前文件类型对应的数据模型，类型未知时为null
     */
    public Meta_FileDataModel checkFileDataModel() {
        // Unlike getFileDataModel, this stores a newly created default model, so later getters and
        // getPojo see that same instance.
        switch (fileType) {
            case FILE_TYPE_TEXT:
                if (textDataModel == null) {
                    textDataModel = new Meta_TextFileDataModel();
                }
                
                return textDataModel;
            case FILE_TYPE_EXCEL:
                if (excelDataModel == null) {
                    excelDataModel = new Meta_ExcelFileDataModel();
                }
                
                return excelDataModel;

            default:
        }
        
        return null;
    }

    public boolean isTxtModel(){
        return fileType == FILE_TYPE_TEXT;
    }

    public boolean isExcelModel(){
        return fileType == FILE_TYPE_EXCEL;
    }
}
