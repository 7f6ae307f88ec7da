/*
 * Declares an empty utility class with no members.
 */
package com.dormelio.pub.cfg;

public class Cfgtool {

}
