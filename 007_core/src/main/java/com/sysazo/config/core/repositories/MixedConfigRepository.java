/*
 * Routes config-item requests to several repositories keyed by repository id, and caches what it
 * reads in one shared bulk. The constructor builds the id map and works out a release id from the
 * path, reading non-hub items if needed. It then preloads the cache with either the subtree of a
 * deployable item or the single item at the path. Every request goes through solveItem, which
 * picks the owning repository and rewrites a linked item into a one-element path in its target
 * repository. Reads check masterBulk before asking that repository and store what they get back.
 * getItems then swaps linked entries for resolved or broken link records.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigItemsBulk;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.GetMultipleItemsType;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Това хранилище обединява няколко хранилища. Пази кеш на всичко прочетено досега и работи с него, а останалото чете от съответното хранилище.
 */
public class MixedConfigRepository extends ConfigRepositoryAdapter
{
    /**
     * Release id found by the constructor. It stays null when path is null or no release is found.
     * doBulk, the one-release-argument getRelease and getPathToLinkedRecord use it as their
     * release.
     */
    private String releaseId;
    /**
     * Repositories keyed by getRepositoryId(); a later entry with the same id replaces an earlier
     * one. An unknown id gives null from getConfigRepository, and the item is then skipped.
     */
    private Map<String, ConfigRepository> allRepositories;
    /**
     * Cache shared by every read. The constructor fills it through doBulk, and getItem and
     * getItemsFromBulk add to it; reads look here before asking a repository.
     */
    private ConfigItemsBulk masterBulk = new ConfigItemsBulk();

    /**
     * @param path                   path към item-a, за който се зарежда кешът. Ако е null, нищо не се зарежда.
     * @param parentConfigRepository родителското хранилище
     * @param allRepositories        списък от всички хранилища, които да се обслужват, по техния ид
     */
    public MixedConfigRepository(List<ConfigItemRecord> path, ConfigRepository parentConfigRepository, List<ConfigRepository> allRepositories) throws Exception
    {
        super(parentConfigRepository);

        // The map has to be filled before anything below calls solveItem, because repository
        // resolution reads only this map.
        this.allRepositories = new HashMap<>();
        for (ConfigRepository configRepository : allRepositories)
            this.allRepositories.put(configRepository.getRepositoryId(), configRepository);

        // With a null path the instance only routes requests: releaseId stays null and nothing is
        // preloaded.
        if (path == null) return;

        releaseId = ItemsStorageUtils.getReleaseIdFromPath(path);

        // If the path names no release and the parent is not the hub, the release is looked for
        // among the non-hub items. The filtered path is expanded by createPaths, read in one
        // SINGLE request, and findRelease picks the release from that bulk.
        if (releaseId == null && !parentConfigRepository.getRepositoryId().equals("hub"))
        {
            //няма releaseId в пътя -> търси се release сред елементите, които не са от hub
            List<ConfigItemRecord> filteredPath = ItemsStorageUtils.filterItemsNotFromHub(path);
            List<List<ConfigItemRecord>> paths = ItemsStorageUtils.createPaths(filteredPath);
            // The release id is passed as null because it is not known yet. The read still goes
            // through the same per-repository grouping as any other multi-item request.
            ConfigItemsBulk bulk = getMultipleItems(paths, null, GetMultipleItemsType.SINGLE);
            releaseId = ItemsStorageUtils.findRelease(filteredPath, bulk);
        }

        // A non-null deployable item means its subtree is preloaded, but only when the resolved
        // type is meaningful for caching; an empty one loads nothing. Without a deployable item,
        // only the item at the full path is preloaded.
        List<ConfigItemRecord> deployableItem = ItemsStorageUtils.findDeployableItem(path);
        if (deployableItem != null)
        {
            if (deployableItem.size() > 0)
            {
                // solveItem gives null when no registered repository owns the last item; the cache
                // then stays empty.
                ItemWithConfigRepository result = solveItem(deployableItem, releaseId);
                if (result == null) return;
                if (ItemsStorageUtils.isMeaningfulForCache(result.getItem().getType()))
                {
                    //масирано четене -> взема цялото поддърво
                    doBulk(result, GetMultipleItemsType.TREE_CACHED);
                }
            }
        }
        else
        {
            // An empty path has no last item to resolve, so nothing is preloaded.
            if (path.size() > 0)
            {
                ItemWithConfigRepository result = solveItem(path, releaseId);
                if (result == null) return;
                doBulk(result, GetMultipleItemsType.SINGLE);
            }
        }
    }

