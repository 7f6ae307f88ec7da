/*
 * Returns a Serializable resource from an alias key, a class name, a parameter map that may be
 * null, a destination key and a StringBuffer.
 */
package com.dormelio.pub.pif;

import java.io.Serializable;
import java.util.Map;

public interface I_MisResourceCreator {

	public Serializable getUniqueResource(String aliasKey, String className, 
									Map originParamsOrNull, String destKey,
									StringBuffer el);
}
