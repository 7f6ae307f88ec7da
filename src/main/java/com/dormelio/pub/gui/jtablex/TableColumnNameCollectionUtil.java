/*
 * Builds arrays of column names, alias names and column numbers from a map of column alias
 * entries. Each entry goes into the slot given by its own column number, not by map order. Each
 * getter rebuilds its array from the current map and stores it in a field. When the map is null or
 * empty, the getter returns whatever it built last, which is initially null.
 */
package com.dormelio.pub.gui.jtablex;

import java.util.Map;

public class TableColumnNameCollectionUtil
{
	private Map<String, TableColumnAliasUtil> columnAliasBeanMap;
	
	private String[] columnNameArray = null;
	
	private String[] columnAliasArray = null;
	
	private int[] columnNoArray = null;
	
	
	public TableColumnNameCollectionUtil(Map<String, TableColumnAliasUtil> columnAliasBeanMap)
	{
		this.columnAliasBeanMap = columnAliasBeanMap;
	}

	public String[] getColumnNameArray()
	{
		
		int arrayLength = columnAliasBeanMap == null ? 0 : columnAliasBeanMap.size();
		if(columnAliasBeanMap != null && arrayLength > 0)
		{
			this.columnNameArray = new String[arrayLength];
			for(TableColumnAliasUtil v : columnAliasBeanMap.values())
			{
				// Column numbers must be distinct and lie in 0..size-1. A number outside that
				// range throws, and a repeated number leaves some other slot null. For example,
				// three entries numbered 2, 0, 1 fill slots 2, 0 and 1, whatever order the map
				// iterates in.
				this.columnNameArray[v.getColumnNo()] = v.getColumnName();
			}
		}
		return this.columnNameArray;
	}

	public String[] getColumnAliasArray()
	{
		int arrayLength = columnAliasBeanMap == null ? 0 : columnAliasBeanMap.size();
				
		if(columnAliasBeanMap != null && arrayLength>0 )
		{
			this.columnAliasArray = new String[arrayLength];
			for(TableColumnAliasUtil v : columnAliasBeanMap.values())
			{
				this.columnAliasArray[v.getColumnNo()] = v.getColumnAliasName();
			}
		}
		
		return this.columnAliasArray;
	}
	
	public int[] getColumnNoArray()
	{
		int arrayLength = columnAliasBeanMap == null ? 0 : columnAliasBeanMap.size();
		if( columnAliasBeanMap != null && arrayLength>0)
		{
			this.columnNoArray = new int[arrayLength];
			for(TableColumnAliasUtil v : columnAliasBeanMap.values())
			{
				// Slot i receives the value i, so a full map yields 0..n-1, and any slot no entry
				// claims stays 0.
				this.columnNoArray[v.getColumnNo()] = v.getColumnNo();
			}
			
		}
		return columnNoArray;
	}
	
	public Map<String, TableColumnAliasUtil> getColumnAliasBeanMap()
	{
		return columnAliasBeanMap;
	}

	public void setColumnAliasBeanMap(Map<String, TableColumnAliasUtil> columnAliasBeanMap)
	{
		this.columnAliasBeanMap = columnAliasBeanMap;
	}

}
