/*
 * Single-method contract: runByQueue takes no arguments and returns nothing.
 */
package com.dormelio.pub.util;

public interface RunnableByQueue {
    void runByQueue();
}
