/*
 * Caches and creates classes loaded through the shared BcaClassLoader, with one pool per alias
 * kept in a static map and "bca" as the default alias. Each pool keeps two lookups: classBuffer
 * maps class names to loaded classes and starts with the eight primitive types, and
 * funcClassBuffer maps function IDs to classes registered by loadFuncPoolClass. getClass and
 * getNewInstance fill classBuffer lazily. forName, reloadClass and loadFuncPoolClass always ask
 * the loader and overwrite the cached entry. Callers collect failure text through an optional
 * StringBuffer, and failures return null rather than throw.
 */
package com.dormelio.pub.cl;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassPool{

    public static com.dormelio.tools.log.Log log = LogFactory.getLog();


    final String alias;
    private BcaClassLoader classLoader;

    /**
     * Writes to classBuffer are done under its own monitor, so each miss-then-load in getClass
     * happens as one step.
     */
    protected final Map<String, Class> classBuffer = new ConcurrentHashMap<String, Class>();

    protected final Map<String, Class> funcClassBuffer = new ConcurrentHashMap<String, Class>();

    /**
     * Every pool shares the single BcaClassLoader, so a reload made through one pool changes the
     * loader that all pools use afterwards.
     */
    private static Map<String, ClassPool> pools = new ConcurrentHashMap<String, ClassPool>();

    protected ClassPool(String alias) {

        classLoader = BcaClassLoader.getInst();
        this.alias = alias;
        // Primitive names such as "int" cannot be loaded by a class loader, so they are seeded
        // here and found by getClass straight from the cache.
        loadSimpleClasses();
        if(SGlobal.debugLogEnable)
            log.debug("ClassPool use classloader: %s", classLoader.getClass().getName() );
    }

    public static ClassPool getClassPool() {
        return getClassPool("bca");
    }

    /**
     * Returns the pool registered under the alias, or creates and registers one on the first
     * request for that alias.
     */
    public static ClassPool getClassPool(String alias) {
        ClassPool cp = pools.get(alias);
        if (cp == null) {
            cp = new ClassPool(alias);
            pools.put(alias, cp);
        }
        return cp;
    }

    public Object getNewInstance(String className, StringBuffer errInfo) {

        return getNewInstance(className, errInfo, log);
    }

    private void loadSimpleClasses() {
        putSimpleClass(int.class);
        putSimpleClass(boolean.class);
        putSimpleClass(byte.class);
        putSimpleClass(char.class);
        putSimpleClass(short.class);
        putSimpleClass(long.class);
        putSimpleClass(float.class);
        putSimpleClass(double.class);
    }

    private void putSimpleClass(Class c) {
        classBuffer.put(c.getName(), c);
    }

    public void reloadClassLoader() {
        // This swaps the shared loader for every pool, but only this pool's two buffers are
        // cleared. The primitives are re-seeded under the lock, so a concurrent getClass never
        // sees them missing.
        classLoader.reloadClassLoader();
        synchronized (classBuffer) {
            classBuffer.clear();
            loadSimpleClasses();
        }
        funcClassBuffer.clear();
        if (SGlobal.debugLogEnable)
            log.debug("classloader %s has been reloaded.", this.alias);
    }

    public Class getClass(String className, StringBuffer errInfo) {

        if (className == null) {
            if (errInfo != null)
                errInfo.append("className is null");
            return null;
        }

        Class c;
        // On a cache miss the class is loaded and cached in the same locked block. For example,
        // getClass("int") returns int.class from the seeded entry without touching the loader.
        synchronized (classBuffer) {

            c = classBuffer.get(className);

            if (c == null) {
                try {
                    c = classLoader.loadClass(className);
                    classBuffer.put(className, c);
                    log.info("class " + className + " has been loaded.");
                } catch (ClassNotFoundException ex) {
                    // If the caller passed no buffer, a local one is created only to build the log
                    // text, so the caller gets just the null result.
                    if (errInfo == null) {
                        errInfo = new StringBuffer();
                    }
                    errInfo.append("ClassNotFoundException on load class " + className + ". Exception message: " + ex.toString());
                    log.error(errInfo.toString(), ex);
                }
            }
        }

        return c;
    }

    public Object getNewInstance(Class c, StringBuffer errInfo) {

        if (c != null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor. Any failure,
                // including an exception thrown by that constructor, is appended and logged, and
                // null is returned.
                return c.newInstance();
            } catch (Exception ex) {
                if (errInfo == null) {
                    errInfo = new StringBuffer();
                }
                errInfo.append(ex.toString());
                log.error(ex.getMessage(), ex);
            }
        } else {
            log.error("c = null on getNewInstance.");
        }

        return null;
    }

    /**
     * The supplied log is used only for the class-not-found message; instantiation errors still go
     * to the pool's own log.
     */
    public Object getNewInstance(String className, StringBuffer errInfo, Log log) {

        Object newInstance;

        Class c = getClass(className, errInfo);
        if (c != null) {
            newInstance = getNewInstance(c, errInfo);
        } else {
            log.error("c = null on load class <%s>. getNewInstance failed.", className);
            return null;
        }
        return newInstance;
    }

    /**
     * After removal, the next getClass for this name asks the current loader again.
     */
    public boolean removeClass(String className) {
        synchronized (classBuffer) {
            return classBuffer.remove(className) != null;
        }
    }

