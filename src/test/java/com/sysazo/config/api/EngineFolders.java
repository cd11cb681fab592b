package com.sysazo.config.api;

import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.settings.InMemorySettings;
import com.sysazo.config.settings.SettingsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

/**
 * Test support: a deployments folder with one engine whose release is a jar of the engine
 * stand-in (stubs MedicalBoxManager plus the console writer it uses), built from the compiled
 * classes, and its start scripts.
 */
public final class EngineFolders {

    private EngineFolders() {
    }

    public static String javaBinDir() {
        return new File(System.getProperty("java.home"), "bin").getAbsolutePath();
    }

    /**
     * The port is free when the socket closes, but another process may take it before it is used.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Settings with the deployments dir, this JVM's java and one free control port. */
    public static SettingsProvider settings(File deploymentsDir) throws IOException {
        InMemorySettings settings = new InMemorySettings();
        settings.setDeploymentsDir(deploymentsDir.getAbsolutePath());
        settings.setJavaPath(javaBinDir());
        int port = freePort();
        // Min and max are equal, so the engine control port can only be this one.
        settings.setMinEngineControlPort(port);
        settings.setMaxEngineControlPort(port);
        return new SettingsProvider(settings);
    }

    /** Creates the engine folder (newEngine), its release jar in jars/ and the scripts (createScripts). */
    public static EngineGround newEngine(EnginesGround grounds, OperatingSystem os, String externalId) throws Exception {
        EngineGround engine = grounds.newEngine(externalId, "Test engine " + externalId, "test-release",
                javaBinDir(), "", new EngineFeatures());
        File jars = new File(engine.getFile(), "jars");
        jars.mkdirs();
        File releaseJar = new File(jars, "engine-standin.jar");
        writeStandInJar(releaseJar);
        // The release jar is the only jar passed to the scripts, and -Xmx64m caps the engine heap
        // at 64 MB.
        os.createScripts(engine.getEngineId(), engine.getFile(), engine.getFile().getAbsolutePath(),
                engine.getPersistenceRoot().getAbsolutePath(), List.of(releaseJar.getAbsolutePath()), false, "-Xmx64m", "");
        return engine;
    }

    /** The engine stand-in classes, the console writer and binding packages, from the compiled classes. */
    public static void writeStandInJar(File jar) throws IOException {
        // The classes directory MedicalBoxManager was loaded from. The walk below copies files out
        // of it, so it must be a directory.
        Path classes = new File(com.sysazo.medicalflow.MedicalBoxManager.class.getProtectionDomain()
                .getCodeSource().getLocation().getPath()).toPath();
        jar.getParentFile().mkdirs();
        // Both the jar stream and the walk are closed, even when copying a file fails.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
             Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Jar entry names use '/', whatever the platform separator.
                String name = classes.relativize(file).toString().replace(File.separatorChar, '/');
                // Only regular files are added, and only from these three packages. Directories
                // get no entries of their own.
                if (Files.isRegularFile(file)
                        && (name.startsWith("com/sysazo/medicalflow/") || name.startsWith("com/sysazo/config/console/")
                        || name.startsWith("com/sysazo/binding/"))) {
                    out.putNextEntry(new JarEntry(name));
                    out.write(Files.readAllBytes(file));
                    out.closeEntry();
                }
            }
        }
    }
}
