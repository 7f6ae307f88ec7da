/*
 * A mutable holder for a prefix and the last checkpoint name and time.
 */
package com.dormelio.pub.tools;

public class CodeTimePoint {
    public final String prefix;
    public String lastCodePoint = "";
    public long lastRunTime = 0;

    public CodeTimePoint(String prefix) {
        this.prefix = prefix;
    }
}
