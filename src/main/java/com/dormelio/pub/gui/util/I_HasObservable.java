/*
 * Exposes an Observable so callers can register observers on the implementing object.
 */
package com.dormelio.pub.gui.util;

import java.util.Observable;

public interface I_HasObservable {
    Observable getObservable();
}
