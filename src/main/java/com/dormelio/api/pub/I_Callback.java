/*
 * Single varargs callback; implementations decide what the parameters and the boolean result mean.
 */
package com.dormelio.api.pub;

public interface I_Callback {
    boolean callback(Object... params);
}
