/*
 * Copies a configuration item, given as a path of records, under a destination path in the
 * repository, and for deep or basic copies recurses into its children. The four importItem
 * overloads all funnel into the last one. That method clones the source record, adjusts its ids,
 * name and author, writes it through the outer repository of a config context, then copies the
 * children with the same property context. A FolderPropertiesContext is shared across the
 * recursion to collect folder, snippet and property mappings. Only the call that created it
 * applies them, after every descendant has been written, so copied properties can be pointed at
 * the new copies.
 */
package com.sysazo.config.core.copy;

import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ImportType;
import com.sysazo.config.core.repositories.MixedConfigRepository;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.core.utils.XmlModelUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.util.List;

public class CopyOperation {

    public static void importItem(ImportType importType, ConfigCore configCore,
                                  String newName,
                                  List<ConfigItemRecord> from,
                                  List<ConfigItemRecord> to, String user) throws Exception {

        importItem(importType, configCore, newName, from, to, user, null, null);

    }

    public static void importItem(ImportType importType, ConfigCore configCore,
                                  String newName,
                                  List<ConfigItemRecord> from,
                                  List<ConfigItemRecord> to, String user, boolean importOnlyClosedNodes) throws Exception {

        importItem(importType, configCore, newName, from, to, user, null, null, importOnlyClosedNodes);

    }


    public static void importItem(ImportType importType, ConfigCore configCore,
                                  String newName,
                                  List<ConfigItemRecord> from,
                                  List<ConfigItemRecord> to, String user,
                                  FolderPropertiesContext folderPropertiesContext, ConfigContext deepConfigContext) throws Exception {

        importItem(importType, configCore, newName, from, to, user, folderPropertiesContext, deepConfigContext, false);

    }

