/*
 * Marks an element as a database table through the Table object type; the no-argument constructor
 * passes an empty login user name and a null dialect to the parent.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.db.DbConst;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

public class Meta_TableElement extends Meta_AbstractTableElement {
	private static final long serialVersionUID = 20090527L ;
	public Meta_TableElement() {
		this("" , null); 
	}
	
	public Meta_TableElement(String loginUserName,GeneralMetaTool metaDialect) {
		super(loginUserName,metaDialect);
	}

	/**
	 * @see com.dormelio.db.meta.unit.Meta_AbstractTableElement#getDbObjType()
	 */
	@Override
	public DbConst.DbObjType getDbObjType() {
		return DbConst.DbObjType.Table ;
	}

}
