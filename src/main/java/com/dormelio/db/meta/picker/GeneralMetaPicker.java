/*
 * Reads table, view and procedure metadata for one data connection and keeps it in six maps that
 * share one key form. init sets the alias and the schema and catalog filters. The refresh methods
 * list objects into the element maps, and the getSpecified methods read the columns or parameters
 * of one element into the tables, views and procedures maps. Every read opens its own connection
 * and closes it in finally. DDL and extra remarks go through getDdlPicker and fillTableRemarks,
 * protected hooks that return null or do nothing here.
 */
package com.dormelio.db.meta.picker;

import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_MetaPicker;
import com.dormelio.db.meta.Meta_DatabaseInfo;
import com.dormelio.db.meta.unit.I_TableLevelDbObj;
import com.dormelio.db.meta.unit.Meta_AbstractTableElement;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_ProcPara;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.kernel.MetaDataContainer;
import com.dormelio.pub.db.C3p0_onBca;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.meta.dialect.GeneralMetaTool;
import com.dormelio.service.meta.dialect.ddl.I_DDL_Picker;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 通用元数据读取器: reads tables, views and procedures of a data connection through JDBC
 * DatabaseMetaData. Connections come from C3p0_onBca of the alias given to init and are closed
 * after every call, so the picker holds no open connection.
 * <p>
 * Object keys are built by getObjKey(schema, catalog, name): the non-empty parts joined by '.',
 * the catalog left out when it equals the schema, all lower-case.
 */
public class GeneralMetaPicker implements I_MetaPicker {
	/**
	 * Shared by all instances; it logs the failures that are swallowed and turned into null or no
	 * action.
	 */
	public static Log log = LogFactory.getLog();

	protected String alias;
	protected String userName = "";
	/**
	 * Empty until init, which counts as every schema or catalog authorised.
	 */
	protected List<Pattern> authedSchemas = new ArrayList<Pattern>();
	protected List<Pattern> authedCatalogs = new ArrayList<Pattern>();
	protected Properties argValues = new Properties();

	protected String schema;
	protected String catalog;
	protected String driver;
	protected String databaseType;
	protected String providerURL;

	protected final GeneralMetaTool metaTool = new GeneralMetaTool();

	/**
	 * Element maps, filled by the refresh and add methods and keyed by getObjKey.
	 */
	protected final HashMap<String, Meta_TableElement> tableElements = new HashMap<String, Meta_TableElement>();
	protected final HashMap<String, Meta_ViewElement> viewElements = new HashMap<String, Meta_ViewElement>();
	protected final HashMap<String, Meta_ProcElement> procElements = new HashMap<String, Meta_ProcElement>();
	/**
	 * Detail maps keyed the same way, each filled only by its getSpecified method.
	 */
	protected final HashMap<String, Meta_Table> tables = new HashMap<String, Meta_Table>();
	protected final HashMap<String, Meta_Table> views = new HashMap<String, Meta_Table>();
	protected final HashMap<String, Meta_Procedure> procedures = new HashMap<String, Meta_Procedure>();

	public GeneralMetaPicker() {
	}

	/**
	 * @param alias data connection alias, the key of C3p0_onBca
	 * @param userName login user, given to every element built
	 * @param authedSchemas empty means all schemas
	 * @param authedCatalogs empty means all catalogs
	 * @param argValues the connection arguments
	 */
	@Override
	public void init(String alias, String userName, List<Pattern> authedSchemas, List<Pattern> authedCatalogs,
			Properties argValues) {
		// The lists and properties are kept as given, not copied. The maps are not cleared, so a
		// second init keeps earlier elements until clear() is called.
		this.alias = alias;
		this.userName = userName;
		this.authedSchemas = authedSchemas;
		this.authedCatalogs = authedCatalogs;
		this.argValues = argValues;
	}

	/**
	 * A direct connection outside the pool first (getMetaConnection), a pooled one otherwise. The caller
	 * closes it.
	 */
	protected Connection openConnection() throws SQLException {
		// A null pool for the alias, or no connection from either call, ends in the SQLException
		// below.
		C3p0_onBca c3p0 = C3p0_onBca.getC3p0(alias);
		Connection con = null;
		if (c3p0 != null) {
			con = c3p0.getMetaConnection();
			if (con == null)
				con = c3p0.getConnection();
		}
		if (con == null)
			throw new SQLException("no connection on data connection <" + alias + ">");
		return con;
	}

