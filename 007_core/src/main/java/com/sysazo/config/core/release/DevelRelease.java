/*
 * A release served straight from a local project folder for development. Its module list comes
 * from the repository under the id "devel", and its engine class and class path are built from the
 * project root, so nothing is downloaded and it cannot be deployed to a folder. Exceptions in the
 * constructor are kept for getError instead of thrown, and the static develRelease holds the
 * latest instance unless its construction failed with something other than InvalidModuleException.
 */
package com.sysazo.config.core.release;

import com.sysazo.config.api.EngineFeatures;
import com.sysazo.config.api.WorldBindingUtils;
import com.sysazo.config.api.WorldsBindingConstants;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.hub.MultipleDownloaderHandler;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.properties.InvalidModuleException;
import com.sysazo.config.core.utils.ModulesChecker;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.List;

public class DevelRelease implements Release
    {
    /**
     * Set to this instance once the module list is read; left set when the module check fails with
     * InvalidModuleException, reset to null on any other exception.
     */
    public static DevelRelease develRelease = null;

    private List<EngineModule> modules;
    private ConfigRepository repository;
    private File projectRoot;
    /**
     * Null unless the constructor caught an exception.
     */
    private Exception error;

    /**
     * Returns false and does nothing with the handler.
     */
    public boolean ensureRelease(MultipleDownloaderHandler multipleDownloaderHandler) throws Exception
        {
        return false;
        }

    public DevelRelease(ConfigRepository repository, File projectRoot) throws Exception
        {
        this.repository = repository;
        this.projectRoot = projectRoot;

        try
            {
            modules = repository.getModules("devel");
            // Assigned before verification, so an instance whose modules fail the check stays
            // reachable through the static field.
            develRelease = this;
            ModulesChecker.verifyModules(modules);
            }
        catch (InvalidModuleException ex)
            {
            ex.printStackTrace();
            // The release keeps the module list read above and reports the failure through
            // getError.
            error = ex;
            }
        catch (Exception ex)
            {
            // Any other failure, including one from getModules, clears the static field; modules
            // may then be null.
            ex.printStackTrace();
            error = ex;
            develRelease = null;
            }
        }

    public String getId()
        {
        return "devel";
        }

    public List<EngineModule> getModules()
        {
        return modules;
        }

    public ConfigRepository getParentConfigRepository()
        {
        return repository;
        }

    public Class loadEngineMain(MultipleDownloaderHandler handler) throws Exception
        {
        // The engine class comes from a class loader built over the project root rather than from
        // downloaded jars.
        Class ret = WorldBindingUtils.loadEngineClass(WorldBindingUtils.getDevelClassLoader(projectRoot));

        // The handler is optional here and is only told that the work is done.
        if (handler != null)
            handler.processFinish();
        return ret;
        }

    public boolean isDevel() throws Exception
        {
        return true;
        }

    public boolean needDownload() throws Exception
        {
        return false;
        }


    public String getName()
        {
        return "Devel";
        }

    public List<JarRecord> getJars() throws Exception
        {
        return null;
        }

    public List<String> getClassPath(MultipleDownloaderHandler handler) throws Exception
        {
        List<String> ret = WorldBindingUtils.getDevelReleaseClasspath(projectRoot);
        // Unlike loadEngineMain, this call needs a non-null handler.
        handler.processFinish();
        return ret;
        }

    public List<String> getRelativeClassPath() throws Exception
        {
        return null;
        }

    public List<String> deployToFolder(File root, MultipleDownloaderHandler handler) throws Exception
        {
        throw new Exception("Unsupported");
        }

    public Exception getError()
        {
        return error;
        }

    /**
     * The release information read here names no JDK version.
     */
    public String getJdkVersionString() throws Exception
        {
        return null;
        }

    /**
     * Read from the project's engine_features.xml; without that file every feature is unsupported.
     */
    public EngineFeatures getEngineFeatures() throws Exception
        {
        File file = new File(projectRoot, WorldsBindingConstants.ENGINE_FEATURES_XML_PATH);
        return file.isFile() ? EngineFeatures.fromXml(FileUtils.loadFileToString(file)) : new EngineFeatures();
        }
    }
