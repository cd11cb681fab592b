/*
 * A release published on the release hub, fetched through a server proxy. Building one pulls the
 * release's module list, fills each module's config and settings from a local module cache or from
 * the hub, and reads the release name. The jar list is asked of the hub again on every call;
 * loading the engine, building the class path or deploying first runs a ReleaseDownloader, which
 * fetches missing jars into the shared jar cache and verifies them, and these methods return null
 * when it reports failure.
 */
package com.sysazo.config.core.release;

import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.EngineFeatures;
import com.sysazo.config.api.WorldBindingUtils;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.hub.MultipleDownloaderHandler;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.api.hub.ReleaseHubServerProxy;
import com.sysazo.config.core.utils.ModulesCache;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HubRelease implements Release
    {
    private ReleaseHubServerProxy proxy;
    private String releaseId;
    private List<EngineModule> modules;
    private String releaseName;
    public static Map<String, HubRelease> hubReleases = new HashMap<String, HubRelease>();
    /**
     * Shared file store of downloaded jars, looked up by JarRecord.
     */
    private TransferableFileStorage jarCache;

    public HubRelease(ReleaseHubServerProxy proxy, String releaseId, TransferableFileStorage jarCache, File modulesCacheDir) throws Exception
        {
        this.proxy = proxy;
        this.releaseId = releaseId;
        this.jarCache = jarCache;

        ModulesCache modulesCache = new ModulesCache(modulesCacheDir);
        modules = proxy.getModules(releaseId);

        for (EngineModule module : modules)
            {
            // A module found in the disk cache gets its config and settings from there without a
            // hub call.
            if (modulesCache.cacheExists(module))
                {
                modulesCache.fillModuleCache(module);
                }
            else
                {
                // Otherwise the full module is fetched, its file form is stored under the module
                // hash for next time, and its config and settings are copied onto the entry from
                // the list.
                EngineModule fullModule = proxy.getFullModule(releaseId, module.getId());
                modulesCache.cacheModule(module.getHash(), fullModule.toFileContent());
                module.setConfig(fullModule.getConfig());
                module.setSettings(fullModule.getSettings());
                }
            }

        ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.RELEASE, releaseId);
        // The release record is asked of the hub only for its display name.
        record = proxy.getItem(record, null);

        releaseName = record.getName();
        }

    public ConfigRepository getParentConfigRepository()
        {
        // A new wrapper is made on each call; it reports the repository id "hub".
        return new HubStaticReleaseIdConfigRepository(proxy);
        }

    public String getId()
        {
        return releaseId;
        }

    public List<EngineModule> getModules()
        {
        return modules;
        }

    public boolean needDownload() throws Exception
        {
        List<JarRecord> jars = proxy.getJarsForRelease(releaseId);

        // True as soon as one jar is missing from the cache; an empty jar list needs no download.
        for (JarRecord record : jars)
            if (!jarCache.exists(record))
                return true;
        return false;
        }

    public List<JarRecord> getJars() throws Exception
        {
        return proxy.getJarsForRelease(releaseId);
        }

    public boolean ensureRelease(MultipleDownloaderHandler handler) throws Exception
        {
        List<JarRecord> jars = proxy.getJarsForRelease(releaseId);
        ReleaseDownloader releaseDownloader = new ReleaseDownloader(handler, jars, jarCache, proxy);

        // download returns false when a jar could not be fetched, the handler cancelled, or the
        // thread was interrupted.
        if (!releaseDownloader.download())
            return false;

        return true;
        }

    public Class loadEngineMain(MultipleDownloaderHandler handler) throws Exception
        {
        List<JarRecord> jars = proxy.getJarsForRelease(releaseId);
        ReleaseDownloader releaseDownloader = new ReleaseDownloader(handler, jars, jarCache, proxy);

        if (!releaseDownloader.download())
            return null;


        // URLs follow the hub's jar order, so the class loader searches the jars in that order;
        // its parent is this class's own loader.
        int i=0;
        URL[] urls = new URL[jars.size()];
        for (JarRecord jar : jars)
            urls[i++] = jarCache.get(jar).toURI().toURL();

        URLClassLoader urlClassLoader = new URLClassLoader(urls, getClass().getClassLoader());

        return WorldBindingUtils.loadEngineClass(urlClassLoader);
        }

    public List<String> deployToFolder(File root, MultipleDownloaderHandler handler) throws Exception
        {
        List<JarRecord> jars = proxy.getJarsForRelease(releaseId);

        ReleaseDownloader releaseDownloader = new ReleaseDownloader(handler, jars, jarCache, proxy);

        if (!releaseDownloader.download())
            return null;

        // Jars go into a jars folder under root; mkdir creates only that one level, so root must
        // already exist.
        File file = new File(root, "jars");
        if (!file.exists())
            file.mkdir();

        List<String> files = new ArrayList<String>();
        for (JarRecord jarRecord : jars)
            {
            jarCache.get(jarRecord);

            // Each copy is named after its jar record, and the absolute paths are returned in jar
            // order.
            File dest = new File(file, jarRecord.getName());
            FileUtils.copyFile2File(jarCache.get(jarRecord), dest);
            files.add(dest.getAbsolutePath());
            }

        return files;
        }

    public List<String> getClassPath(MultipleDownloaderHandler handler) throws Exception
        {
        List<JarRecord> jars = proxy.getJarsForRelease(releaseId);
        ReleaseDownloader releaseDownloader = new ReleaseDownloader(handler, jars, jarCache, proxy);

        if (!releaseDownloader.download())
            return null;

        List<String> files = new ArrayList<String>();
        for (JarRecord jarRecord : jars)
            {
            // Paths point into the jar cache itself, so nothing is copied.
            files.add(jarCache.get(jarRecord).getAbsolutePath());
            }

        return files;
        }

    public List<String> getRelativeClassPath() throws Exception
        {
        // Only jar names are listed, with no download; they match the file names deployToFolder
        // writes under jars.
        List<JarRecord> jars = proxy.getJarsForRelease(releaseId);

        List<String> files = new ArrayList<String>();
        for (JarRecord jarRecord : jars)
            {
            files.add(jarRecord.getName());
            }

        return files;
        }

    public boolean isDevel() throws Exception
        {
        return false;
        }

    public String getName()
        {
        return releaseName;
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