	/**
	 * Escapes the wildcards '_' and '%' of a name used as a metadata search pattern.
	 */
	protected static String escapePattern(String s, String esc) {
		if (s == null || esc == null || esc.isEmpty())
			return s;
		// The escape itself is doubled first, so the escapes added next are not doubled again:
		// with a backslash as esc, MY_T%1 becomes MY\_T\%1. A null or empty esc leaves s
		// unchanged.
		return s.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
	}

	//--------------------------------------------------------------------------------- keys, authorisation
	@Override
	public String getObjKey(String schema, String catalog, String objectname) {
		// Schema HR, catalog hr and name Emp give hr.emp, the catalog dropped as equal ignoring
		// case. No schema, catalog db and name T give db.t. Lower-casing makes names that differ
		// only in case share a key, and the later put wins.
		StringBuilder sb = new StringBuilder();
		if (!Stringtool.isStringEmpty(schema, true))
			sb.append(schema).append('.');
		if (!Stringtool.isStringEmpty(catalog, true) && !catalog.equalsIgnoreCase(schema))
			sb.append(catalog).append('.');
		sb.append(objectname);
		return sb.toString().toLowerCase();
	}

	/**
	 * Builds the same key as getObjKey, from the object's schema, catalog and name.
	 */
	protected String getObjKey(I_TableLevelDbObj o) {
		return getObjKey(o.getSchema(), o.getCatalog(), o.getName());
	}

	private static boolean isNameAuthed(String name, List<Pattern> patterns) {
		if (patterns == null || patterns.isEmpty())
			return true;
		String s = Toolfunc.toStringX(name);
		for (Pattern p : patterns) {
			// matches() needs the whole name to fit, so the pattern HR authorises HR but not HR2.
			if (p.matcher(s).matches())
				return true;
		}
		return false;
	}

	@Override
	public boolean isSchemaAuthed(String schemaName) {
		return isNameAuthed(schemaName, authedSchemas);
	}

	@Override
	public boolean isCatalogAuthed(String catalogName) {
		return isNameAuthed(catalogName, authedCatalogs);
	}

	@Override
	public boolean isDbObjAuthed(I_TableLevelDbObj tableLevelDbObj) {
		// An object is authorised only when both its schema and its catalog pass; an empty list
		// passes everything.
		return isSchemaAuthed(tableLevelDbObj.getSchema()) && isCatalogAuthed(tableLevelDbObj.getCatalog());
	}

	@Override
	public String getSqlName(I_TableLevelDbObj tableLevelDbObj) {
		return getSqlName(tableLevelDbObj.getCatalog(), tableLevelDbObj.getSchema(), tableLevelDbObj.getName());
	}

	@Override
	public String getSqlName(String catalog, String schema, String objectname) {
		// Unauthorised names give an empty string, not null.
		if (!isSchemaAuthed(schema) || !isCatalogAuthed(catalog))
			return "";
		// Catalog comes first, unlike getObjKey, and case is kept: catalog db, schema dbo and name
		// t give db.dbo.t; only schema hr gives hr.t; neither gives t.
		String prefix = Stringtool.isStringEmpty(catalog, true) ? schema
				: Stringtool.isStringEmpty(schema, true) ? catalog : catalog + "." + schema;
		if (Stringtool.isStringEmpty(prefix, true))
			return objectname;
		return prefix + "." + objectname;
	}

	//--------------------------------------------------------------------------------- lists
	/**
	 * TABLE_CAT, TABLE_SCHEM and TABLE_NAME of every object of the given JDBC table type, objects
	 * with a garbage name (Dbtool.isDbObjGarbage) left out.
	 */
	private List<String[]> listTableLevelObjs(String tableType) throws SQLException {
		List<String[]> l = new ArrayList<String[]>();
		Connection con = openConnection();
		ResultSet rs = null;
		try {
			// A null catalog and schema with the % name pattern list every object the connection
			// can see; authorisation is applied later, in putAuthed.
			rs = con.getMetaData().getTables(null, null, "%", new String[] { tableType });
			while (rs.next()) {
				String cat = rs.getString("TABLE_CAT");
				String sch = rs.getString("TABLE_SCHEM");
				String name = rs.getString("TABLE_NAME");
				if (!Dbtool.isDbObjGarbage(name))
					l.add(new String[] { cat, sch, name });
			}
		} finally {
			Dbtool.closeResultSet(rs);
			Htool.closeConnection(con);
		}
		return l;
	}

	/**
	 * Names the element after the row of listTableLevelObjs and keeps it when authorised.
	 */
	private <E extends Meta_AbstractTableElement> void putAuthed(E e, String[] row, Map<String, E> target) {
		// Row order is catalog, schema, name, as built by listTableLevelObjs.
		e.setCatalog(row[0]);
		e.setSchema(row[1]);
		e.setName(row[2]);
		if (isDbObjAuthed(e))
			target.put(getObjKey(e), e);
	}

