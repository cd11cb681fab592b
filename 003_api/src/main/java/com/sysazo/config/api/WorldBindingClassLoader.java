package com.sysazo.config.api;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader for engine jars. Classes of com.sysazo.binding come from the parent, so the engine
 * and this code share one WorldsBindingStepRequestHandler type; everything else is looked up in
 * the given jars first.
 */
public class WorldBindingClassLoader extends URLClassLoader {

    private static final String SHARED_PACKAGE = "com.sysazo.binding.";

    public WorldBindingClassLoader(URL[] urls) {
        super(urls, WorldBindingClassLoader.class.getClassLoader());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // The shared package is loaded parent-first, so a handler from a jar casts to the parent's
        // interface type.
        if (name.startsWith(SHARED_PACKAGE)) {
            return super.loadClass(name, resolve);
        }
        // Locking per class name keeps two threads from defining the same class twice.
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    // Classes not found in the jars fall back to the usual parent-first lookup.
                    c = super.loadClass(name, false);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}
