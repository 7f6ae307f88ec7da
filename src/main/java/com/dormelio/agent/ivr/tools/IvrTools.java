/*
 * Empty class that cannot be instantiated and exists only to keep its package present.
 */
package com.dormelio.agent.ivr.tools;

/**
 * Placeholder that makes the package com.dormelio.agent.ivr.tools exist.
 * <p>
 * WfNodeRt writes "import com.dormelio.agent.ivr.tools.*;" into the default imports of every node,
 * so every generated flow class imports this package; javac rejects an on-demand import of a
 * package that does not exist. The package holds no tools of its own.
 */
public final class IvrTools {

	/**
	 * Private, so no instance is ever made.
	 */
	private IvrTools() {
	}
}
