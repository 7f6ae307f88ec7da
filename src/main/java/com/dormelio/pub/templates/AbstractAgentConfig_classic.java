/*
 * Memberless abstract class that extends AbstractConfig_classic directly, not AbstractAgentConfig,
 * so the two are siblings.
 */
package com.dormelio.pub.templates;

public abstract class AbstractAgentConfig_classic extends AbstractConfig_classic {
}