    /**
     * Both path lists run from a root down to an item: the last record of from is the source and
     * the last record of to becomes the new parent. A null folderPropertiesContext or
     * deepConfigContext means none was inherited from an outer call, and a null newName keeps the
     * source name.
     */
    public static void importItem(ImportType importType, ConfigCore configCore,
                                  String newName,
                                  List<ConfigItemRecord> from,
                                  List<ConfigItemRecord> to, String user,
                                  FolderPropertiesContext folderPropertiesContext, ConfigContext deepConfigContext, boolean importOnlyClosedNodes) throws Exception {


        ConfigItemRecord fromItem = ItemsStorageUtils.getLast(from);
        ConfigItemRecord toItem = ItemsStorageUtils.getLast(to);

        // With importOnlyClosedNodes set, documents, standalone files and configurator folders
        // whose name contains "internal" are skipped together with their whole subtree, because
        // the return comes before any child is visited.
        if (importOnlyClosedNodes && (
                fromItem.getType() == ConfigItemRecordType.DOCUMENT ||
                        fromItem.getType() == ConfigItemRecordType.STANDALONE_FILE ||
                        fromItem.getType() == ConfigItemRecordType.CONFIGURATOR_FOLDER) &&
                fromItem.getName().contains("internal")) {
            return;
        }

        // deployable and snippet items start their own property context, which is applied at the end of this call

        boolean originFolderPropertiesContext = false;

        // A deployable source replaces any inherited context, so a nested deployable collects and
        // applies its own mappings, and its config context is built from its own path.
        if (ItemsStorageUtils.isTypeDeployable(fromItem.getType())) {

            folderPropertiesContext = new FolderPropertiesContext();
            originFolderPropertiesContext = true;
            deepConfigContext = configCore.constructConfigContext(from);

        }

        // Snippets open a context only when none was inherited, so a snippet inside a deployable
        // adds its mappings to the outer context.
        if (folderPropertiesContext == null) {

            if (fromItem.getType() == ConfigItemRecordType.CLASS_SNIPPET || fromItem.getType() == ConfigItemRecordType.GENERIC_SNIPPET) {

                folderPropertiesContext = new FolderPropertiesContext();
                originFolderPropertiesContext = true;
                deepConfigContext = configCore.constructConfigContext(from);

            }

        }

        ConfigContext localConfigContext = deepConfigContext;

        // When no context was inherited, one is built here for this call only; children receive
        // deepConfigContext, so when that is null each child builds its own.
        if (localConfigContext == null) {

            localConfigContext = configCore.constructConfigContext(from);

        }

        MixedConfigRepository repository = localConfigContext.getOuterRepository();


        ConfigItemRecord newItem = fromItem.cloneRecord();

        if (newName != null) {

            newItem.setName(newName);

        }

        // Linked, non-external items record where they link to. Repository id "prod" gives "prod@"
        // followed by the original id as returned by removeReleaseId, while repository ids
        // starting with GENERATED or equal to devel get no prefix.
        if (fromItem.isLinked() && !fromItem.isExternal()) {

            if (!fromItem.getRepositoryId().startsWith("GENERATED") && !fromItem.getRepositoryId().equals("devel")) {

                newItem.setOriginalItemId(fromItem.getRepositoryId() + "@" + XmlModelUtils.removeReleaseId(fromItem.getOriginalItemId()));

            } else {

                newItem.setOriginalItemId(XmlModelUtils.removeReleaseId(fromItem.getOriginalItemId()));

            }

        }


        // The copy remembers its source id and drops its own, so the ADD below assigns a fresh id;
        // the directory item types further down put the source id back.
        newItem.setCopiedItemId(fromItem.getItemId());

        newItem.setItemId(null);
        newItem.setParent(toItem.getItemId());

        // A null user keeps the source author.
        if (user == null) {

            newItem.setAuthor(fromItem.getAuthor());

        } else {

            newItem.setAuthor(user);

        }

        // Children of this item are placed under this path, which ends in newItem.
        List<ConfigItemRecord> newToPath = ItemsStorageUtils.extendPath(to, newItem);

        if (importType == ImportType.DEEP_COPY) {

            // Deep copies of releases and modules lose their name and, when linked and not
            // external, always get the repository prefix, even for GENERATED or devel ids,
            // overriding the choice made above. Every other type is unlinked: its original id is
            // cleared and the link is stripped from its name.
            if (newItem.getType() == ConfigItemRecordType.RELEASE || newItem.getType() == ConfigItemRecordType.MODULE) {

                newItem.setName(null);

                if (fromItem.isLinked() && !fromItem.isExternal()) {

                    newItem.setOriginalItemId(fromItem.getRepositoryId() + "@" + XmlModelUtils.removeReleaseId(fromItem.getOriginalItemId()));

                }

            } else {

                newItem.setOriginalItemId(null);
                newItem.setName(XmlModelUtils.removeLinkFromName(newItem.getName()));

            }

        }

        // Files keep the source id and date, and their content is streamed from the source in the
        // context's release into the destination; the try block closes the stream even if the
        // import throws.
        if (fromItem.getType() == ConfigItemRecordType.FILE_IN_DIR || fromItem.getType() == ConfigItemRecordType.STANDALONE_FILE) {

            newItem.setItemId(fromItem.getItemId());
            newItem.setDate(fromItem.getDate());


            try (SizedInputStream inputStream = repository.readItemWithContent(from, localConfigContext.getReleaseId())) {

                repository.importOperationWithStream(ConfigItemOperationType.IMPORT, newItem, to, inputStream, null);

            }

        } else {

            // Folders inside a directory keep the source id and date and are added without
            // content.
            if (fromItem.getType() == ConfigItemRecordType.FOLDER_IN_DIR) {

                newItem.setItemId(fromItem.getItemId());
                newItem.setDate(fromItem.getDate());

                repository.doOperation(ConfigItemOperationType.ADD, newItem, to);

            } else {

                // All other types take the id the repository returns, which the mappings below
                // need.
                String id = repository.doOperation(ConfigItemOperationType.ADD, newItem, to);

                newItem.setItemId(id);

                if (folderPropertiesContext != null) {

                    if (newItem.getType() == ConfigItemRecordType.DIR) {

                        // Both ids come from constructId, so setNewValuesForFolderProperties can
                        // match property values against the source folder id.
                        folderPropertiesContext.addFolderMapping(ItemsStorageUtils.constructId(fromItem), ItemsStorageUtils.constructId(newItem));

                    } else {

                        // Linked snippets map their original id to the new item id in deep copy,
                        // where the copy stands alone, and otherwise to the copy's original id,
                        // which keeps the link.
                        if (fromItem.isLinked() && (fromItem.getType() == ConfigItemRecordType.GENERIC_SNIPPET || fromItem.getType() == ConfigItemRecordType.CLASS_SNIPPET)) {

                            if (importType == ImportType.DEEP_COPY) {

                                folderPropertiesContext.addSnippetMapping(fromItem.getOriginalItemId(), newItem.getItemId());

                            } else {

                                folderPropertiesContext.addSnippetMapping(fromItem.getOriginalItemId(), newItem.getOriginalItemId());

                            }

                        } else {

                            if (newItem.getType() == ConfigItemRecordType.PROPERTY) {

                                // A property counts as a folder reference only when a release is
                                // defined and its name is a known folder property in the modules
                                // buffer.
                                if (localConfigContext.isReleaseDefined()) {

                                    if (localConfigContext.getModulesBuffer().getAllFolderProperties().containsKey(newItem.getName())) {

                                        folderPropertiesContext.addDirProperty(newToPath);

                                    }

                                }

                                // A non-empty subtype marks a property that overrides a snippet;
                                // that subtype is rewritten once the context is applied.
                                if ((newItem.getSubType() != null) && (!newItem.getSubType().equals(""))) {

                                    folderPropertiesContext.addOverriddenProperty(newToPath);

                                }

                            }

                        }

                    }

                }

            }

        }

        if (fromItem.hasContent()) {

            List<ConfigItemRecord> items = null;


            // Basic copy descends only into unlinked items, through getItemsInternal; deep copy
            // descends into everything except releases, through getItems. Any other import type
            // copies no children.
            if (importType == ImportType.BASIC_COPY) {

                if (!fromItem.isLinked()) {

                    items = repository.getItemsInternal(from, localConfigContext.getReleaseId());

                }

            } else {

                if (importType == ImportType.DEEP_COPY) {

                    if (newItem.getType() != ConfigItemRecordType.RELEASE) {

                        items = repository.getItems(from, localConfigContext.getReleaseId());

                    }

                }

            }

            if (items != null) {

                for (ConfigItemRecord item : items) {

                    List<ConfigItemRecord> newFrom = ItemsStorageUtils.extendPath(from, item);

                    // Children keep their own names and share this context, so their mappings
                    // reach the call that created it.
                    importItem(importType, configCore, null, newFrom, newToPath, user, folderPropertiesContext, deepConfigContext, importOnlyClosedNodes);

                }

            }
        }

        // Applied once, after the whole subtree is copied so that every mapping is known: folder
        // property values first, then overridden properties according to the copy mode.
        if (originFolderPropertiesContext) {

            folderPropertiesContext.setNewValuesForFolderProperties(repository);

            if (importType == ImportType.DEEP_COPY) {

                folderPropertiesContext.updateOverriddenPropertiesInDeepCopyMode(repository);

            } else {

                folderPropertiesContext.updateOverriddenPropertiesInSimpleCopyMode(repository);

            }

        }


    }



}