public boolean removeFuncID(String funcID){
    return funcClassBuffer.remove(funcID) != null;
}

    /**
     * Bypasses the cache lookup but still stores the loaded class, replacing any older entry for
     * the name.
     */
    public Class forName(String className, StringBuffer errInfo) {

        if (className == null) {
            if (errInfo != null)
                errInfo.append("className is null");
            return null;
        }

        Class c;
        try {
            c = classLoader.loadClass(className);
            if (c != null) {
                synchronized (classBuffer) {
                    classBuffer.put(className, c);
                }
                log.info("class " + className + " has been reloaded.");
            } else // it will never run to this branch
            {
                if (errInfo == null) {
                    errInfo = new StringBuffer();
                }
                errInfo.append("c = null on load class <").append(className).append(">. Program should not run to here. Please check the code.");
                log.error(errInfo.toString());
                return null;
            }
        } catch (ClassNotFoundException ex) {
            if (errInfo == null) {
                errInfo = new StringBuffer();
            }
            errInfo.append(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return null;
        }
        return c;
    }
    public Class reloadClass(String className, StringBuffer errInfo) {

        if (className == null) {
            if (errInfo != null)
                errInfo.append("className is null");
            return null;
        }

        Class c;
        try {
        // The shared loader is replaced before loading, so the class comes from a fresh loader
        // unless the parent loader can supply it. Other cached names keep the classes from earlier
        // loaders.
        classLoader.reloadClassLoader();
            c = classLoader.loadClass(className);
            if (c != null) {
                synchronized (classBuffer) {
                    classBuffer.put(className, c);
                }
                log.info("class " + className + " has been reloaded:"+c.hashCode());
            } else // it will never run to this branch
            {
                if (errInfo == null) {
                    errInfo = new StringBuffer();
                }
                errInfo.append("c = null on load class <").append(className).append(">. Program should not run to here. Please check the code.");
                log.error(errInfo.toString());
                return null;
            }
        } catch (ClassNotFoundException ex) {
            if (errInfo == null) {
                errInfo = new StringBuffer();
            }
            errInfo.append(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return null;
        }
        return c;
    }
    /** 类已缓存时返回true，否则重新加载并返回是否成功 */
public boolean checkClassLoaded(String className,StringBuffer errInfo){
    // A cache miss goes through reloadClass, which replaces the loader shared by every pool.
    synchronized(classBuffer) {
        if (classBuffer.containsKey(className))
            return true;
    }
    return reloadClass(className, errInfo) != null;
}

    public Class loadFuncPoolClass(String funcID, String className, StringBuffer errInfo) {

        if (className == null) {
            if (errInfo != null) {
                errInfo.append("className is null");
                log.error("loadFuncPoolClass %s failed: %s ", funcID, errInfo.toString());
            }
            return null;
        }

        Class c;
        try {
            c = classLoader.loadClass(className);
            // The class is registered under both the function ID and its class name.
            // getNewInstanceByFuncID then finds it by ID until a reload or removeFuncID clears
            // that ID.
            funcClassBuffer.put(funcID, c);

            synchronized (classBuffer) {
                classBuffer.put(className, c);
            }
            log.info("funcID: " + funcID + " class " + className + " has been loaded.");
        } catch (ClassNotFoundException ex) {
            if (errInfo == null) {
                errInfo = new StringBuffer();
            }
            errInfo.append(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return null;
        }
        return c;
    }

    /** 按funcID创建已注册类的新实例 */
    public Object getNewInstanceByFuncID(String funcID, StringBuffer errInfo) {

        if (funcID == null) {
            if (errInfo != null)
                errInfo.append("funcID is null");
            return null;
        }

        // Only IDs registered through loadFuncPoolClass are found here; there is no fallback to
        // loading by name.
        Class c = funcClassBuffer.get(funcID);
        if (c != null) {
            try {
                return c.newInstance();
            } catch (Exception ex) {
                if (errInfo == null) {
                    errInfo = new StringBuffer();
                }
                errInfo.append(ex.toString());
                log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            }
        } else if (errInfo != null) {
            errInfo.append(String.format("\nclass of funcid %s not registered, getNewInstanceByFuncID failed.",funcID));
        }
        return null;
    }

    /**
     * Returns the loader current at call time; a later reload makes it a different object.
     */
    public ClassLoader getClassLoader(){
        return classLoader.getUrlClassLoader();
    }

}
