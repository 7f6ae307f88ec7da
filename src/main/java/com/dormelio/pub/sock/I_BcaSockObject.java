/*
 * Marker for payloads carried in a BcaSockPackage; they must be serializable.
 */
package com.dormelio.pub.sock;

import java.io.Serializable;

public interface I_BcaSockObject extends Serializable {
}
