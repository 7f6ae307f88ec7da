/*
 * Declares an empty concrete class with no fields or methods.
 */
package com.dormelio.kernel;

public class AbstractPropertyBean {
}
