package com.sysazo.config.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What NestedJarsClassLoader.main does, on jars made here: a class named as the main expects
 * (org.openqa.selenium.WebDriver, with the interface it extends) in an inner jar that sits inside an
 * outer jar, addressed by a jar:file:outer.jar!/inner.jar URL.
 */
class NestedJarsClassLoaderTest {

    @Test
    void loadsAClassFromAJarNestedInAJar(@TempDir Path tmp) throws Exception {
        Path src = Files.createDirectories(tmp.resolve("src/org/openqa/selenium"));
        Files.writeString(src.resolve("SearchContext.java"), "package org.openqa.selenium; public interface SearchContext { }");
        Files.writeString(src.resolve("WebDriver.java"),
                "package org.openqa.selenium; public interface WebDriver extends SearchContext { void get(String url); }");
        Path classes = Files.createDirectories(tmp.resolve("classes"));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        assertEquals(0, javac.run(null, null, null, "-d", classes.toString(),
                src.resolve("SearchContext.java").toString(), src.resolve("WebDriver.java").toString()));

        File inner = tmp.resolve("client-combined.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(inner))) {
            for (String name : new String[] {"org/openqa/selenium/SearchContext.class", "org/openqa/selenium/WebDriver.class"}) {
                out.putNextEntry(new JarEntry(name));
                out.write(Files.readAllBytes(classes.resolve(name)));
                out.closeEntry();
            }
        }
        File outer = tmp.resolve("selenium.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(outer))) {
            out.putNextEntry(new JarEntry("com/sysazo/selenium/jars/client-combined-3.141.59.jar"));
            out.write(Files.readAllBytes(inner.toPath()));
            out.closeEntry();
        }

        NestedJarsClassLoader loader = new NestedJarsClassLoader();
        loader.addURLs(new URL("jar:" + outer.toURI() + "!/com/sysazo/selenium/jars/client-combined-3.141.59.jar"));
        Class<?> clazz = loader.findClass("org.openqa.selenium.WebDriver");

        assertEquals("org.openqa.selenium.WebDriver", clazz.getCanonicalName());
        assertSame(loader, clazz.getClassLoader());
        assertTrue(clazz.isInterface());
        // the interface it extends came from the same nested jar, through the same loader
        assertSame(loader, clazz.getInterfaces()[0].getClassLoader());
        assertSame(clazz, loader.findClass("org.openqa.selenium.WebDriver"));
    }
}
