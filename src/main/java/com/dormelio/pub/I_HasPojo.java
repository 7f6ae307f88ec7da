/*
 * Serializable type that exposes a wrapped object of type T through getPojo.
 */
package com.dormelio.pub;

import java.io.Serializable;

/**
 *  见 I_WfPojo
 * */

public interface I_HasPojo<T> extends Serializable {
	public T getPojo();
}
