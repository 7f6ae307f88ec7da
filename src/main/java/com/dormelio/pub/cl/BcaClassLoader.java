/*
 * Provides one process-wide URLClassLoader over four fixed directories under the working
 * directory, with the class loader of AbstractApp as its parent. getInst creates the singleton on
 * its first call, and loadClass delegates to whichever URLClassLoader is current.
 * reloadClassLoader swaps in a new loader, so later loads no longer see classes defined by the
 * previous one.
 */
package com.dormelio.pub.cl;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class BcaClassLoader {
    static Log log = LogFactory.getLog();


    /**
     * Instance field initializers run before the constructor body, so parentLoader and urls are
     * already set when the constructor builds the loader.
     */
    ClassLoader parentLoader = AbstractApp.class.getClassLoader();

final URL[] urls = getURL(new String[]{"./flowclasses/de/classes", "./flowclasses/flow/classes", "./flowclasses/po/classes", "./flowclasses/ws/classes"});
    private URLClassLoader urlClassLoader;

    private static BcaClassLoader inst = null;

    public static synchronized BcaClassLoader getInst() {
        if (inst == null)
            inst = new BcaClassLoader();
        return inst;
    }

    private BcaClassLoader() {
        log.debug("lib dirs:%s", Toolfunc.listArray(urls, ";"));
        urlClassLoader = new URLClassLoader(urls, parentLoader);
    }


/**
 * Classes already handed out stay tied to the old loader; only calls made after the swap use the
 * replacement.
 */
public synchronized void reloadClassLoader(){

    parentLoader = AbstractApp.class.getClassLoader();
    urlClassLoader = new URLClassLoader(urls, parentLoader);
}

    private static URL[] getURL( String[] urlList) {

        List<URL>  urls  = new ArrayList<URL>();

        for (String url : urlList) {
            try {
                url = url.replace('\\', '/');
                // URLClassLoader treats only URLs ending in a slash as directories; without the
                // slash each entry would be opened as a jar file.
                if (!url.endsWith("/")) {
                    url = url + '/';
                }
                urls.add( new URL("file" ,"",  url));
            } catch (MalformedURLException ex) {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            }
        }

        return urls.toArray(new URL[urlList.length]);
    }

    public Class loadClass(String className) throws ClassNotFoundException {
        return urlClassLoader.loadClass(className);
    }

    public URLClassLoader getUrlClassLoader() {
        return urlClassLoader;
    }
}
