package com.sysazo.config.jgate.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Resolves the classes of the read objects through the given class loader
 * (the default resolution when it is null).
 */
public class ObjectInputStreamWithClassLoader extends ObjectInputStream {

    private ClassLoader classLoader;

    public ObjectInputStreamWithClassLoader(InputStream in, ClassLoader classLoader) throws IOException {
        super(in);
        this.classLoader = classLoader;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // Without a loader, the standard resolution applies unchanged.
        if (classLoader == null) {
            return super.resolveClass(desc);
        }
        try {
            // initialize=false: the class is loaded but its static initializer does not run during
            // resolution.
            return Class.forName(desc.getName(), false, classLoader);
        } catch (ClassNotFoundException e) {
            // A class the given loader cannot find falls back to the default resolution.
            return super.resolveClass(desc);
        }
    }

}
