/*
 * Builds a repository over a local root directory, using a file storage and an XML item storage
 * rooted there, each given the optional git. A decorator chain wraps a BaseConfigRepository. When
 * a project root is given, the repository runs in devel mode: it uses the fixed id "devel" and is
 * wrapped further in DevelReleaseProviderConfigRepository. Without a project root, each instance
 * gets its own random "GENERATED" id.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.ConfigStorages;
import com.sysazo.config.core.FileSystemConfigFilesStorage;
import com.sysazo.config.core.configuratormodel.ConfiguratorModelConfigRepository;
import com.sysazo.config.core.utils.Git;
import com.sysazo.config.core.xmlstorage.XmlFileConfigItemsStorage;

import java.io.File;
import java.util.UUID;

public class LocalConfigRepository extends ConfigRepositoryAdapter {

    private boolean devel;
    private File projectRoot;

    public LocalConfigRepository(File root) throws Exception {
        this(root, null);
    }

    public LocalConfigRepository(File root, File projectRoot) throws Exception {
        this(root, projectRoot, null);
    }

    public LocalConfigRepository(File root, File projectRoot, Git git) throws Exception {
        this.projectRoot = projectRoot;
        devel = projectRoot != null;
        // Because of the random UUID, two instances built over the same root report different
        // repository ids unless in devel mode.
        String repositoryId = devel ? "devel" : "GENERATED" + UUID.randomUUID().toString();
        ConfigStorages storages = new ConfigStorages(new FileSystemConfigFilesStorage(root, false, git), new XmlFileConfigItemsStorage(root, git));
        // HasContent runs innermost, so flags are set before FinalizeItems sorts and stamps the
        // records. The linkable, release-edit and recurse-consistency layers wrap outside these.
        parent = new RecurseConsistencyConfigRepository(
                new DisableReleaseEditConfigRepository(
                    new LinkableItemsConfigRepository(
                        new ConfiguratorModelConfigRepository(
                            new FinalizeItemsConfigRepository(
                                new HasContentConfigRepository(
                                        new BaseConfigRepository(storages, repositoryId)))))));
        if (devel) {
            // Devel mode adds the release provider as the outermost layer, above the
            // recurse-consistency wrapper.
            parent = new DevelReleaseProviderConfigRepository(parent, root, projectRoot);
        }
        setParent(parent);
    }

    public boolean isDevel() {
        return devel;
    }

    public File getProjectRoot() {
        return projectRoot;
    }
}
