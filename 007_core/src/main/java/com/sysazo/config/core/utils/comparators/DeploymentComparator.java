/*
 * Compares two deployments and builds an HTML report of what differs between them. compare() lists
 * each deployment's contents through core.goInside, then walks the items of each side against the
 * other, then compares their releases. Every step adds DiffResult entries to one shared list.
 * getResult() groups that list by change kind and item type and renders it as nested HTML lists.
 * compare() must run before getResult(); otherwise the report says there are no changes.
 */
package com.sysazo.config.core.utils.comparators;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeploymentComparator {

    /**
     * Lists the contents of both deployments and, later, of each pair of matched snippets.
     */
    private final ConfigCore core;
    private final VirtualConfigItemRecord deployment_1;
    private final VirtualConfigItemRecord deployment_2;

    /**
     * Shared accumulator written by every compare step and read by isAlreadyReported and
     * getResult; nothing clears it, so a second compare() call appends a second set of entries.
     */
    private List<DiffResult> results = new ArrayList<>();

    public DeploymentComparator(ConfigCore core, VirtualConfigItemRecord deployment_1, VirtualConfigItemRecord deployment_2) {
        this.core = core;
        this.deployment_1 = deployment_1;
        this.deployment_2 = deployment_2;
    }

    /**
     * Each side is walked against the other, so an item found on only one side is caught whichever
     * side holds it. The side being walked decides whether that gap is labelled ADDED (walking
     * deployment_1) or MISSING (walking deployment_2). Releases are compared once, after both
     * passes.
     */
    public void compare() throws Exception {
        ConfigCoreResponse deploymentItem1 = core.goInside(deployment_1);
        ConfigCoreResponse deploymentItem2 = core.goInside(deployment_2);
        compareDeploymentToAnother(deploymentItem1, deploymentItem2, deployment_1);
        compareDeploymentToAnother(deploymentItem2, deploymentItem1, deployment_2);

       compareReleases(deploymentItem1, deploymentItem2);
    }

    /**
     * No entry when both releases are null, and none when both exist with equal names. Otherwise
     * one RELEASE entry with an empty item name is added, with "none" for an absent side: release
     * "R1" against no release gives " <i>R1</i> vs. <i>none</i>".
     */
    private void compareReleases(ConfigCoreResponse deploymentItem1, ConfigCoreResponse deploymentItem2) {
        Release release1 = deploymentItem1.getConfigContext().getRelease();
        Release release2 = deploymentItem2.getConfigContext().getRelease();
        if (release1 == null && release2 == null) return;
        if (release1 != null && release2 != null) {
            if (!release1.getName().equals(release2.getName())) {
                results.add(new DiffResult("", ConfigItemRecordType.RELEASE, DiffResult.DIFF_CHANGE.DIFFERENT,
                        String.format(" <i>%s</i> vs. <i>%s</i>", release1.getName(), release2.getName())));
            }
        } else {
            results.add(new DiffResult("", ConfigItemRecordType.RELEASE, DiffResult.DIFF_CHANGE.DIFFERENT,
                    String.format(" <i>%s</i> vs. <i>%s</i>", release1 == null ? "none" : release1.getName(), release2 == null ? "none" : release2.getName())));
        }
    }

    /**
     * activeDeployment is the record whose contents are being walked; reportMissingItem and
     * snippet reporting compare it by identity with deployment_1 to choose ADDED or MISSING.
     */
    private void compareDeploymentToAnother(ConfigCoreResponse deployment, ConfigCoreResponse otherDeployment, VirtualConfigItemRecord activeDeployment) throws Exception {
        for (VirtualConfigItemRecord itemInDeployment : deployment.getItems()) {
            if (isNotItemToCompare(itemInDeployment)) continue;

            VirtualConfigItemRecord itemInOtherDeployment = findEqualItemInOtherDeployment(itemInDeployment, otherDeployment);

            if (itemInOtherDeployment == null) {
                reportMissingItem(activeDeployment, itemInDeployment);
            } else {
                // A matched linked module counts as equal, so only its presence or absence is ever
                // reported.
                if (itemInDeployment.isLinkedModule()) {
                    continue;
                } else if (itemInDeployment.isProperty()) {
                    compareProperty(itemInDeployment, itemInOtherDeployment);
                } else if (itemInDeployment.isSnippet()) {
                    compareSnippetItems(itemInDeployment, itemInOtherDeployment, activeDeployment);
                }
            }
        }
    }

    /**
     * Linked modules pair up by module id. Config records pair up by the type of their last config
     * record plus their name without link prefix, and class snippets must also have equal
     * subtypes. The first match wins, and null means there is no counterpart.
     */
    private VirtualConfigItemRecord findEqualItemInOtherDeployment(VirtualConfigItemRecord itemInDeployment, ConfigCoreResponse deployment) {
        VirtualConfigItemRecord foundItem = null;

        for (VirtualConfigItemRecord itemInOtherDeployment : deployment.getItems()) {
            if (isNotItemToCompare(itemInOtherDeployment)) continue;

            if (itemInDeployment.isLinkedModule() && itemInOtherDeployment.isLinkedModule()) {
                if (itemInDeployment.getModule().getId().equals(itemInOtherDeployment.getModule().getId())) {
                    foundItem = itemInOtherDeployment;
                    break;
                }
            } else if (itemInDeployment.isConfigRecord() && itemInOtherDeployment.isConfigRecord()) {
                ConfigItemRecord childConfigItem_1 = itemInDeployment.getLastConfigRecord();
                ConfigItemRecord childConfigItem_2 = itemInOtherDeployment.getLastConfigRecord();
                if (childConfigItem_1.getType() == childConfigItem_2.getType() &&
                        itemInDeployment.getNameWithoutLinkPrefix().equals(itemInOtherDeployment.getNameWithoutLinkPrefix())) {
                    // A class snippet whose subtype changed finds no partner. It is then reported
                    // as ADDED in the first pass and as MISSING in the second, each time with its
                    // subtype in the description.
                    if (itemInDeployment.isClassSnippet()) {
                        if (childConfigItem_1.getSubType().equals(childConfigItem_2.getSubType())) {
                            foundItem = itemInOtherDeployment;
                            break;
                        }
                    } else {
                        foundItem = itemInOtherDeployment;
                        break;
                    }
                }
            }
        }

        return foundItem;
    }

    /**
     * Compares the property and overridden-property children of two matched snippets. Children are
     * paired by getName(), and any other kind of child is ignored on both sides.
     */
    private void compareSnippetItems(VirtualConfigItemRecord snippet, VirtualConfigItemRecord snippetInOtherDeployment, VirtualConfigItemRecord activeDeployment) throws Exception {
        List<VirtualConfigItemRecord> snippetItems = core.goInside(snippet).getItems();
        List<VirtualConfigItemRecord> otherSnippetItems = core.goInside(snippetInOtherDeployment).getItems();
        for (VirtualConfigItemRecord snippetItem : snippetItems) {
            if (!(snippetItem.isProperty() || snippetItem.isOverriddenProperty())) continue;
            VirtualConfigItemRecord foundOtherSnippetParam = null;
            for (VirtualConfigItemRecord otherSnippetItem : otherSnippetItems) {
                if (!(otherSnippetItem.isProperty() || otherSnippetItem.isOverriddenProperty())) continue;
                if (snippetItem.getName().equals(otherSnippetItem.getName())) {
                    foundOtherSnippetParam = otherSnippetItem;
                    break;
                }
            }

            // A null partner means the parameter exists only inside this side's snippet.
            reportDifferentSnippetContent(activeDeployment, snippetItem, foundOtherSnippetParam);
        }
    }

    /**
     * True for hidden items, for architecture items, and for anything that is neither a config
     * record nor a linked module. Those items are skipped on both the walking side and the
     * searched side.
     */
    private boolean isNotItemToCompare(VirtualConfigItemRecord itemInDeployment) {
        return itemInDeployment.isHidden() || itemInDeployment.isArchitecture() ||
                !(itemInDeployment.isConfigRecord() || itemInDeployment.isLinkedModule());
    }

    private void reportDifferentSnippetContent(VirtualConfigItemRecord activeDeployment, VirtualConfigItemRecord snippetItem, VirtualConfigItemRecord foundOtherSnippetParam) {
        // The description names the parent snippet, using its record type name in lower case, for
        // example " in class_snippet <b>Foo</b>".
        if (foundOtherSnippetParam == null)
            results.add(new DiffResult(snippetItem.getNameWithoutLinkPrefix(),
                    snippetItem.getConfigRecordType(),
                    activeDeployment == deployment_1 ? DiffResult.DIFF_CHANGE.ADDED : DiffResult.DIFF_CHANGE.MISSING,
                    String.format(" in %s <b>%s</b>", snippetItem.getParent().getConfigRecordType().name().toLowerCase(), snippetItem.getParent().getNameWithoutLinkPrefix())));
        else
            compareProperty(snippetItem, foundOtherSnippetParam);
    }

    /**
     * Values are compared with equals, so only an exact textual match counts as equal. The same
     * pair is met again in the second pass with the roles swapped, so the isAlreadyReported check
     * keeps that second pass from adding another entry.
     */
    private void compareProperty(VirtualConfigItemRecord parameterItem, VirtualConfigItemRecord parameterItemInOtherDeployment) {
        if (!parameterItem.getPropertyValue().equals(parameterItemInOtherDeployment.getPropertyValue())) {
            if (isAlreadyReported(parameterItem)) return;
            VirtualConfigItemRecord parameterItemParent = parameterItem.getParent();
            // The " in <type> <b>name</b>" part appears only when the parent is a snippet. Values
            // "10" and "20" inside class snippet Foo give " in class_snippet <b>Foo</b> (<i>10</i>
            // vs. <i>20</i>)".
            String suffixMsg = !parameterItemParent.isSnippet() ? "" : String.format(" in %s <b>%s</b>", parameterItemParent.getConfigRecordType().name().toLowerCase(), parameterItemParent.getNameWithoutLinkPrefix());
            suffixMsg += String.format(" (<i>%s</i> vs. <i>%s</i>)", parameterItem.getPropertyValue(), parameterItemInOtherDeployment.getPropertyValue());
            results.add(new DiffResult(parameterItem.getNameWithoutLinkPrefix(), parameterItem.getConfigRecordType(), DiffResult.DIFF_CHANGE.DIFFERENT, suffixMsg));
        }
    }

    /**
     * Linear scan for an earlier result with the same record type whose itemName equals the item's
     * getName().
     */
    private boolean isAlreadyReported(VirtualConfigItemRecord itemInDeployment) {
        boolean alreadyReported = false;
        for (DiffResult result : results) {
            if (result.getType() == itemInDeployment.getConfigRecordType() && result.itemName.equals(itemInDeployment.getName())) {
                alreadyReported = true;
                break;
            }
        }
        return alreadyReported;
    }

    /**
     * Linked modules are always reported with type MODULE and no description. Config records take
     * the type of their last config record, and class snippets add their subtype. Any other item
     * gets no entry and is only printed to standard error.
     */
    private void reportMissingItem(VirtualConfigItemRecord activeDeployment, VirtualConfigItemRecord missingItemInDeployment) {
        if (missingItemInDeployment.isLinkedModule()) {
            results.add(new DiffResult(missingItemInDeployment.getNameWithoutLinkPrefix(),
                    ConfigItemRecordType.MODULE,
                    activeDeployment == deployment_1 ? DiffResult.DIFF_CHANGE.ADDED : DiffResult.DIFF_CHANGE.MISSING));
        } else if (missingItemInDeployment.isConfigRecord()) {
            ConfigItemRecord configItem = missingItemInDeployment.getLastConfigRecord();
            results.add(new DiffResult(missingItemInDeployment.getNameWithoutLinkPrefix(),
                    configItem.getType(),
                    activeDeployment == deployment_1 ? DiffResult.DIFF_CHANGE.ADDED : DiffResult.DIFF_CHANGE.MISSING,
                    !missingItemInDeployment.isClassSnippet() ? "" : String.format(" (subtype <i>%s</i>)", configItem.getSubType())));
        } else {
            System.err.println("Unknown missing config item type:"+missingItemInDeployment.getType()+"' in deployment: " + activeDeployment.getName());
        }
    }

    /**
     * Output shape: one <li> per group, headed by the change phrase and the lower-cased item type,
     * such as "different value of property", with a nested <ul> of "<b>name</b>description"
     * entries. Groups come out in HashMap iteration order, not in the order they were found.
     */
    public StringBuilder getResult() {
        StringBuilder msg = new StringBuilder();

        // Keyed by DiffType, whose value-based equals and hashCode make all results with the same
        // change kind and item type share one list.
        Map<DiffResult.DiffType, List<DiffResult>> missingItemsInGroups = new HashMap<>();
        results.forEach(i -> {
            List<DiffResult> diffResults;
            if (missingItemsInGroups.containsKey(i.diffType))
                diffResults = missingItemsInGroups.get(i.diffType);
            else {
                diffResults = new ArrayList<>();
                missingItemsInGroups.put(i.diffType, diffResults);
            }
            diffResults.add(i);
        });

        missingItemsInGroups.forEach((diffType, diffResults) -> {
            msg.append(String.format("<li>%s %s<ul>", diffType.resolveChangeMsg(), diffType.itemType.name().toLowerCase()));
            diffResults.forEach(diffResult ->
                    msg.append(String.format("<li><b>%s</b>%s</li>", diffResult.itemName, diffResult.description)));
            msg.append("</ul>");

            msg.append("</li>");
        });

        // An empty builder means no results at all. The header and the outer <ul> are added only
        // when there is something to list.
        if (msg.length() > 0) {
            String prefix = String.format("<font size=4>Deployment <b>%s</b> has against <b>%s</b> deployment these changes: </font><br><ul>",
                    deployment_1.getName(), deployment_2.getName());
            msg.insert(0, prefix);
            msg.append("</ul>");
        } else {
            msg.append("There are no changes between the selected deployments.");
        }

        return msg;
    }

    /**
     * One reported difference: the item's name, an HTML description fragment that is appended
     * directly after the bold name, and its grouping key.
     */
    static class DiffResult {
        private final String itemName;
        private final String description;
        private final DiffType diffType;

        enum DIFF_CHANGE {
            DIFFERENT,
            MISSING, ADDED
        }

        /**
         * Grouping key for getResult; two instances are equal when both the change kind and the
         * item type match.
         */
        static class DiffType {
            private final DIFF_CHANGE diffChange;
            private final ConfigItemRecordType itemType;

            DiffType(DIFF_CHANGE diffChange, ConfigItemRecordType itemType) {
                this.diffChange = diffChange;
                this.itemType = itemType;
            }

            /**
             * ADDED and MISSING read the same for every item type. DIFFERENT reads "different
             * value of" for properties, "different type of" for class and generic snippets, and
             * plain "different" for anything else, such as releases.
             */
            public String resolveChangeMsg() {
                String msg = "";
                switch (diffChange) {
                    case ADDED:
                        msg = "added";
                        break;
                    case MISSING:
                        msg = "missing";
                        break;
                    case DIFFERENT:
                        if (itemType == ConfigItemRecordType.PROPERTY)
                            msg = "different value of";
                        else if (itemType == ConfigItemRecordType.CLASS_SNIPPET || itemType == ConfigItemRecordType.GENERIC_SNIPPET)
                            msg = "different type of";
                        else
                            msg = "different";
                        break;
                }
                return msg;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                DiffType that = (DiffType) o;

                if (diffChange != that.diffChange) return false;
                return itemType == that.itemType;
            }

            @Override
            public int hashCode() {
                int result = diffChange != null ? diffChange.hashCode() : 0;
                result = 31 * result + (itemType != null ? itemType.hashCode() : 0);
                return result;
            }
        }

        public DiffResult(String itemName, ConfigItemRecordType itemType, DIFF_CHANGE diffChange) {
            this(itemName, itemType, diffChange, "");
        }

        public DiffResult(String itemName, ConfigItemRecordType itemType, DIFF_CHANGE diffChange, String description) {
            this.itemName = itemName;
            this.diffType = new DiffType(diffChange, itemType);
            this.description = description;
        }

        public ConfigItemRecordType getType() {
            return diffType.itemType;
        }
    }
}
