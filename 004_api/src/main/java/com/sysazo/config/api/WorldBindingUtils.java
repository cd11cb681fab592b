/*
 * Lays out a runnable engine deployment on disk and drives the engine through reflection, so the
 * engine code is loaded in its own class loader rather than linked at compile time. Jar records
 * and config dirs are resolved to local files through a TransferableFileStorage, then copied or
 * unpacked under a destination folder next to the generated XML files. Class loaders are built
 * from lists of file paths, such as the development classpath read from an XML list. The expected
 * order is: build a loader from the jar paths, call loadEngineClass, then call runStep with the
 * returned class.
 */
package com.sysazo.config.api;

import com.sysazo.binding.WorldsBindingStepRequestHandler;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.HashException;
import com.sysazo.config.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class WorldBindingUtils {


    /**
     * Every record is resolved before any copy starts, so an unknown jar throws before anything is
     * written. Copies keep only the file name, so two records with the same name overwrite each
     * other in destination. The returned list holds the absolute source paths, not the copied
     * ones.
     */
    public static List<String> deployJarsToFolder(File destination, List<JarRecord> jarRecords, TransferableFileStorage fileStorage) throws Exception {
        List<String> files = getJarsFiles(jarRecords, fileStorage);
        for (String fileAbs : files) {
            File file = new File(fileAbs);
            File newFile = new File(destination, file.getName());
            FileUtils.copyFile2File(file, newFile);
        }
        return files;
    }

    /**
     * The engine entry class name is fixed; a loader whose URLs lack it throws
     * ClassNotFoundException.
     */
    public static Class<?> loadEngineClass(ClassLoader classLoader) throws ClassNotFoundException {
        Class<?> ret = classLoader.loadClass("com.sysazo.medicalflow.MedicalBoxManager");
        return ret;
    }

    /**
     * The method is matched by these exact parameter types and invoked with a null receiver, so it
     * must be public and static. Exceptions it throws arrive wrapped in InvocationTargetException,
     * and a non-String result fails the cast.
     */
    public static String runStep(Class<?> engineMainClass, String xml, String dir, Map<String, Object> context, WorldsBindingStepRequestHandler target) throws Exception {
        Method method = engineMainClass.getMethod("worldsBindingRunStep", String.class, String.class, Map.class, WorldsBindingStepRequestHandler.class);
        String ret = (String) method.invoke(null, xml, dir, context, target);
        return ret;
    }

    public static void deployDeploymentToFolder(File destination, Deployment deployment, TransferableFileStorage dirStorage) throws Exception {
        // Defaults to materialising the config dirs rather than only listing them.
        deployDeploymentToFolder(destination, deployment, dirStorage, true);
    }

    /**
     * The four XML files are written in UTF-8 in every mode; the release name goes into info.xml
     * exactly as given.
     */
    public static void deployDeploymentToFolder(File destination, Deployment deployment, TransferableFileStorage dirStorage, boolean dirs) throws Exception {
        File profile = new File(destination, "profile.xml");
        FileUtils.saveBytesToFile(profile, deployment.getProfile().getBytes("UTF-8"));

        File config = new File(destination, "config.xml");
        FileUtils.saveBytesToFile(config, deployment.getConfig().getBytes("UTF-8"));

        File releaseFeatures = new File(destination, "engine_features.xml");
        FileUtils.saveBytesToFile(releaseFeatures, deployment.getReleaseFeatures().toXml().getBytes("UTF-8"));

        File info = new File(destination, "info.xml");
        FileUtils.saveBytesToFile(info, ("<info>" + deployment.getReleaseName() + "</info>").getBytes("UTF-8"));

        StringBuilder configDirsToWatch = new StringBuilder();

        // Each config dir gets a subfolder named by its deployment id; a local source dir that
        // exists is copied, otherwise the stored zip is unpacked.
        if (dirs) {
            for (ConfigDir configDir : deployment.getDirs()) {
                File targetDir = new File(destination, configDir.getIdInDeployment());
                targetDir.mkdir();
                if (configDir.getSourceDir() != null && configDir.getSourceDir().exists()) {
                    FileUtils.copyDirDeep(configDir.getSourceDir().getAbsolutePath(), targetDir.getAbsolutePath());
                    // One "source>target" line per copied dir, with absolute paths and a trailing
                    // newline.
                    configDirsToWatch.append(configDir.getSourceDir().getAbsolutePath()).append(">").append(targetDir.getAbsolutePath()).append("\n");
                } else {
                    File file = dirStorage.get(configDir);
                    // Throwing here leaves the dirs handled earlier already in place under
                    // destination.
                    if (file == null) {
                        throw new Exception("Unknown dir : " + configDir.getName());
                    }
                    ZipUtil.unpackZip(new FileInputStream(file), targetDir, false);
                }
            }
            // watcher.txt is written only when at least one dir was copied from a local source.
            if (configDirsToWatch.length() > 0) {
                File syncDevelWatcher = new File(destination, "watcher.txt");
                FileUtils.saveBytesToFile(syncDevelWatcher, configDirsToWatch.toString().getBytes("UTF-8"));
            }
        } else {
            // No dir content is written in this mode; dirs.txt names each dir's cache zip instead.
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            for (ConfigDir configDir : deployment.getDirs()) {
                if (!first) {
                    builder.append("\n");
                }
                // Lines have the form "id#cacheName.zip", joined by newlines with none at the end;
                // two dirs give "a#x.zip\nb#y.zip".
                builder.append(configDir.getIdInDeployment()).append("#").append(configDir.toCacheName()).append(".zip");
                first = false;
            }
            File dirsFile = new File(destination, "dirs.txt");
            FileUtils.saveBytesToFile(dirsFile, builder.toString().getBytes("UTF-8"));
        }
    }

    /**
     * Keeps the input order; the first record the storage cannot resolve stops the whole call with
     * its name.
     */
    public static List<String> getJarsFiles(List<JarRecord> jarRecords, TransferableFileStorage fileStorage) throws Exception {
        List<String> files = new ArrayList<>();
        for (JarRecord jarRecord : jarRecords) {
            File f = fileStorage.get(jarRecord);
            if (f == null) {
                throw new Exception("Unknown jar : " + jarRecord.getName());
            }
            files.add(f.getAbsolutePath());
        }
        return files;
    }


    /**
     * Only builds the path under rootDir; it does not check that the directory exists.
     */
    public static File getModelDir(File rootDir) throws Exception {
        File modulesDir = new File(rootDir, "hieengine_config/src/com/sysazo/config/modules");
        return modulesDir;
    }

    /**
     * Uses the development classpath list rather than the release jar list.
     */
    public static ClassLoader getDevelClassLoader(File rootDir) throws Exception {
        List<String> classPathItems = getDevelReleaseClasspath(rootDir);
        return getClassLoaderFromFileList(classPathItems);
    }


    public static ClassLoader getClassLoaderFromFileList(List<String> files) throws Exception {
        URL[] urls = new URL[files.size()];

        // Each path becomes a file URL at the same index, keeping the given order.
        for (int i = 0; i < files.size(); i++) {
            urls[i] = new File(files.get(i)).toURI().toURL();
        }
        return getClassLoader(urls);

    }

    public static ClassLoader getClassLoader(URL[] urls) throws Exception {
        WorldBindingClassLoader classLoader = new WorldBindingClassLoader(urls);
        return classLoader;
    }


    public static List<String> getDevelReleaseClasspath(File rootDir) throws Exception {
        List<String> ret = new ArrayList<>();

        // Each child of the root element holds a path relative to rootDir; a missing or malformed
        // file makes the parse throw.
        File classPathFile = new File(rootDir + "/build/libraries/idea-classpath.xml");
        Node root = DOMUtils.parseFile(classPathFile.getAbsolutePath()).getDocumentElement();

        List<Node> items = DOMUtils.getNodeChilds(root);
        for (Node node : items) {
            ret.add(new File(rootDir, DOMUtils.getTextContent(node)).getAbsolutePath());
        }
        return ret;
    }

    /**
     * Same list format as the development classpath, but read from classpath.xml and wrapped as
     * jar records.
     */
    public static List<JarRecord> getReleaseJars(File rootDir) throws Exception {
        List<JarRecord> ret = new ArrayList<>();

        File classPathFile = new File(rootDir + "/build/libraries/classpath.xml");
        Node root = DOMUtils.parseFile(classPathFile.getAbsolutePath()).getDocumentElement();

        List<Node> items = DOMUtils.getNodeChilds(root);
        for (Node node : items) {
            File jarFile = new File(rootDir, DOMUtils.getTextContent(node));
            ret.add(createJarRecord(jarFile));
        }
        return ret;
    }


    /**
     * Only sets the jar file on a new record.
     */
    public static JarRecord createJarRecord(File file) throws HashException {
        JarRecord jarInfo = new JarRecord();
        jarInfo.setJarFile(file);
        return jarInfo;
    }
}