	@Override
	public void refreshTables() throws SQLException {
		// Built in a local map and swapped in only after the full read, so a SQLException leaves
		// the previous elements in place. clear and putAll keep the map instance that
		// getTableElements handed out.
		HashMap<String, Meta_TableElement> m = new HashMap<String, Meta_TableElement>();
		for (String[] row : listTableLevelObjs(DbConst.TableTypeFromJdbc.typeTable))
			putAuthed(new Meta_TableElement(userName, metaTool), row, m);
		tableElements.clear();
		tableElements.putAll(m);
	}

	@Override
	public void refreshViews() throws SQLException {
		HashMap<String, Meta_ViewElement> m = new HashMap<String, Meta_ViewElement>();
		for (String[] row : listTableLevelObjs(DbConst.TableTypeFromJdbc.typeView))
			putAuthed(new Meta_ViewElement(userName, metaTool), row, m);
		viewElements.clear();
		viewElements.putAll(m);
	}

	@Override
	public void refreshProcedures() throws SQLException {
		HashMap<String, Meta_ProcElement> m = new HashMap<String, Meta_ProcElement>();
		// Follows the same swap-in rule as refreshTables, but reads straight from getProcedures
		// and names each element through setProcedureName.
		Connection con = openConnection();
		ResultSet rs = null;
		try {
			rs = con.getMetaData().getProcedures(null, null, "%");
			while (rs.next()) {
				String cat = rs.getString("PROCEDURE_CAT");
				String sch = rs.getString("PROCEDURE_SCHEM");
				String name = rs.getString("PROCEDURE_NAME");
				if (Dbtool.isDbObjGarbage(name))
					continue;
				Meta_ProcElement e = new Meta_ProcElement(userName, metaTool);
				e.setCatalog(cat);
				e.setSchema(sch);
				e.setProcedureName(name);
				if (isDbObjAuthed(e))
					m.put(getObjKey(e), e);
			}
		} finally {
			Dbtool.closeResultSet(rs);
			Htool.closeConnection(con);
		}
		procElements.clear();
		procElements.putAll(m);
	}

	//--------------------------------------------------------------------------------- details
	/**
	 * Columns in ordinal order with primary key, index and uniqueness flags (tables only), the
	 * table and column remarks, and javaVarType from the container's type map.
	 */
	protected Meta_Table readTableDetail(Meta_AbstractTableElement e, MetaDataContainer container, boolean isTable)
			throws SQLException {
		Meta_Table tb = new Meta_Table(e);
		Connection con = openConnection();
		ResultSet rs = null;
		try {
			DatabaseMetaData md = con.getMetaData();
			// getTables and getColumns take search patterns, so schema and name are escaped for
			// them; getPrimaryKeys and getIndexInfo take plain names and get them unescaped. The
			// catalog is never a pattern.
			String esc = md.getSearchStringEscape();
			String schemaPattern = escapePattern(e.getSchema(), esc);
			String namePattern = escapePattern(e.getName(), esc);
			Set<String> pks = new HashSet<String>();
			Set<String> indexed = new HashSet<String>();
			Set<String> unique = new HashSet<String>();
			if (isTable) {
				rs = md.getPrimaryKeys(e.getCatalog(), e.getSchema(), e.getName());
				while (rs.next()) {
					pks.add(rs.getString("COLUMN_NAME"));
				}
				Dbtool.closeResultSet(rs);
				// unique false asks for all indexes; approximate true lets the driver answer from
				// cached statistics.
				rs = md.getIndexInfo(e.getCatalog(), e.getSchema(), e.getName(), false, true);
				while (rs.next()) {
					String col = rs.getString("COLUMN_NAME");
					// Rows such as table statistics name no column and are skipped.
					if (col == null)
						continue;
					indexed.add(col);
					// A column counts as unique when any unique index contains it, including an
					// index over several columns.
					if (!rs.getBoolean("NON_UNIQUE"))
						unique.add(col);
				}
				Dbtool.closeResultSet(rs);
			}
			rs = md.getTables(e.getCatalog(), schemaPattern, namePattern, null);
			// Only the first matching row supplies the table comment.
			if (rs.next())
				tb.setTableComment(rs.getString("REMARKS"));
			Dbtool.closeResultSet(rs);

			// Read in column order: some drivers stream COLUMN_DEF and cannot go back.
			rs = md.getColumns(e.getCatalog(), schemaPattern, namePattern, "%");
			while (rs.next()) {
				String colName = rs.getString("COLUMN_NAME");
				int sqlType = rs.getInt("DATA_TYPE");
				String typeName = rs.getString("TYPE_NAME");
				int size = rs.getInt("COLUMN_SIZE");
				int digits = rs.getInt("DECIMAL_DIGITS");
				// Only columnNoNulls counts as not nullable; columnNullableUnknown is taken as
				// nullable.
				boolean nullable = rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls;
				String remarks = rs.getString("REMARKS");
				String defaultValue = rs.getString("COLUMN_DEF");
				// The container maps the column type for this alias to a Java type, whose
				// getJavaVarType is stored on the column.
				String javaVarType = container.getJavaTypeByFieldTypeByAlias(alias, typeName, size, digits)
						.getJavaVarType();
				Meta_DbColumn col = new Meta_DbColumn(sqlType, typeName, colName, size, digits, pks.contains(colName),
						nullable, indexed.contains(colName), unique.contains(colName), defaultValue, javaVarType);
				col.setColComment(Toolfunc.toStringX(remarks));
				tb.addColumn(col);
			}
			Dbtool.closeResultSet(rs);
			// Cleared so the finally block does not close the same result set again.
			rs = null;
			// Runs on the still-open connection, after all columns are in.
			fillTableRemarks(con, tb);
		} finally {
			Dbtool.closeResultSet(rs);
			Htool.closeConnection(con);
		}
		return tb;
	}

