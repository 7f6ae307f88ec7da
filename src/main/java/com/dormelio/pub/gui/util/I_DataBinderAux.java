package com.dormelio.pub.gui.util;

/**
 * add saverAux()/loaderAux() function for data bind, saver() executed before all data saved to properties,
 *         loader() executed after all data loaded from properties.
 */
public interface I_DataBinderAux<E> {
    /**
     * called after data was loaded.
     * @param component    - the bound component
     */
    void loaderAux(E component);

    /**
     * if 'false', will not execute any save action.
     * @return true if the save action may be executed.
     */
    boolean isSavable();
    /**
     * called before data is written to properties.
     * @param component    - the bound component
     */
    void saverAux(E component);
}
