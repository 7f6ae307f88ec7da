/*
 * Abstract subclass of AbstractConfig_classic that adds no members, so it inherits all its
 * behavior.
 */
package com.dormelio.pub.templates;

public abstract class AbstractAgentConfig extends AbstractConfig_classic {
}
