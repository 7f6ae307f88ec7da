/*
 * SQL parser contract: indexed variable names and original columns, a column-alias map, a table
 * list, and init with a default variable name.
 */
package com.dormelio.pub.pif;

import java.util.List;
import java.util.Map;

public interface I_BcaToolkitSqlParser {

	public String getVarName(int index);

	public String getOriCol(int i);

	public Map<String, String> getColAliMap();
	
	public List<String> getTableList();

	public void init(String defaultVarName);
	
}
