/*
 * Adds up wall-clock milliseconds over repeated steps: each stepEnd adds the time since the latest
 * stepStart and counts one step, so the two calls must alternate.
 */
package com.dormelio.pub.util;

public class TimeCounter {
    long stepStartTime;
    int totalSteps = 0;
    private long totalTimeLen = 0;

    public void stepStart() {
        stepStartTime = System.currentTimeMillis();
    }

    public void stepEnd() {
        long now = System.currentTimeMillis();
        totalTimeLen += (now - stepStartTime);
        totalSteps++;
    }


    public long getTotalTimeLen() {
        return totalTimeLen;
    }

    public String getTimeLenString() {
        return new TimeLenUnit(totalTimeLen).getTimeLenString();
    }
}