	/**
	 * Hook for databases whose driver reports no remarks. The JDBC remarks read in readTableDetail
	 * are all there is here.
	 */
	protected void fillTableRemarks(Connection con, Meta_Table table) throws SQLException {
	}

	@Override
	public Meta_Table getSpecifiedTable(Meta_TableElement e, MetaDataContainer container) throws Exception {
		Meta_Table tb = readTableDetail(e, container, true);
		// Read afresh on every call; the cached entry is overwritten, and only on success.
		tables.put(getObjKey(e), tb);
		return tb;
	}

	@Override
	public Meta_Table getSpecifiedView(Meta_ViewElement e, MetaDataContainer container) throws Exception {
		// Views skip the key and index reads, so their columns carry no primary key, index or
		// unique flag.
		Meta_Table tb = readTableDetail(e, container, false);
		views.put(getObjKey(e), tb);
		return tb;
	}

	/**
	 * Parameters in the order of DatabaseMetaData.getProcedureColumns. A parameter without a name
	 * (a function result on some drivers) is named "".
	 */
	@Override
	public Meta_Procedure getSpecifiedProcedure(Meta_ProcElement e) throws Exception {
		Meta_Procedure sp = new Meta_Procedure(e);
		Connection con = openConnection();
		ResultSet rs = null;
		try {
			DatabaseMetaData md = con.getMetaData();
			String esc = md.getSearchStringEscape();
			rs = md.getProcedureColumns(e.getCatalog(), escapePattern(e.getSchema(), esc),
					escapePattern(e.getProcedureName(), esc), "%");
			while (rs.next()) {
				String colName = rs.getString("COLUMN_NAME");
				// COLUMN_TYPE, SCALE, RADIX and NULLABLE are read as short and widened to int.
				int colType = rs.getShort("COLUMN_TYPE");
				int dataType = rs.getInt("DATA_TYPE");
				String typeName = rs.getString("TYPE_NAME");
				int precision = rs.getInt("PRECISION");
				int length = rs.getInt("LENGTH");
				int scale = rs.getShort("SCALE");
				int radix = rs.getShort("RADIX");
				int nullable = rs.getShort("NULLABLE");
				String remarks = rs.getString("REMARKS");
				sp.addParameter(new Meta_ProcPara(dataType, typeName, Toolfunc.toStringX(colName), colType, precision,
						length, scale, radix, nullable, remarks));
			}
		} finally {
			Dbtool.closeResultSet(rs);
			Htool.closeConnection(con);
		}
		// Cached only after every row was read; an exception leaves the map unchanged.
		procedures.put(getObjKey(e), sp);
		return sp;
	}

	//--------------------------------------------------------------------------------- DDL
	/**
	 * The DDL picker of the database, null when there is none.
	 */
	protected I_DDL_Picker getDdlPicker() {
		// Because this returns null, getDDL in this class always reports no support.
		return null;
	}

