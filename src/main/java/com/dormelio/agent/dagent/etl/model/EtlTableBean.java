/*
 * Models one table, file table or named query in an ETL model, with an alias, an object type,
 * lazily created file attributes and an ordered column map. Its settings live in the inherited
 * properties object, which the constructor seeds with tableName and partition. changeSourceFlag
 * and changeTargetFlag add or remove role-specific keys, and the keys depend on dbObjType.
 * getPropEditMode looks up each property name in a static table shared by all instances, and
 * checkProperties re-applies the table name and partition defaults.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.agent.dagent.etl.model.EtlConst.EtlPropEditMode;
import com.dormelio.db.DbConst.DbObjType;
import com.dormelio.db.meta.unit.MF_FileTableAttr;
import com.dormelio.db.meta.unit.Meta_DbColumn;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class EtlTableBean extends AbstractEtlTableBean {
    private String alias;
    private DbObjType dbObjType;
    private MF_FileTableAttr fileTableAttr = null;
    /**
     * Kept in insertion order so getColIndexByName can return positions; setColumns replaces the
     * whole map, and the order then comes from whatever map was passed in.
     */
    private Map<String, Meta_DbColumn> columns;
    
    public EtlTableBean() {
        // The default instance has id 0, empty alias, schema, catalog and name, and type Table.
        this(0, "", "", "", "", DbObjType.Table);
    }


    public EtlTableBean(int tableId, String alias, String schema, String catalog,
            String tableName, DbObjType dbObjType) {
        super(tableId, schema, catalog, tableName);
        this.alias = alias;
        this.dbObjType = dbObjType;
        columns = new LinkedHashMap<String, Meta_DbColumn>();
        // Runs after super() and the field assignments, so getSchemaPrefixedTableName sees the
        // schema and name just passed in.
        wfinit();
    }
    
    private void wfinit() {
        properties.setProp("tableName", getSchemaPrefixedTableName());
        properties.setProp("partition", "");
    }
    
    /**
     * <p> 原始流参数更改时保持一致性
     */
    public void changeSourceFlag(boolean sourceFlag) {
        // Returning when nothing changes keeps values the user already entered; otherwise
        // re-enabling would reset criteria or fileName to empty.
        if (isSourceFlag() == sourceFlag)
            return;
        setSourceFlag(sourceFlag);
        if (sourceFlag) {
            switch (dbObjType) {
                case FileTable:
                    properties.setProp("fileName", "");
                    properties.setProp("recordCheckSrc", "");
                    break;
                case NamedQry:
                    // For a named query, existing sql and tsql text is kept and only missing keys
                    // are created. The removal branch below leaves sql and tsql in place.
                    if (! properties.containsKey("sql"))
                        properties.setProp("sql", "");
                    if (! properties.containsKey("tsql"))
                        properties.setProp("tsql", "");
                    properties.setProp("recordCheckSrc", "");
                    break;
                default:
                    properties.setProp("criteria", "");
                    properties.setProp("recordCheckSrc", "");
                    break;
            }
        }
        else {
            // These three keys are removed whatever the object type is, even when a given type
            // never set one of them.
            properties.remove("criteria");
            properties.remove("fileName");
            properties.remove("recordCheckSrc");
        }
    }

    /**
     * <p> 目标流参数更改时保持一致性
     */
    public void changeTargetFlag(boolean targetFlag) {
        if (isTargetFlag() == targetFlag)
            return;
        setTargetFlag(targetFlag);
        if (targetFlag) {
            // Every type gets clearBeforeLoad set to "true". A FileTable gets only fileName on top
            // of it, and other types get clearMethod "truncate" and an empty clearCriteria.
            properties.setProp("clearBeforeLoad", "true", 'b');
            switch (dbObjType) {
                case FileTable:
                    properties.setProp("fileName", "");
                    break;
                default:
                    properties.setProp("clearMethod", "truncate");
                    properties.setProp("clearCriteria", "");
                    break;
            }
        }
        else {
            properties.remove("clearBeforeLoad");
            properties.remove("clearMethod");
            properties.remove("clearCriteria");
            properties.remove("fileName");
        }
    }
    
    /**
     * Shared by every instance and readable within the package. Names not listed here, such as sql
     * or tsql, fall back to Uneditable in getPropEditMode.
     */
    static final Map<String, EtlPropEditMode> propEditModes = new HashMap<String, EtlPropEditMode>(); 
    static {
        propEditModes.put("cnAlias", EtlPropEditMode.General);
        propEditModes.put("tableName", EtlPropEditMode.General);
        propEditModes.put("criteria", EtlPropEditMode.EditDialog);
        propEditModes.put("clearBeforeLoad", EtlPropEditMode.BooleanBox);
        propEditModes.put("partition", EtlPropEditMode.General);
        propEditModes.put("clearMethod", EtlPropEditMode.TruncDeleteBox);
        propEditModes.put("clearCriteria", EtlPropEditMode.EditDialog);
        propEditModes.put("fileName", EtlPropEditMode.EditDialog);
        propEditModes.put("recordCheckSrc", EtlPropEditMode.EditDialog);
    }
    @Override
    public EtlPropEditMode getPropEditMode(String propName) {
        // For example, "clearMethod" gives TruncDeleteBox and "sql" gives Uneditable.
        EtlPropEditMode em = propEditModes.get(propName);
        if (em == null)
            em = EtlPropEditMode.Uneditable;
        return em;
    }
    
    public Map<String, Meta_DbColumn> getColumns() {
        return columns;
    }

    public void setColumns(Map<String, Meta_DbColumn> columns) {
        this.columns = columns;
    }
    
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public DbObjType getDbObjType() {
        return dbObjType;
    }

    public void setDbObjType(DbObjType dbObjType) {
        this.dbObjType = dbObjType;
    }
    
    public MF_FileTableAttr checkFileTableAttr() {
        // Creates the attributes on first use; getFileTableAttr can still return null before this
        // is called.
        if (fileTableAttr == null)
            fileTableAttr = new MF_FileTableAttr();
        return fileTableAttr;
    }
    
    public MF_FileTableAttr getFileTableAttr() {
        return fileTableAttr;
    }

    public void setFileTableAttr(MF_FileTableAttr fileTableAttr) {
        this.fileTableAttr = fileTableAttr;
    }
    

    /**
     * <p> 获取表字段名的序号
     */
    public int getColIndexByName(String colName) {
        // Returns the 0-based position of the column whose getSqlName matches, not a match on the
        // map key. With columns ID, NAME, AGE, "NAME" gives 1 and "X" gives -1. A null colName
        // throws NullPointerException.
        int idx = 0;
        for (Meta_DbColumn col : columns.values()) {
            if (colName.equals(col.getSqlName()))
                return idx;
            idx++;
        }
        return -1;
    }
    
    @Override
    public void checkProperties() {
        // Passes the same computed schema-prefixed name the constructor used. Only the Table type
        // is also given a partition default.
        properties.ensurePropExist("tableName", getSchemaPrefixedTableName());
        switch (dbObjType) {
            case Table:
                properties.ensurePropExist("partition", "");
                break;
        }
    }
    
    /**
     * <p> 默认取中文别名，若无再取英文别名
     */
    public String getAliasX() {
        // An empty Chinese alias counts as absent. For example, cnAlias "" with alias "cust"
        // returns "cust".
        String cnAlias = properties.getPropValAsString("cnAlias");
        if (cnAlias != null && ! cnAlias.isEmpty())
            return cnAlias;
        else
            return alias;
    }
}
