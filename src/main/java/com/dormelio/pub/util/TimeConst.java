/*
 * Enum of time units, year to second, keying TimeTrigger listeners.
 */
package com.dormelio.pub.util;

public class TimeConst {
    public enum BcaTimeUnit {
        Year, Month, Day, Hour, Min, Second
    }
}
