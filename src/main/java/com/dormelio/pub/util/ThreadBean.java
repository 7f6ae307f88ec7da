/*
 * Serializable snapshot of one thread's name, state and stack text, set once in the constructor
 * and read through getters.
 */
package com.dormelio.pub.util;

import java.io.Serializable;

public class ThreadBean implements Serializable {
    private String name;
    private Thread.State state;
    private String stack;



    public ThreadBean(String name, Thread.State state, String stack) {
        this.name = name;
        this.state = state;
        this.stack = stack;
    }

    public String getName() {
        return name;
    }

    public Thread.State getState() {
        return state;
    }
    
    public String getStack() {
        return stack;
    }

}
