/*
 * A release stored in a local folder, needing no downloads. The constructor reads release.xml from
 * that folder for the id, the name and the jar files kept in its jars subfolder, and takes the
 * module list from the config storages under the release's item path. Later calls use only these
 * jar records: the engine is loaded through a class loader over them, the class path lists their
 * absolute paths, and deployment copies them. Handlers are told at once that the work is finished,
 * and they must not be null.
 */
package com.sysazo.config.core.release;

import com.sysazo.config.api.EngineFeatures;
import com.sysazo.config.api.WorldBindingUtils;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.hub.MultipleDownloaderHandler;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.ConfigStorages;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class OffLineRelease implements Release
    {
    /**
     * Filled once in the constructor in the order of the jar elements; getJars hands out this same
     * list.
     */
    private List<JarRecord> jars = new ArrayList<JarRecord>();
    private String releaseId;
    private String name;
    private List<EngineModule> modules;
    private ConfigRepository parentConfigRepository;

    public OffLineRelease(File dir, ConfigStorages storages, ConfigRepository parentConfigRepository) throws Exception
        {
        this.parentConfigRepository = parentConfigRepository;

        // The folder must contain release.xml; its root element carries id and name parameters and
        // one jar child per jar.
        Document document = DOMUtils.parseFile(new File(dir, "release.xml").getAbsolutePath());

        Node root = document.getDocumentElement();

        releaseId = DOMUtils.getParameter(root, "id");
        name = DOMUtils.getParameter(root, "name");

        List<Node> nodes = DOMUtils.getNodeChilds(root, "jar");

        for (Node node : nodes)
            {
            // Each jar element's text is a file name inside the jars subfolder, so
            // <jar>engine.jar</jar> resolves to dir/jars/engine.jar.
            jars.add(WorldBindingUtils.createJarRecord(new File(new File(dir, "jars"), DOMUtils.getTextContent(node))));
            }

        // Modules are not listed in release.xml; they come from the storages at the path of a
        // RELEASE record with this id.
        modules = ItemsStorageUtils.getModules(ItemsStorageUtils.createPath(new ConfigItemRecord(ConfigItemRecordType.RELEASE, releaseId)), storages);
        }

    public String getId()
        {
        return releaseId;
        }

    public String getName()
        {
        return name;
        }

    public List<EngineModule> getModules()
        {
        return modules;
        }

    public List<JarRecord> getJars() throws Exception
        {
        return jars;
        }

    public ConfigRepository getParentConfigRepository()
        {
        return parentConfigRepository;
        }

    public boolean ensureRelease(MultipleDownloaderHandler handler) throws Exception
        {
        // The jars are already local, so preparation only reports completion and succeeds.
        handler.processFinish();

        return true;
        }

    public boolean needDownload() throws Exception
        {
        return false;
        }

    public Class loadEngineMain(MultipleDownloaderHandler handler) throws Exception
        {
        // Completion is reported before the class loader is built, since there is nothing to wait
        // for.
        handler.processFinish();
        URL[] urls = new URL[jars.size()];

        for (int i = 0; i < jars.size(); i++)
            {
            // Loader URLs follow the order of the jar elements in release.xml.
            urls[i] = jars.get(i).getJarFile().toURI().toURL();
            }

        URLClassLoader urlClassLoader = new URLClassLoader(urls, getClass().getClassLoader());

        return WorldBindingUtils.loadEngineClass(urlClassLoader);
        }

    public boolean isDevel() throws Exception
        {
        return false;
        }

    public List<String> deployToFolder(File root, MultipleDownloaderHandler handler) throws Exception
        {
        handler.processFinish();

        File file = new File(root, "jars");
        // Only the jars folder itself is created; root has to exist.
        if (!file.exists())
            file.mkdir();

        List<String> files = new ArrayList<String>();
        for (JarRecord jarRecord : jars)
            {

            File dest = new File(file, jarRecord.getName());
            // Copies keep the jar record names, and the returned list holds their absolute paths
            // in jar order.
            FileUtils.copyFile2File(jarRecord.getJarFile(), dest);
            files.add(dest.getAbsolutePath());
            }

        return files;
        }

    public List<String> getClassPath(MultipleDownloaderHandler handler) throws Exception
        {
        handler.processFinish();

        List<String> files = new ArrayList<String>();

        for (JarRecord jarRecord : jars)
            {
            // Points at the jar files in the release folder, not at copies.
            files.add(jarRecord.getJarFile().getAbsolutePath());
            }

        return files;
        }

    public List<String> getRelativeClassPath() throws Exception
        {
        List<String> files = new ArrayList<String>();

        for (JarRecord jarRecord : jars)
            {
            // Names only, matching the file names deployToFolder writes under jars.
            files.add(jarRecord.getName());
            }

        return files;
        }

    public Exception getError()
        {
        return null;
        }

    /**
     * The release information read here names no JDK version.
     */
    public String getJdkVersionString() throws Exception
        {
        return null;
        }

    /**
     * No engine features are known for this release: every feature is unsupported.
     */
    public EngineFeatures getEngineFeatures() throws Exception
        {
        return new EngineFeatures();
        }
    }
