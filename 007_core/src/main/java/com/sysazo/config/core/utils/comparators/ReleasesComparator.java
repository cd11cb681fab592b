/*
 * Produces a single root difference item for two releases by running the module comparison on
 * their module lists and placing the result under a heading that names both releases by name and
 * id.
 */
package com.sysazo.config.core.utils.comparators;

import com.sysazo.config.api.hub.Release;

import java.util.List;

public class ReleasesComparator {

    private final Release previousRelease;
    private final Release currentRelease;

    public static EngineModelDifferItem compare(Release currentReleaseModules, Release prevReleaseModules) {

        ReleasesComparator releasesComparator = new ReleasesComparator(currentReleaseModules, prevReleaseModules);

        return releasesComparator.compare();

    }

    private ReleasesComparator(Release currentRelease, Release previousRelease) {
        // Both releases must be non-null; the check runs before any comparison, so a null argument
        // fails here with IllegalArgumentException.
        if (currentRelease == null || previousRelease == null) {
            throw new IllegalArgumentException("HubReleases to compare must not be null");
        }
        this.currentRelease = currentRelease;
        this.previousRelease = previousRelease;
    }

    private EngineModelDifferItem compare() {

        // compare modules in both releases
        List<EngineModelDifferItem> modulesDiff = ModulesComparator.compare(currentRelease.getModules(),
                previousRelease.getModules());

        EngineModelDifferItem resultDiff;
        // An empty list means ModulesComparator returned no group, so the root item carries only
        // the no-changes sentence and no children.
        if (modulesDiff.isEmpty()) {
            resultDiff = new EngineModelDifferItem(String.format(
                    "Release %s (id:%s) in comparison to the release %s (id:%s) has no changes in module properties.",
                    currentRelease.getName(), currentRelease.getId(),
                    previousRelease.getName(), previousRelease.getId()));
        } else {
            resultDiff = new EngineModelDifferItem(String.format(
                    "Release %s (id:%s) in comparison to the release %s (id:%s) has these changes:",
                    currentRelease.getName(), currentRelease.getId(),
                    previousRelease.getName(), previousRelease.getId()));
            resultDiff.addChildren(modulesDiff);
        }

        return resultDiff;
    }
}
