/*
 * Runs ProxyGenerator.main to write a proxy for EchoService. It checks the console message, the
 * package and class header, and the exact exception-handling text of the generated methods. It
 * then compiles the source with the JDK compiler and loads the class to confirm that it extends
 * ServiceProxy and has the expected methods. JarsDownloadTest also uses the compile helper to
 * build its jar.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.generator.ProxyGenerator;
import com.sysazo.config.jgate.proxy.ServiceProxy;
import com.sysazo.config.utils.streams.SizedInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProxyGeneratorTest {

    /** Compiles the sources against the build's classes and the test classes; returns javac's exit code. */
    static int compile(Path outDir, Path... sources) {
        // ToolProvider gives the compiler of the running JDK. javac sees only three class path
        // entries: the code locations of ServiceProxy, SizedInputStream and EchoService.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        String classPath = location(ServiceProxy.class) + File.pathSeparator + location(SizedInputStream.class)
                + File.pathSeparator + location(EchoService.class);
        // Four fixed arguments come first, -cp with its value and -d with the output folder, then
        // one argument per source; e.g. two sources give an array of 6.
        String[] args = new String[sources.length + 4];
        args[0] = "-cp";
        args[1] = classPath;
        args[2] = "-d";
        args[3] = outDir.toString();
        for (int i = 0; i < sources.length; i++) args[i + 4] = sources[i].toString();
        // With null streams javac uses System.in, System.out and System.err. An exit code of 0
        // means success.
        return compiler.run(null, null, null, args);
    }

    private static String location(Class<?> type) {
        try {
            // Converting through a URI decodes escaped characters such as %20 in the code source
            // URL, so the result works as a class path entry. Checked exceptions are rethrown
            // unchecked.
            return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void mainWritesProxySourceThatCompiles(@TempDir Path dir) throws Exception {
        Path source = dir.resolve("GeneratedEchoProxy.java");
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped so main's "Done!" message can be checked. The finally block
        // restores it even when main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // main's arguments are, in order, the class name, the package, the service class name
            // and the output path.
            ProxyGenerator.main(new String[]{"GeneratedEchoProxy", "com.sysazo.config.jgate.gen",
                    EchoService.class.getName(), source.toString()});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("Done!"));
        String text = Files.readString(source);
        assertTrue(text.startsWith("package com.sysazo.config.jgate.gen;"));
        assertTrue(text.contains("public class GeneratedEchoProxy extends ServiceProxy"));
        // the catch blocks of the committed 004 proxies
        assertTrue(text.contains("} catch (GateMethodInternalException e) {\n"
                + "            if (e.getCause() instanceof java.lang.Exception)\n"
                + "                throw (java.lang.Exception) e.getCause();\n"
                + "            if (e.getCause() instanceof RuntimeException)\n"
                + "                throw new Exception((RuntimeException) e.getCause());\n"
                + "            throw new GateMethodInvocationException(\"Error or unknown checked exception was thrown by a method.\", e);\n"
                + "        } catch (Exception e) {\n"
                + "            throw new GateReceivedException(e);\n"
                + "        }\n"), text);

        Path classes = Files.createDirectory(dir.resolve("classes"));
        assertEquals(0, compile(classes, source), "generated proxy compiles");
        // The loader's parent is the test's loader, so ServiceProxy resolves to the same class the
        // assertion uses and isAssignableFrom can succeed. try-with-resources closes the loader
        // afterwards.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes.toUri().toURL()}, getClass().getClassLoader())) {
            Class<?> proxyClass = loader.loadClass("com.sysazo.config.jgate.gen.GeneratedEchoProxy");
            assertTrue(ServiceProxy.class.isAssignableFrom(proxyClass));
            assertNotNull(proxyClass.getMethod("hello", String.class));
            assertNotNull(proxyClass.getMethod("download", int.class));
        }
    }
}
