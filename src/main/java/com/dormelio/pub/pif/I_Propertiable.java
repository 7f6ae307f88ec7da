/*
 * Lists editable property names and gives a WfPropertyView for a named property.
 */
package com.dormelio.pub.pif;

import com.dormelio.pub.util.WfPropertyView;

public interface I_Propertiable {
	
	public String[] getEditableProperties();

	public WfPropertyView getPropertyView( String name );

}
