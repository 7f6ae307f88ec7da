/*
 * Serves as the base of the per-file-type data models, keeping the scripts, import text and
 * auxiliary code, the policies for missing columns and overlong data, a trim flag and the column
 * definitions. Columns live in an insertion-ordered map keyed by SQL name. columnList is a list
 * copy of the map's values that rebuildColumnList regenerates. setColumns and deleteColumn rebuild
 * it themselves, but changes made through the map returned by getColumns show in getColumnList
 * only after rebuildColumnList runs.
 */
package com.dormelio.db.meta.file.model;

import com.dormelio.db.DbConst.FileTable_ColLenOverFlowPolicy;
import com.dormelio.db.DbConst.FileTable_ColMissedPolicy;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Meta_FileDataModel {
    public static final Log log = LogFactory.getLog();

    protected String filterCondition = "";
    protected String formatCheckScript = "";
    protected String recordCheckScript = "";

    protected String sampleFileName = "";
    protected String imports = "import com.dormelio.db.impl.file.*;\nimport com.dormelio.pub.tools.*;\nimport java.util.*;";
    protected String auxCode = "";

    /**
     * Keeps columns in insertion order, and columnList follows that order; putting an existing SQL
     * name replaces that column at its current position.
     */
    protected Map<String, Meta_DbColumn> columns = new LinkedHashMap<String, Meta_DbColumn>();
    /**
     * Copy of columns.values() taken at the last rebuild; when it is null, getColumnList rebuilds
     * it on demand.
     */
    protected transient List<Meta_DbColumn> columnList;

    // 当对应列缺失时的数据处理模式
    private FileTable_ColMissedPolicy colMissedPolicy = FileTable_ColMissedPolicy.Ignore;
    // 当数据长度超列长度时的处理模式
    private FileTable_ColLenOverFlowPolicy colLenOverFlowPolicy = FileTable_ColLenOverFlowPolicy.Continue;
    //文件向数据库读入时是否trim行内数据
    private boolean trimOnReading = false;

    public Meta_FileDataModel() {
        this.columnList = new ArrayList<Meta_DbColumn>();
    }

    public String getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }

    public String getSampleFileName() {
        return sampleFileName;
    }

    public void setSampleFileName(String sampleFileName) {
        this.sampleFileName = sampleFileName;
    }

    public String getImports() {
        return imports;
    }

    public void setImports(String imports) {
        this.imports = imports;
    }

    public String getAuxCode() {
        return auxCode;
    }

    public void setAuxCode(String auxCode) {
        this.auxCode = auxCode;
    }

    public Map<String, Meta_DbColumn> getColumns() {
        return this.columns;
    }

    /**
     * Stores the given map itself rather than a copy, so later changes the caller makes to it
     * alter this model's columns without refreshing columnList.
     */
    public void setColumns(Map<String, Meta_DbColumn> columns) {
        this.columns = columns;
        rebuildColumnList();
    }

    public String getFormatCheckScript() {
        return formatCheckScript;
    }

    public void setFormatCheckScript(String formatCheckScript) {
        this.formatCheckScript = formatCheckScript;
    }

    public String getRecordCheckScript() {
        return recordCheckScript;
    }

    public void setRecordCheckScript(String recordCheckScript) {
        this.recordCheckScript = recordCheckScript;
    }

    public FileTable_ColMissedPolicy getColMissedPolicy() {
        return colMissedPolicy;
    }

    public void setColMissedPolicy(FileTable_ColMissedPolicy colMissedPolicy) {
        this.colMissedPolicy = colMissedPolicy;
    }

    public boolean isTrimOnReading() {
        return trimOnReading;
    }

    public void setTrimOnReading(boolean trimOnReading) {
        this.trimOnReading = trimOnReading;
    }

    public FileTable_ColLenOverFlowPolicy getColLenOverFlowPolicy() {
        return colLenOverFlowPolicy;
    }

    public void setColLenOverFlowPolicy(FileTable_ColLenOverFlowPolicy colLenOverFlowPolicy) {
        this.colLenOverFlowPolicy = colLenOverFlowPolicy;
    }

    /**
     * Replaces the list with a new copy instead of clearing the old one, so a list a caller
     * obtained earlier from getColumnList keeps its old contents.
     */
    public void rebuildColumnList() {
        this.columnList = new ArrayList<Meta_DbColumn>();
        this.columnList.addAll(this.columns.values());
    }

    public List<Meta_DbColumn> getColumnList() {
        if (this.columnList == null) {
            rebuildColumnList();
        }
        return this.columnList;
    }

    /**
     * Removes the column by its SQL name and returns the removed column, or null when no entry has
     * that name; the finally block rebuilds columnList even when the lookup throws, for example on
     * a null column.
     */
    public final Meta_DbColumn deleteColumn(Meta_DbColumn column) {
        try {
            Meta_DbColumn delCol = this.columns.remove(column.getSqlName());
            return delCol;
        } finally {
            rebuildColumnList();
        }
    }
}
