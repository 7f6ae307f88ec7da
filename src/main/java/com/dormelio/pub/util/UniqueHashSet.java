/*
 * HashSet whose addAll adds elements one at a time through add and returns true if at least one
 * was new.
 */
package com.dormelio.pub.util;

import java.util.Collection;
import java.util.HashSet;

public class UniqueHashSet<E> extends HashSet<E>{
    @Override
    public boolean add(E o) {
        if (contains(o)) return false;

        return super.add(o);
    }


    @Override
    public boolean addAll(Collection<? extends E> c) {
        c.toArray();
        
        E o;
        boolean f = false;
        for (Object obj:c) {
            o=(E)obj;
            if (add(o)) {
                f = true;
            }
        }
        
        return f;
    }
}
