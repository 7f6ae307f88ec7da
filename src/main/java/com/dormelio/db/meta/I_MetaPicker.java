package com.dormelio.db.meta;

import com.dormelio.db.meta.unit.I_TableLevelDbObj;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.kernel.MetaDataContainer;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Interface for bisql metadata picker.
 */
public interface I_MetaPicker {

    /**
     * Reinitializes the picker with the parameters inputted.
     *
     * @param driver
     * @param providerUrl
     * @param includepatterms
     * @param excludepatterns
     * @param customProperties
     */
    void init(String driver, String providerUrl, List<Pattern> includepatterms, List<Pattern> excludepatterns,
                    Properties customProperties);

    /**
     * Fills the remarks of the table if possible.
     *
     * @param table
     */
    void fillTableRemarksOnPossible(Meta_Table table);

    /**
     * Fills the comment of the table element if possible.
     *
     * @param tableEle
     */
    void fillTableCommentOnPossible(Meta_TableElement tableEle);

    /**
     * Gets the object key {@code catalog.schema.object}. <br>
     * If the schema is also the catalog,only the catalog will be used, and if the catalog is empty, just the object
     *
     * @param catalog
     * @param schema
     * @param objectname
     */
    String getObjKey(String catalog, String schema, String objectname);

    /**
     * <p>
     * Checks whether the given schema&catalog (one at least) is in included schemas & catalogs from configuration. If
     * it is, the object belongs to build-range.
     * <p>
     * Note the method ignores the <b>nameRegex</b> in {@code I_TableLevelDbObj}.
     *
     * @param tableLevelDbObj
     */
    boolean isDbObjAuthed(I_TableLevelDbObj tableLevelDbObj);

    /**
     * If the object is authorized, it returns the {@code tableLevelDbObj.getSqlName()} prefixed by its catalog and
     * schema, each when not empty. Otherwise, it returns the empty String
     *
     * @param tableLevelDbObj
     */
    String getSqlName(I_TableLevelDbObj tableLevelDbObj);

    /**
     * If the object is authorized, it returns {@code catalog.schema.objectname}, an empty catalog or schema left out.
     * Otherwise, it returns the empty String
     *
     * @param catalog
     * @param schema
     * @param objectname
     */
    String getSqlName(String catalog, String schema, String objectname);

    /**
     * <p>
     * Returns the object definition. The DDL may contain the comments of the table.
     * <p>
     * It may return null if there's no definition for the object or it isn't implemented.
     * 
     * @param catalog
     * @param schema
     * @param objectname
     * @param objectType
     *            "TABLE", "VIEW"...
     * @param option
     *            Only "column" or null now
     * @param comments
     *            pass a {@code StringBuffer} out parameter to show comments out of the function
     */
    String getDDL(String catalog, String schema, String objectname, String objectType, String option,
                    StringBuffer comments);

    /**
     * Checks whether the passed schema is in included schemas from configuration. If it is, the schema belongs to
     * build-range.
     *
     * @param schemaName
     */
    boolean isSchemaAuthed(String schemaName);

    /**
     * Checks whether the passed catalog is in included catalogs from configuration. If it is, the catalog belongs to
     * build-range.
     *
     * @param catalogName
     */
    boolean isCatalogAuthed(String catalogName);

    /**
     * Adds an element to this picker. The two methods after it return views as Meta_Table, the
     * same type used for tables, so callers can handle both alike.
     */
    void addTableElement(Meta_TableElement e);

    void addViewElement(Meta_ViewElement e);

    void addProcElement(Meta_ProcElement e);

    /**
     * May throw any Exception, not only SQLException, so callers must catch broadly.
     */
    com.dormelio.db.meta.unit.Meta_Table getSpecifiedTable(Meta_TableElement e, MetaDataContainer container)
                    throws Exception;

    com.dormelio.db.meta.unit.Meta_Table getSpecifiedView(Meta_ViewElement e, MetaDataContainer container)
                    throws Exception;

    Meta_Procedure getSpecifiedProcedure(Meta_ProcElement e) throws Exception;

    /**
     * clear and close are separate operations, and close does not take the place of clear.
     */
    void clear();

    com.dormelio.db.meta.unit.Meta_Table getTable(Meta_TableElement e);

    Map<String, Meta_Table> getTables();

    Map<String, Meta_TableElement> getTableElements();

    com.dormelio.db.meta.unit.Meta_Table getView(Meta_ViewElement e);

    Map<String, Meta_Table> getViews();

    /**
     * View and procedure elements are declared as HashMap, not Map. Narrowing these return types
     * would break callers that rely on HashMap.
     */
    HashMap<String, Meta_ViewElement> getViewElements();

    Map<String, Meta_Procedure> getProcedures();

    HashMap<String, Meta_ProcElement> getProcElements();

    /**
     * Takes only a catalog and a schema, with no object name, so the check is at schema level
     * rather than per table.
     */
    boolean containsTable(String catalog, String schema);

    /**
     * The three refresh methods talk to the database and report failure as SQLException.
     */
    void refreshTables() throws SQLException;

    void refreshViews() throws SQLException;

    void refreshProcedures() throws SQLException;

    void close();

    /**
     * These setters change one connection setting at a time. init sets driver and URL together
     * with the include and exclude patterns.
     */
    void setSchema(String schema);

    void setDriver(String driver);

    void setDatabaseType(String databaseType);

    void setProviderURL(String providerURL);

    void setCatalog(String catalog);

    com.dormelio.db.meta.Meta_DatabaseInfo getDatabaseInfo();

    GeneralMetaTool getMetaTool();
}
