package com.dormelio.pub.util;

/**
 * <li/>其实就是<code>getProperties()</code>
 * <ul>
 * @see WfProperties
 */
public interface I_WfProperties {
	/**
	 * Returns this object's WfProperties.
	 */
	public WfProperties getProperties();
}
