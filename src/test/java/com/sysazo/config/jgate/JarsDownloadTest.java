/*
 * Checks that a client can use a proxy class it does not have on its class path. The test
 * generates and compiles a proxy for EchoService and packs the classes into a jar. It registers
 * that jar and a second EchoService under the id "remote" on the server, then asks the client node
 * for that proxy. The proxy must come from a URLClassLoader and, called through reflection, return
 * the greeting of the service registered with the jar.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.generator.ProxyGenerator;
import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.jgate.proxy.ServiceProxy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.OutputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JarsDownloadTest {

    /**
     * Fully qualified name of the generated proxy; it must match the class name and package passed
     * to generateProxyJava.
     */
    private static final String PROXY = "com.sysazo.config.jgate.jartest.RemoteEchoProxy";

    @Test
    void proxyClassComesFromJarsRegisteredOnTheServer(@TempDir Path dir) throws Exception {
        // a proxy class that is only in a jar, not on the client's class path
        Path source = dir.resolve("RemoteEchoProxy.java");
        Files.writeString(source, ProxyGenerator.generateProxyJava("RemoteEchoProxy",
                "com.sysazo.config.jgate.jartest", EchoService.class));
        Path classes = Files.createDirectory(dir.resolve("classes"));
        assertEquals(0, ProxyGeneratorTest.compile(classes, source));
        File jar = dir.resolve("remote-proxy.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()));
             Stream<Path> files = Files.walk(classes)) {
            // Casting the method reference to Iterable lets the stream be looped with for-each.
            // The stream sits in the try-with-resources because Files.walk keeps directories open
            // until it is closed.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the classes folder and use '/', as the jar format
                // needs, whatever the platform separator is.
                out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(p));
                out.closeEntry();
            }
        }
        // The class must be absent from the test's class path, or the class loader check below
        // would prove nothing.
        assertThrows(ClassNotFoundException.class, () -> Class.forName(PROXY));

        int port = GateTestSupport.freePort();
        SocketGateNode server = GateTestSupport.startServer(null, port, new EchoService(), null);
        try {
            server.createJarsStorage().registerServiceJars("remote", new File[]{jar});
            server.registerService("remote", new EchoService("Hi from the jar proxy,"), PROXY);

            SocketGateNode client = new SocketGateNode(new GateNodeConfiguration());
            GateNodeProxy node = client.connect(GateTestSupport.url(port));
            ServiceProxy proxy = node.getProxy("remote", true);
            assertEquals(PROXY, proxy.getClass().getName());
            // A URLClassLoader rather than the application loader shows the class was loaded from
            // the registered jar.
            assertTrue(proxy.getClass().getClassLoader() instanceof URLClassLoader);
            // The proxy type is unknown at compile time, so hello is looked up and called
            // reflectively. The answer joins the service's prefix and the argument with a space.
            Object answer = proxy.getClass().getMethod("hello", String.class).invoke(proxy, "Jan");
            assertEquals("Hi from the jar proxy, Jan", answer);
            client.disconnect(node);
        } finally {
            server.closeAllReceivers();
        }
    }
}
