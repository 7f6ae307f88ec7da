package com.dormelio.pub.pif;

/**
 * Object O1 must equal with O2 when :
 * (O1 as I_Validatable) .validate(O2, 0, 0) is true
 * 
 */
public interface I_Validatable {
	
	/**
	 * Filters are passed on as given. The call levels are 0 at the top call, as the type comment
	 * states.
	 */
	public boolean validate(Object o2, int o1CallLevel, int o2CallLevel, Object... filters);
}