    /**
     * Reads the resolved path from its owning repository and adds the result to masterBulk. The
     * links that bulk reports into other repositories are then read with the same type and cached
     * too, so linked content from other repositories is also in the cache.
     */
    private void doBulk(ItemWithConfigRepository result, GetMultipleItemsType type) throws Exception
    {
        ConfigItemsBulk bulk = result.getConfigRepository().getMultipleItems(ItemsStorageUtils.createListOfOnePath(result.getPath()), releaseId, type);
        masterBulk.add(bulk);
        masterBulk.add(getMultipleItems(bulk.getLinksToOtherRepositories(), releaseId, type));
    }

    /**
     * Uses the release id found by the constructor. Any exception is printed and turned into null,
     * so a caller gets null both when there is no release and when the lookup fails.
     */
    public Release getRelease(TransferableFileStorage jarStorage, File modulesCacheDir) throws Exception
    {
        try
        {
            return getRelease(releaseId, jarStorage, modulesCacheDir);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The checks run in order. A null id with a "devel" parent asks the parent for release
     * "devel". Otherwise a non-null id goes to the registered "hub" repository. Every other case
     * gives null, including a null id under any other parent.
     */
    public Release getRelease(String releaseId, TransferableFileStorage jarStorage, File modulesCacheDir) throws Exception
    {
        if (releaseId == null && parent.getRepositoryId().equals("devel"))
            return parent.getRelease("devel", jarStorage, modulesCacheDir);

        if (releaseId != null && allRepositories.containsKey("hub"))
            return allRepositories.get("hub").getRelease(releaseId, jarStorage, modulesCacheDir);

        return null;
    }

    /**
     * Groups the paths by owning repository so each repository gets one call, and merges the
     * answers into one bulk. Paths that resolve to no repository are dropped. Example: of three
     * paths, two resolving to repository A and one to B, this makes one call to A with two paths
     * and one call to B with one path. The call order follows HashMap iteration.
     */
    public ConfigItemsBulk getMultipleItems(List<List<ConfigItemRecord>> paths, String releaseId, GetMultipleItemsType type) throws Exception
    {
        ConfigItemsBulk bulk = new ConfigItemsBulk();

        Map<String, List<ItemWithConfigRepository>> requestsMap = new HashMap<>();
        for (List<ConfigItemRecord> path : paths)
        {
            ItemWithConfigRepository result = solveItem(path, releaseId);
            if (result == null) continue;
            String repositoryId = result.getConfigRepository().getRepositoryId();
            if (!requestsMap.containsKey(repositoryId))
                requestsMap.put(repositoryId, new ArrayList<ItemWithConfigRepository>());

            requestsMap.get(repositoryId).add(result);
        }

        for (Map.Entry<String, List<ItemWithConfigRepository>> entry : requestsMap.entrySet())
        {
            ConfigRepository configRepository = getConfigRepository(entry.getKey());
            if (configRepository != null)
            {
                List<List<ConfigItemRecord>> pathsForConfigRepository = new ArrayList<>();
                for (ItemWithConfigRepository response : entry.getValue())
                    pathsForConfigRepository.add(response.getPath());

                bulk.add(configRepository.getMultipleItems(pathsForConfigRepository, releaseId, type));
            }
        }
        return bulk;
    }

    /**
     * Resolves the record, reads it again from its owning repository, then climbs by parent id.
     * Each step reads a CONFIGURATOR_FOLDER record with that id, until it reaches a record whose
     * parent is empty. That top record is left out, and the list is reversed to run from the top
     * down. Example: C with parent B, B with parent A, A with parent "" gives [B, C]. These reads
     * skip masterBulk.
     */
    public List<ConfigItemRecord> getPathToLinkedRecord(List<ConfigItemRecord> record) throws Exception
    {
        ItemWithConfigRepository itemWithConfigRepository = solveItem(record, releaseId);
        ConfigItemRecord configItemRecord = itemWithConfigRepository.getConfigRepository().getItem(itemWithConfigRepository.getItem(), releaseId);
        List<ConfigItemRecord> ret = new ArrayList<>();
        while (!configItemRecord.getParent().equals(""))
        {
            ret.add(configItemRecord);
            ConfigItemRecord parentRecord = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, configItemRecord.getParent());
            configItemRecord = itemWithConfigRepository.getConfigRepository().getItem(parentRecord, releaseId);
        }

        Collections.reverse(ret);
        return ret;
    }

    /**
     * Lists the children at the path, then replaces each linked child in place with its resolved
     * or broken link record. A null result is returned as it is.
     */
    public List<ConfigItemRecord> getItems(List<ConfigItemRecord> path, String releaseId) throws Exception
    {
        List<ConfigItemRecord> ret = getItemsInternal(path, releaseId);
        if (ret != null) fillLinks(ret, releaseId);
        return ret;
    }

    public List<ConfigItemRecord> getItemsInternal(List<ConfigItemRecord> path, String releaseId) throws Exception
    {
        // The root level, an empty path, is answered by the parent directly.
        if (path.size() == 0) return parent.getItems(path, releaseId);

        // A last item without content gives null without asking any repository.
        if (!ItemsStorageUtils.getLast(path).hasContent())
            return null;

        ItemWithConfigRepository result = solveItem(path, releaseId);
        if (result == null) return null;
        return getItemsFromBulk(result, releaseId);
    }

    /**
     * Looks up the resolved path in masterBulk first. On a miss it asks the owning repository and
     * stores the list under the same path, so a repeat call is served from the cache.
     */
    private List<ConfigItemRecord> getItemsFromBulk(ItemWithConfigRepository result, String releaseId) throws Exception
    {
        List<ConfigItemRecord> ret = masterBulk.getItems(result.getPath());
        if (ret != null) return ret;

        List<ConfigItemRecord> items = result.getConfigRepository().getItems(result.getPath(), releaseId);
        masterBulk.insertItems(result.getPath(), items);
        return items;
    }

    private ItemWithConfigRepository solveItem(ConfigItemRecord item, String releaseId) throws Exception
    {
        return solveItem(ItemsStorageUtils.createPath(item), releaseId);
    }

    /**
     * The last item of the path decides the repository. A non-linked item keeps the caller's full
     * path. A linked item is replaced by a clone addressed in its target repository with a new
     * one-element path, so the target never sees the caller's ancestors.
     */
    private ItemWithConfigRepository solveItem(List<ConfigItemRecord> path, String releaseId) throws Exception
    {
        ConfigItemRecord item = ItemsStorageUtils.getLast(path);
        ConfigRepository configRepository = resolveConfigRepositoryForItem(item);
        if (configRepository == null) return null;

        if (item.isLinked())
        {
            item = createCloneForExternalRepository(item, releaseId, configRepository);
            return new ItemWithConfigRepository(configRepository, item, ItemsStorageUtils.createPath(item));
        }
        else
        {
            return new ItemWithConfigRepository(configRepository, item, path);
        }
    }

    /**
     * Reads through the cache and stores the result in masterBulk again, even on a cache hit.
     */
    public ConfigItemRecord getItem(ConfigItemRecord record, String releaseId) throws Exception
    {
        ItemWithConfigRepository result = solveItem(record, releaseId);
        if (result == null) return null;

        ConfigItemRecord ret = getItemFromBulk(result, releaseId);
        masterBulk.insertItem(ret);

        return ret;
    }

    private ConfigItemRecord getItemFromBulk(ItemWithConfigRepository result, String releaseId) throws Exception
    {
        // The cache is keyed by the resolved item. For a link this is the clone, including any
        // release-prefixed item id.
        ConfigItemRecord ret = masterBulk.getItem(result.getItem());

        if (ret != null) return ret;

        return result.getConfigRepository().getItem(result.getItem(), releaseId);
    }

    public SizedInputStream downloadDir(ConfigItemRecord record, String releaseId) throws Exception
    {
        ItemWithConfigRepository result = solveItem(record, releaseId);
        // Forwards the resolved item to its owning repository. The stream is not cached.
        return result.getConfigRepository().downloadDir(result.getItem(), releaseId);
    }

    /**
     * Groups records by owning repository the same way getMultipleItems does, with one getDirs
     * call per repository. The result is flat, in repository-group order rather than input order.
     */
    public List<ConfigDir> getDirs(List<ConfigItemRecord> records, String releaseId) throws Exception
    {
        List<ConfigDir> ret = new ArrayList<>();

        Map<String, List<ItemWithConfigRepository>> requestsMap = new HashMap<>();

        for (ConfigItemRecord record : records)
        {
            ItemWithConfigRepository result = solveItem(ItemsStorageUtils.createPath(record), releaseId);
            if (result == null) continue;
            String repositoryId = result.getConfigRepository().getRepositoryId();
            if (!requestsMap.containsKey(repositoryId))
                requestsMap.put(repositoryId, new ArrayList<ItemWithConfigRepository>());

            requestsMap.get(repositoryId).add(result);
        }

        for (Map.Entry<String, List<ItemWithConfigRepository>> entry : requestsMap.entrySet())
        {
            ConfigRepository configRepository = getConfigRepository(entry.getKey());
            if (configRepository != null)
            {
                List<ConfigItemRecord> itemsForConfigRepository = new ArrayList<ConfigItemRecord>();
                for (ItemWithConfigRepository response : entry.getValue())
                    itemsForConfigRepository.add(response.getItem());

                ret.addAll(configRepository.getDirs(itemsForConfigRepository, releaseId));
            }
        }

        return ret;
    }

    public SizedInputStream readItemWithContent(List<ConfigItemRecord> path, String releaseId) throws Exception
    {
        ItemWithConfigRepository result = solveItem(path, releaseId);
        if (result == null) return null;
        // Streams the content straight from the owning repository, without the cache.
        return result.getConfigRepository().readItemWithContent(result.getPath(), releaseId);
    }

    /**
     * An external link belongs to the repository named by the source id of its original item id.
     * Anything else, including an internal link, belongs to its own repository id.
     */
    private ConfigRepository resolveConfigRepositoryForItem(ConfigItemRecord item) throws Exception
    {
        if (item.isLinked() && item.isExternal())
            return getConfigRepository(item.getOriginalItemIdAsObject().getSourceId());

        return getConfigRepository(item.getRepositoryId());
    }

    private ConfigRepository getConfigRepository(String sourceId)
    {
        if (allRepositories.containsKey(sourceId))
            return allRepositories.get(sourceId);

        return null;
    }

    /**
     * Changes the given list in place and returns it. getLinkedRecord catches its own exceptions,
     * so one bad link does not stop the loop.
     */
    public List<ConfigItemRecord> fillLinks(List<ConfigItemRecord> items, String releaseId) throws Exception
    {
        for (int i = 0; i < items.size(); i++)
        {
            ConfigItemRecord item = items.get(i);
            if (item.isLinked())
                items.set(i, getLinkedRecord(item, releaseId));
        }
        return items;
    }

    public ConfigItemRecord getLinkedRecord(ConfigItemRecord item, String releaseId) throws Exception
    {
        try
        {
            ConfigItemRecord out = getItem(item, releaseId);
            if (out == null) return createBrokenLink(item);//returns new object, with same id

            ConfigItemRecord result = item.cloneRecord();
            result.setSubType(out.getSubType());
            result.setValue(out.getValue());
            result.setHasContent(out.hasContent());

            if (item.getRepositoryId().equals(out.getRepositoryId()))
                result.setName("@" + out.getName());
            else
                result.setName(out.getRepositoryId() + "@" + out.getName());

            return result;
        } catch (Exception e)
        {
            e.printStackTrace();
            return createBrokenLink(item);
        }
    }

    /**
     * Builds the address of the link's target. The target's repository id and the original id's
     * item id are set, hash and subtype are copied, and the original item id is cleared.
     */
    private ConfigItemRecord createCloneForExternalRepository(ConfigItemRecord item, String releaseId, ConfigRepository configRepository) throws Exception
    {
        ConfigItemRecord clone = item.cloneRecord();
        clone.setOriginalItemId(null);

        clone.setRepositoryId(configRepository.getRepositoryId());
        clone.setItemId(item.getOriginalItemIdAsObject().getItemId());
        clone.setHash(item.getHash());
        clone.setSubType(item.getSubType());

        // When a link from outside the hub points into the hub, the item id gets the release id
        // and "*" in front, except for RELEASE items. Example: release "r1" and item "x" give
        // "r1*x".
        if (configRepository.getRepositoryId().equals("hub") && !item.getRepositoryId().equals("hub") && item.getType() != ConfigItemRecordType.RELEASE)
            clone.setItemId(releaseId + "*" + clone.getItemId());

        return clone;
    }

    /**
     * A name that already contains "@" is kept as it is; otherwise "@" is put in front. The record
     * is marked broken and without content, so getItemsInternal returns null for it.
     */
    private static ConfigItemRecord createBrokenLink(ConfigItemRecord item)
    {
        ConfigItemRecord linkedRecord = item.cloneRecord();
        if (item.getOriginalItemId().contains("@"))
            linkedRecord.setName(item.getOriginalItemId());
        else
            linkedRecord.setName("@" + item.getOriginalItemId());

        linkedRecord.setBroken(true);
        linkedRecord.setHasContent(false);
        return linkedRecord;
    }

    public ConfigRepository getParentConfigRepository()
    {
        return parent;
    }

    public String getReleaseId()
    {
        return releaseId;
    }
}