	/**
	 * Arguments in the order of I_DDL_Picker. Null when this database has no DDL picker.
	 */
	@Override
	public String getDDL(String schema, String catalog, String objectType, String objectname, String option,
			StringBuffer comments) {
		I_DDL_Picker ddlPicker = getDdlPicker();
		// comments must not be null, since it collects either the unsupported note or the
		// exception text.
		if (ddlPicker == null) {
			comments.append("getDDL is not supported by ").append(getClass().getName()).append(".\n");
			return null;
		}
		Connection con = null;
		try {
			con = openConnection();
			// The picker gets the open connection and the caller's arguments; the connection is
			// closed in finally whether the call succeeds or throws.
			return ddlPicker.getDDL(con, schema, catalog, objectType, objectname, comments);
		} catch (SQLException ex) {
			// A SQLException is appended to comments and logged, and the caller gets null, as in
			// the unsupported case.
			comments.append(ex.toString()).append("\n");
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return null;
		} finally {
			Htool.closeConnection(con);
		}
	}

	//--------------------------------------------------------------------------------- remarks
	@Override
	public void fillTableRemarksOnPossible(Meta_Table table) {
		Connection con = null;
		try {
			con = openConnection();
			// A failure is only logged; the table keeps whatever remarks it had.
			fillTableRemarks(con, table);
		} catch (SQLException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		} finally {
			Htool.closeConnection(con);
		}
	}

	/**
	 * Elements carry no comment.
	 */
	@Override
	public void fillTableCommentOnPossible(Meta_TableElement tableEle) {
	}

	//--------------------------------------------------------------------------------- maps
	@Override
	public void addTableElement(Meta_TableElement e) {
		// No authorisation check here, unlike the refresh methods; an existing entry with the same
		// key is replaced.
		tableElements.put(getObjKey(e), e);
	}

	@Override
	public void addViewElement(Meta_ViewElement e) {
		viewElements.put(getObjKey(e), e);
	}

	@Override
	public void addProcElement(Meta_ProcElement e) {
		procElements.put(getObjKey(e), e);
	}

	@Override
	public void clear() {
		// Empties all six maps but keeps the instances, so maps already handed out by the getters
		// become empty too.
		tableElements.clear();
		viewElements.clear();
		procElements.clear();
		tables.clear();
		views.clear();
		procedures.clear();
	}

	/**
	 * Connections are closed after every call; nothing stays open.
	 */
	@Override
	public void close() {
	}

	@Override
	public Meta_Table getTable(Meta_TableElement e) {
		// Null until getSpecifiedTable has read this element.
		return tables.get(getObjKey(e));
	}

	@Override
	public Map<String, Meta_Table> getTables() {
		// The live maps are returned, so changes made by callers show up in the picker.
		return tables;
	}

	@Override
	public Map<String, Meta_TableElement> getTableElements() {
		return tableElements;
	}

	@Override
	public Meta_Table getView(Meta_ViewElement e) {
		return views.get(getObjKey(e));
	}

	@Override
	public Map<String, Meta_Table> getViews() {
		return views;
	}

	@Override
	public HashMap<String, Meta_ViewElement> getViewElements() {
		return viewElements;
	}

	@Override
	public Map<String, Meta_Procedure> getProcedures() {
		return procedures;
	}

	@Override
	public HashMap<String, Meta_ProcElement> getProcElements() {
		return procElements;
	}

	/**
	 * True when a listed table has this catalog and schema (case ignored).
	 */
	@Override
	public boolean containsTable(String catalog, String schema) {
		// Scans only listed elements, so it answers false before refreshTables or addTableElement.
		// Both sides go through Toolfunc.toStringX and are compared ignoring case.
		for (Meta_TableElement e : tableElements.values()) {
			if (Toolfunc.toStringX(e.getCatalog()).equalsIgnoreCase(Toolfunc.toStringX(catalog))
					&& Toolfunc.toStringX(e.getSchema()).equalsIgnoreCase(Toolfunc.toStringX(schema)))
				return true;
		}
		return false;
	}

	//--------------------------------------------------------------------------------- settings
	@Override
	public void setSchema(String schema) {
		this.schema = schema;
	}

	@Override
	public void setDriver(String driver) {
		this.driver = driver;
	}

	@Override
	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	@Override
	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}

	@Override
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	/**
	 * Null when no connection can be had.
	 */
	@Override
	public Meta_DatabaseInfo getDatabaseInfo() {
		Connection con = null;
		try {
			con = openConnection();
			DatabaseMetaData md = con.getMetaData();
			// Each field is read from the connection's DatabaseMetaData, and the connection is
			// closed right after, in finally.
			return new Meta_DatabaseInfo(md.getDatabaseProductName(), md.getDatabaseProductVersion(),
					md.getDriverName(), md.getDriverVersion(), md.getURL(), md.getUserName());
		} catch (SQLException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return null;
		} finally {
			Htool.closeConnection(con);
		}
	}

	@Override
	public GeneralMetaTool getMetaTool() {
		return metaTool;
	}
}
