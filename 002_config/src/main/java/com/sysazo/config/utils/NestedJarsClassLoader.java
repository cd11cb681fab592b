/*
 * Loads classes and resources from jar files, including a jar stored inside another jar and
 * addressed by a jar: URL. addURLs reads every entry of each jar at once. It records a URL for
 * each entry name and copies the bytes of each .class entry into a cache keyed by class name.
 * findClass defines a class from those bytes the first time it is asked and remembers the result.
 * getResource answers from the recorded URLs before asking the parent, and a later jar's entry
 * with the same name replaces the earlier one.
 */
package com.sysazo.config.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class NestedJarsClassLoader extends ClassLoader {

    private final Map<String, URL> resources = new HashMap<>();

    private final Map<String, byte[]> byteCache = new HashMap<>();
    private final Map<String, Class<?>> classes = new HashMap<>();

    public NestedJarsClassLoader() {
        super();
    }

    public NestedJarsClassLoader(URL[] urls) throws IOException {
        super();
        addURLs(urls);
    }

    public NestedJarsClassLoader(ClassLoader parent, URL[] urls) throws IOException {
        super(parent);
        addURLs(urls);
    }

    public void addURLs(URL... in) throws IOException {
        for (URL url : in) {
            addResource(url);
        }
    }

    private void addResource(URL url) throws IOException {
        // Only the URL text is checked, so it must end with .jar, for instance
        // jar:file:/a.jar!/lib/b.jar for a nested jar.
        if (!url.toString().endsWith(".jar")) {
            throw new IOException(url.toString() + " is not jar file!");
        }

        try (JarInputStream jarInputStream = new JarInputStream(new BufferedInputStream(url.openStream()))) {
            JarEntry jarEntry;
            while ((jarEntry = jarInputStream.getNextJarEntry()) != null) {
                String spec;
                // For a jar: URL the path already holds the outer location, such as
                // file:/a.jar!/lib/b.jar, so no scheme is added; a file: URL becomes file:/a.jar,
                // and its entries get jar:file:/a.jar!/name URLs.
                if (url.getProtocol().equals("jar")) {
                    spec = url.getPath();
                } else {
                    spec = url.getProtocol() + ":" + url.getPath();
                }
                InputStream entryStream = jarInputStream;
                URL jarEntryUrl;
                if (url.getProtocol().equals("jar")) {
                    // A two-level jar: URL cannot be opened by the standard handler, so the entry
                    // is read into memory and served through inMemoryUrl; the copied bytes also
                    // feed addClass, because the jar stream is already at the end of the entry.
                    byte[] data = readInputStream(jarInputStream);
                    entryStream = new ByteArrayInputStream(data);
                    jarEntryUrl = inMemoryUrl("jar:" + spec + "!/" + jarEntry.getName(), data);
                } else {
                    jarEntryUrl = new URL("jar:" + spec + "!/" + jarEntry.getName());
                }
                resources.put(jarEntry.getName(), jarEntryUrl);
                if (jarEntry.getName().endsWith(".class")) {
                    // The entry bytes are read from the jar stream positioned at this entry, or
                    // from their in-memory copy for nested jars.
                    addClass(jarEntry.getName(), entryStream);
                }
            }
        }
    }

    @Override
    public synchronized Class<?> findClass(final String name) throws ClassNotFoundException {
        try {
            // The base ClassLoader.findClass always throws ClassNotFoundException, so lookups go
            // to the catch block; loadClass, which is not overridden, asks the parent before
            // calling here.
            return super.findClass(name);
        } catch (ClassNotFoundException e) {
            // Defining the same name twice would fail, so a class already defined is returned from
            // the map.
            if (classes.containsKey(name)) {
                return classes.get(name);
            }
            if (byteCache.containsKey(name)) {
                byte[] bytes = byteCache.get(name);
                Class<?> loadedClass = defineClass(
                        name,
                        bytes,
                        0,
                        bytes.length,
                        this.getClass().getProtectionDomain());

                classes.put(name, loadedClass);
                return loadedClass;
            }
            throw new ClassNotFoundException(name);
        }
    }


    @Override
    public URL getResource(String name) {
        if (resources.containsKey(name)) {
            return resources.get(name);
        }
        return super.getResource(name);
    }


    private void addClass(String path, InputStream inputStream) throws IOException {
        String className = pathToClassName(path);
        byte[] data = readInputStream(inputStream);
        byteCache.put(className, data);
    }

    private String pathToClassName(String path) {
        return path.substring(0, path.lastIndexOf(".class")).replace("/", ".");
    }

    private byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[2048];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len;
        // On a JarInputStream, read returns -1 at the end of the current entry, so this reads one
        // entry and not the rest of the jar.
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        return out.toByteArray();
    }

    private URL inMemoryUrl(String spec, final byte[] data) throws IOException {
        // The custom handler makes each openStream return a new stream over the captured bytes,
        // without any real connection.
        return new URL(null, spec, new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(data);
                    }
                };
            }
        });
    }

    public static void main(String[] args) throws IOException, ClassNotFoundException {
        NestedJarsClassLoader loader = new NestedJarsClassLoader();
        loader.addURLs(new URL("jar:file:/data/workspace/lightbeam/configurator/build/libraries/internal/selenium.jar!/com/sysazo/selenium/jars/client-combined-3.141.59.jar"));
        Class<?> clazz = loader.findClass("org.openqa.selenium.WebDriver");
        System.out.println("Clazz: " + clazz.getCanonicalName());
    }

}
