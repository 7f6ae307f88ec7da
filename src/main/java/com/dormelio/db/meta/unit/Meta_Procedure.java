package com.dormelio.db.meta.unit;

import com.dormelio.db.meta.I_ProcPara;
import com.dormelio.kernel.MetaDataContainer;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A database procedure.
 * 
 */
public class Meta_Procedure implements Serializable{
	private static final long serialVersionUID = 20090527L;
	public static Log log = LogFactory.getLog() ;
	/** Logical name. */
	protected Meta_ProcElement procElem ;

	/** List of paramters of this procedure. */
	protected LinkedHashMap<String,I_ProcPara> parametersMap = new LinkedHashMap<String,I_ProcPara> ();
	/** The schema that this db table belongs to. */
	private final String _schemaName;
	/** The database catalog for this procedure. */
	private final String catlog;
	public static MetaDataContainer metaDataContainer;

	/**
	 * Schema and catalog are read from the element once, here, and kept in final fields. A null
	 * element fails at this point.
	 */
	public Meta_Procedure(Meta_ProcElement procElement) {
		procElem = procElement;
		_schemaName = procElement.getSchema() ;
		catlog =procElement.getCatalog() ;
	}

	public Meta_ProcElement getProcElement(){
		return this.procElem ;
	}
	
	public String getSqlName(final boolean withSchemaPrefix) {
		return withSchemaPrefix ? procElem.getWholeSqlName() : this.getSqlName();
	}
	/**
	 * Returns the physical name, including the optional catlog name prefix.
	 */
	public String getCatlogPrefixedName() {
		return getProcElement().getCatlogPrefixedName() ;
	}

	/**
	 * Returns the physical name prefixed by the schema and the optional
	 * catlog name.
	 * 
	 * @return The table with schema prefix, e.g. musterdb.MAND.Mitarbeiter
	 */
	public String getWholeSqlName() {
		return procElem.getWholeSqlName() ;
	}

	/**
	 * Returns the physical name of this procedure.
	 */
	public String getSqlName() {
		return this.getProcElement().getProcedureName() ;
	}
	
	public String getName() {
		return this.getProcElement().getProcedureName() ;
	}

	public I_ProcPara getParameter(String sqlName) {
		// Keys are stored lower-cased by addParameter, so the lookup ignores case. A null name
		// throws NullPointerException. An unknown name throws instead of returning null, unlike
		// Meta_Table.getColumn.
		I_ProcPara result = parametersMap.get(sqlName.toLowerCase());
		if (result == null) {
			throw new IllegalArgumentException("There is no parameter named "+ sqlName + " in the procedure named " + getSqlName());
		}
		return result;
	}


	protected final String prefsPrefix() {
		return "procedures/" + this.getSqlName();
	}
	/**
	 * Return the unique hash key representation used as a hash and key within
	 * the metadata map algorithm. The hash key is the lower-case
	 * equivilant of the whole sql name.
	 * 
	 * @return The hash key used in the metadata map.
	 */
	public String getMetaMapsKey() {
		return procElem.getWholeSqlName().toLowerCase() ;
	}

	/**
	 * Return the unique hash key representation used as a hash and key within
	 * the metadata map algorithm. The hash key is the lower-case
	 * equivilant of schema.tableName.
	 * 
	 * @param schema
	 *            The schema-name of the table.
	 * @param tableName
	 *            The physical-name of the table.
	 * 
	 * @return The hash key represented by the given qulified-table-name.
	 * 
	 * @throws AssertionError
	 *             if an argument is <code>null</code> and assertions are enabled.
	 */
	public static String getStaticMetaMapsKey(String schema, String tableName) {
		assert schema != null;
		assert tableName != null;
		// Example: ("MAND", "Mitarbeiter") gives "mand.mitarbeiter". Without -ea a null argument
		// becomes the text "null".
		return (schema + "." + tableName).toLowerCase();
	}

	public String getSchema() {
		return _schemaName;
	}

	/**
	 * Add a parameter.
	 * 
	 * @param column
	 */
	public void addParameter(I_ProcPara column) {
		// Keys are lower-cased, so a name differing only in case replaces the earlier parameter.
		// The LinkedHashMap keeps the first one's position in the order.
		parametersMap.put(column.getName().toLowerCase(), column);
	}

	/**
	 * Returns the live map. Entries put here directly skip the lower-casing that getParameter
	 * relies on.
	 */
	public LinkedHashMap<String,I_ProcPara> getParametersMap() {
		return parametersMap;
	}

	public String getCatlog() {
		return catlog;
	}
	@Override
	public String toString() {
		return "Meta_Procedure{" +
			"procElem=" + this.procElem +
			", _schemaName=" + this._schemaName +
			", catlog=" + this.catlog +
			", parametersMap=" + this.parametersMap +
			"}";
	}

}
