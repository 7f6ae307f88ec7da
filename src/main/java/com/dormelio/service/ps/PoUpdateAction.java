/*
 * Kinds of persistence operation that a PoUpdateBean can carry for one object.
 */
package com.dormelio.service.ps;

public enum PoUpdateAction {

	Save, Update, Delete, SaveOrUpdate, ParaBindedHql,BcaDataPlugin;

}
