package com.dormelio.pub.gui.util;

import java.util.Observable;

/**
 * 
 * 默认执行{@link #notifyObservers()}系列方法时，将自行调用{@link #setChanged()}<br>
 */
public class WfObservable extends Observable {

    private boolean autoSetChanged = true;

    /**
     * Widened to public so callers can mark a change themselves when autoSetChanged is false.
     */
    @Override
    public void setChanged() {
        super.setChanged();
    }

    /**
     * 根据{@link #isAutoSetChanged()}的值决定是否调用{@link #setChanged()}
     * 
     * @param arg
     * @see Observable#notifyObservers(Object)
     */
    @Override
    public void notifyObservers(Object arg) {
        // Observable notifies only while the changed flag is set and then clears it; setting the
        // flag here makes every call notify.
        if (autoSetChanged) {
            super.setChanged();
        }

        super.notifyObservers(arg);
    }

    /**
     * 根据{@link #isAutoSetChanged()}的值决定是否调用{@link #setChanged()}
     * 
     * @see Observable#notifyObservers()
     */
    @Override
    public void notifyObservers() {
        if (autoSetChanged) {
            super.setChanged();
        }

        super.notifyObservers();
    }

    /**
     * @return the autoSetChanged
     */
    public boolean isAutoSetChanged() {
        return autoSetChanged;
    }

    /**
     * @param autoSetChanged
     *            the autoSetChanged to set
     */
    public void setAutoSetChanged(boolean autoSetChanged) {
        this.autoSetChanged = autoSetChanged;
    }
}
