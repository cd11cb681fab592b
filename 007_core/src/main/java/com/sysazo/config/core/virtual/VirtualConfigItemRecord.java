/*
 * Models one node of a navigable tree over configuration items. A node either wraps a chain of
 * ConfigItemRecord objects, whose last element decides most of its classification, or stands for a
 * synthetic entry chosen by its VirtualConfigItemRecordType, such as a module, settings group,
 * property or resolved output. Each constructor fixes the type, parent node, record chain and
 * nearest record node, plus one payload for that kind of node. The is-predicates combine the node
 * type with the last record's type and its link and broken flags, and naming, property lookup and
 * highlighting build on them. Property counters, error state and visibility flags are filled in
 * after construction through setters, then read by shouldBeHighlighted, isError and isProperty.
 */
package com.sysazo.config.core.virtual;

import com.sysazo.config.api.ReleaseNodeDeploymentInfo;
import com.sysazo.config.api.ReleaseNodeProxyWithDomain;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.properties.Parameter;
import com.sysazo.config.core.properties.SettingsGroup;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.core.virtual.repositories.deploy.ConfigDirInfo;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class VirtualConfigItemRecord implements Serializable {

    /**
     * Decides which branch every predicate, getName, getPropertyName and getPropertyValue takes;
     * setType can change it after construction.
     */
    private VirtualConfigItemRecordType type;
    /**
     * Chain of real config records behind this node; getLastConfigRecord reads its last element,
     * an empty list on a CONFIG_RECORD node marks the root, and getPath joins the names in list
     * order.
     */
    private List<ConfigItemRecord> parentConfigItem;
    private SettingsGroup settingsGroup;
    /**
     * These counters are not computed in this class; they stay 0 until set from outside and are
     * read only by shouldBeHighlighted and containsSomeProperties.
     */
    private int numberOfOverriddenProperties;
    private int numberOfProperties;
    private EngineModule module;
    private boolean fromArchitecture;
    /**
     * Payload for property nodes; on a CONFIG_RECORD node a non-null value takes precedence over
     * the record's own value in getPropertyValue.
     */
    private Parameter property;
    private String result;
    /**
     * Assigned only by the ConfigDirInfo constructor, since there is no setter; getName reads it
     * for RESOLVED_DIR nodes.
     */
    private ConfigDirInfo dir;
    /**
     * Set together with description by setErrorWithReason; isError masks it while the node is
     * hidden.
     */
    private boolean error;
    private String description;
    private boolean hidden;
    private ReleaseNodeDeploymentInfo installationOnNodeInfo;

    private VirtualConfigItemRecord parent;
    /**
     * Consulted by shouldBeHighlighted to decide whether module and settings group nodes count
     * only overridden properties; it must be non-null whenever that branch is reached.
     */
    private VirtualConfigItemRecord nearestConfigItemRecord;

    /**
     * When true, isProperty rejects the node and isOverridden accepts it, whatever its type.
     */
    private boolean disabledProperty;

    private ReleaseNodeProxyWithDomain proxy;

    /**
     * Every constructor sets the same four core fields plus at most one or two payload fields;
     * anything not passed keeps its default of null, false or 0.
     */
    public VirtualConfigItemRecord(VirtualConfigItemRecordType type, VirtualConfigItemRecord parent,
                                   List<ConfigItemRecord> parentConfigItem,
                                   VirtualConfigItemRecord nearestConfigItemRecord) {
        this.type = type;
        this.parent = parent;
        this.parentConfigItem = parentConfigItem;
        this.nearestConfigItemRecord = nearestConfigItemRecord;
    }

    public VirtualConfigItemRecord(VirtualConfigItemRecordType type, VirtualConfigItemRecord parent,
                                   List<ConfigItemRecord> parentConfigItem,
                                   VirtualConfigItemRecord nearestConfigItemRecord,
                                   ReleaseNodeDeploymentInfo installationOnNodeInfo) {
        this.type = type;
        this.parent = parent;
        this.parentConfigItem = parentConfigItem;
        this.nearestConfigItemRecord = nearestConfigItemRecord;
        this.installationOnNodeInfo = installationOnNodeInfo;
    }

    /**
     * For nodes that carry a result string; no method here interprets it beyond getResult.
     */
    public VirtualConfigItemRecord(VirtualConfigItemRecordType type, VirtualConfigItemRecord parent,
                                   List<ConfigItemRecord> parentConfigItem,
                                   VirtualConfigItemRecord nearestConfigItemRecord,
                                   String result) {
        this.type = type;
        this.parent = parent;
        this.parentConfigItem = parentConfigItem;
        this.nearestConfigItemRecord = nearestConfigItemRecord;
        this.result = result;
    }

    public VirtualConfigItemRecord(VirtualConfigItemRecordType type, VirtualConfigItemRecord parent,
                                   List<ConfigItemRecord> parentConfigItem,
                                   VirtualConfigItemRecord nearestConfigItemRecord,
                                   ConfigDirInfo dir) {
        this.type = type;
        this.parent = parent;
        this.parentConfigItem = parentConfigItem;
        this.nearestConfigItemRecord = nearestConfigItemRecord;
        this.dir = dir;
    }

    /**
     * Settings group nodes: for type SETTINGS_GROUP, getName returns this group's label.
     */
    public VirtualConfigItemRecord(VirtualConfigItemRecordType type, VirtualConfigItemRecord parent,
                                   List<ConfigItemRecord> parentConfigItem,
                                   VirtualConfigItemRecord nearestConfigItemRecord,
                                   SettingsGroup settingsGroup, EngineModule module) {
        this.type = type;
        this.parent = parent;
        this.parentConfigItem = parentConfigItem;
        this.settingsGroup = settingsGroup;
        this.module = module;
        this.nearestConfigItemRecord = nearestConfigItemRecord;
    }

    public VirtualConfigItemRecord(VirtualConfigItemRecordType type, VirtualConfigItemRecord parent,
                                   List<ConfigItemRecord> parentConfigItem,
                                   VirtualConfigItemRecord nearestConfigItemRecord,
                                   EngineModule module) {
        this.type = type;
        this.parent = parent;
        this.parentConfigItem = parentConfigItem;
        this.module = module;
        this.nearestConfigItemRecord = nearestConfigItemRecord;
    }

    /**
     * fromArchitecture is only stored here and returned by isFromArchitecture; no predicate in
     * this class reads it.
     */
    public VirtualConfigItemRecord(VirtualConfigItemRecordType type, VirtualConfigItemRecord parent,
                                   List<ConfigItemRecord> parentConfigItem,
                                   VirtualConfigItemRecord nearestConfigItemRecord,
                                   EngineModule module, boolean fromArchitecture) {
        this.type = type;
        this.parent = parent;
        this.parentConfigItem = parentConfigItem;
        this.module = module;
        this.fromArchitecture = fromArchitecture;
        this.nearestConfigItemRecord = nearestConfigItemRecord;
    }

    public VirtualConfigItemRecord(VirtualConfigItemRecordType type, VirtualConfigItemRecord parent,
                                   List<ConfigItemRecord> parentConfigItem,
                                   VirtualConfigItemRecord nearestConfigItemRecord, Parameter property) {
        this.type = type;
        this.parent = parent;
        this.parentConfigItem = parentConfigItem;
        this.property = property;
        this.nearestConfigItemRecord = nearestConfigItemRecord;
    }

    /**
     * isRoot is tested first, so the root with its empty chain never reaches getLastConfigRecord;
     * broken records are excluded here and reported by isBrokenLink instead.
     */
    public boolean isConfigRecord() {
        return !isRoot() && (type == VirtualConfigItemRecordType.CONFIG_RECORD && !getLastConfigRecord().isBroken());
    }

    public boolean isConfigRecordLinked() {
        return isConfigRecord() && getLastConfigRecord().isLinked();
    }

    public boolean isConfigRecordNotLinked() {
        return isConfigRecord() && !getLastConfigRecord().isLinked();
    }

    /**
     * Unlike isConfigRecordLinked, this reads the last record without any type or root check, so
     * the chain must be non-empty.
     */
    public boolean isLinked() {
        return getLastConfigRecord().isLinked();
    }

    /**
     * For CONFIG_RECORD nodes the last record is read without a root check, so the chain must be
     * non-empty.
     */
    public boolean isBrokenLink() {
        return (type == VirtualConfigItemRecordType.CONFIG_RECORD && getLastConfigRecord().isBroken());
    }

    public boolean isStandaloneFile() {
        return isConfigRecord() && getLastConfigRecord().getType() == ConfigItemRecordType.STANDALONE_FILE;
    }

    /**
     * Both snippet kinds count; isSnippet applies the same type test without requiring a link.
     */
    public boolean isLinkedSnippet() {
        return isConfigRecordLinked() && (getLastConfigRecord().getType() == ConfigItemRecordType.CLASS_SNIPPET
                || getLastConfigRecord().getType() == ConfigItemRecordType.GENERIC_SNIPPET);
    }

    public boolean isSnippet() {
        return isConfigRecord() && (getLastConfigRecord().getType() == ConfigItemRecordType.CLASS_SNIPPET
                || getLastConfigRecord().getType() == ConfigItemRecordType.GENERIC_SNIPPET);
    }

    public boolean isGenericSnippet() {
        return isConfigRecord() && getLastConfigRecord().getType() == ConfigItemRecordType.GENERIC_SNIPPET;
    }

    public boolean isClassSnippet() {
        return isConfigRecord() && getLastConfigRecord().getType() == ConfigItemRecordType.CLASS_SNIPPET;
    }

    public boolean isScenario() {
        return isConfigRecord() && getLastConfigRecord().getType() == ConfigItemRecordType.SCENARIO;
    }

    public boolean isMultiScenario() {
        return isConfigRecord() && getLastConfigRecord().getType() == ConfigItemRecordType.MULTI_SCENARIO;
    }

    public boolean isDocument() {
        return isConfigRecord() && getLastConfigRecord().getType() == ConfigItemRecordType.DOCUMENT;
    }

    public boolean isLinkedGenericSnippet() {
        return isConfigRecordLinked() && getLastConfigRecord().getType() == ConfigItemRecordType.GENERIC_SNIPPET;
    }

    /**
     * These four predicates go through getConfigRecordType, which returns the same last record
     * type the checks above read directly.
     */
    public boolean isFolder() {
        return isConfigRecord() && getConfigRecordType() == ConfigItemRecordType.CONFIGURATOR_FOLDER;
    }

    public boolean isFileInDir() {
        return isConfigRecord() && getConfigRecordType() == ConfigItemRecordType.FILE_IN_DIR;
    }

    public boolean iFolderInDir() {
        return isConfigRecord() && getConfigRecordType() == ConfigItemRecordType.FOLDER_IN_DIR;
    }

    public boolean isDir() {
        return isConfigRecord() && getConfigRecordType() == ConfigItemRecordType.DIR;
    }

    /**
     * INSTALLATIONS_ON_NODE nodes count as having content even though they are not config records;
     * every other node depends on the last record's own hasContent.
     */
    public boolean hasContent() {
        return (isConfigRecord() && getLastConfigRecord().hasContent()) || isInstallationsOnNode();
    }

    public boolean isModuleFolder() {
        return type == VirtualConfigItemRecordType.MODULES_FOLDER;
    }

    public boolean isSettingsGroup() {
        return type == VirtualConfigItemRecordType.SETTINGS_GROUP;
    }

    public boolean isDeployable() {
        return isConfigRecord() && ItemsStorageUtils.isTypeDeployable(getConfigRecordType());
    }

    /**
     * Same test as isDeployable, except that a linked record returns false.
     */
    public boolean isEditableDeployable() {
        return isConfigRecord() && ItemsStorageUtils.isTypeDeployable(getConfigRecordType()) && !isConfigRecordLinked();
    }

    public boolean isPck() {
        return type == VirtualConfigItemRecordType.PCK;
    }

    /**
     * Root means a CONFIG_RECORD node with an empty record chain; parentConfigItem must be
     * non-null, because size() is called on it.
     */
    public boolean isRoot() {
        return type == VirtualConfigItemRecordType.CONFIG_RECORD && parentConfigItem.size() == 0;
    }

    public ConfigItemRecordType getConfigRecordType() {
        return getLastConfigRecord().getType();
    }

    /**
     * A disabled property counts as overridden whatever the node type.
     */
    public boolean isOverridden() {
        return type == VirtualConfigItemRecordType.OVERRIDDEN_PROPERTY || isDisabledProperty();
    }

    /**
     * Whether the record should be highlighted: overridden properties, or records
     * containing (overridden) properties.
     *
     * @return if the record should be highlighted
     */
    public boolean shouldBeHighlighted() {
        // Checks run in priority order and the first matching case decides the result.
        if (isOverriddenProperty()) {
            return true;
        }
        // Example: a linked snippet with 4 properties and 0 overridden returns false here, while a
        // plain folder with the same counts falls through to containsSomeProperties and returns
        // true.
        if (isLinkedSnippet()) {
            return numberOfOverriddenProperties > 0;
        }
        // isLinkedModule also accepts plain MODULE nodes, so they land here too; under a linked
        // snippet only overridden properties count, elsewhere any property does.
        if (isLinkedModule()) {
            if (getNearestConfigItemRecord().isLinkedSnippet()) {
                return numberOfOverriddenProperties > 0;
            }
            return numberOfProperties > 0;
        }
        // A settings group under a linked snippet follows the same overridden-only rule; other
        // settings groups fall through to the general count check.
        if (isSettingsGroup() && getNearestConfigItemRecord().isLinkedSnippet()) {
            return numberOfOverriddenProperties > 0;
        }
        return containsSomeProperties();
    }

    public boolean isOverriddenProperty() {
        return type == VirtualConfigItemRecordType.OVERRIDDEN_PROPERTY;
    }

    public boolean isSnippetProperty() {
        return type == VirtualConfigItemRecordType.SNIPPET_PROPERTY;
    }

    public boolean containsSomeProperties() {
        return numberOfProperties > 0 || numberOfOverriddenProperties > 0;
    }

    public boolean isLinkedModule() {
        // Falls back to isModule when this is not a linked config record, so a MODULE node returns
        // true without any link.
        if (isConfigRecordLinked()) {
            return getLastConfigRecord().getType() == ConfigItemRecordType.MODULE;
        }
        return isModule();
    }

    public boolean isLinkedFolder() {
        if (isConfigRecordLinked()) {
            return getLastConfigRecord().getType() == ConfigItemRecordType.CONFIGURATOR_FOLDER;
        }
        return false;
    }

    public boolean isModule() {
        return type == VirtualConfigItemRecordType.MODULE;
    }

    public boolean isLinkedArchitecture() {
        if (isConfigRecordLinked()) {
            return getLastConfigRecord().getType() == ConfigItemRecordType.ARCHITECTURE;
        }
        return false;
    }

    /**
     * No type or root check, so callers need a non-empty chain.
     */
    public boolean isArchitecture() {
        return getLastConfigRecord().getType() == ConfigItemRecordType.ARCHITECTURE;
    }

    public boolean isReleaseNode() {
        // Null and empty chains are rejected before the last record is read.
        if (parentConfigItem == null) {
            return false;
        }
        if (parentConfigItem.size() == 0) {
            return false;
        }
        return getLastConfigRecord().getType() == ConfigItemRecordType.RELEASE_NODE;
    }

    public boolean isInstallationsOnNode() {
        return type == VirtualConfigItemRecordType.INSTALLATIONS_ON_NODE;
    }

    public boolean isInstallationOnNode() {
        return type == VirtualConfigItemRecordType.INSTALLATION_ON_NODE;
    }

    public boolean isProperty() {
        // Hidden and disabled nodes are rejected first, so the type branches below decide only for
        // visible, enabled nodes.
        if (isHidden()) {
            return false;
        }
        if (isDisabledProperty()) {
            return false;
        }
        if (type == VirtualConfigItemRecordType.CONFIG_RECORD) {
            return getLastConfigRecord().getType() == ConfigItemRecordType.PROPERTY;
        }
        if (type == VirtualConfigItemRecordType.OVERRIDDEN_PROPERTY) {
            return true;
        }
        if (type == VirtualConfigItemRecordType.SNIPPET_PROPERTY) {
            return true;
        }
        return false;
    }

    /**
     * This method returns, if a VCIR is property,
     * <b>INCLUDING</b> disabled properties marked as disabled.
     *
     * @return if a VCIR is a property, including disabled properties.
     */
    public boolean isPropertyIncludeDisabled() {
        // Same type branches as isProperty, but neither the disabled flag nor the hidden flag is
        // checked.
        if (type == VirtualConfigItemRecordType.CONFIG_RECORD) {
            return getLastConfigRecord().getType() == ConfigItemRecordType.PROPERTY;
        }
        if (type == VirtualConfigItemRecordType.OVERRIDDEN_PROPERTY) {
            return true;
        }
        if (type == VirtualConfigItemRecordType.SNIPPET_PROPERTY) {
            return true;
        }
        return false;
    }

    public boolean isPropertyForDifferentEntity() {
        // The sub type is read from the last record of the chain for every property kind; a null
        // or empty sub type gives false.
        if (isProperty()) {
            return getLastConfigRecord().getSubType() != null && !getLastConfigRecord().getSubType().equals("");
        }
        return false;
    }

    public boolean isPropertyForDifferentEntityWithDisabled() {
        // Variant of the check above that also accepts disabled and hidden property nodes.
        if (isPropertyIncludeDisabled()) {
            return getLastConfigRecord().getSubType() != null && !getLastConfigRecord().getSubType().equals("");
        }
        return false;
    }

    public String getNameWithoutLinkPrefix() {
        String name = getName();
        // Only one leading '@' is removed, and only when the last record is linked; '@db' on a
        // linked record becomes 'db', while the same name on an unlinked record is returned
        // unchanged.
        if (name != null && name.startsWith("@") && getLastConfigRecord().isLinked()) {
            return name.substring(1);
        }
        return name;
    }

    public String getName() {
        switch (getType()) {
            case CONFIG_RECORD:
                ConfigItemRecord record = this.getLastConfigRecord();
                // Records without a name fall back to their item id.
                if (record.getName() == null) {
                    return record.getItemId();
                }
                return record.getName();
            case MODULE:
                return getModule().getName();
            case OVERRIDDEN_PROPERTY:
                return getPropertyName();
            case MODULES_FOLDER:
                return "modules";
            case SETTINGS_GROUP:
                return getSettingsGroup().getLabel();
            case EDIT_SETTINGS:
                return "Edit settings";
            case VIEW_SETTINGS:
                return "Show settings";
            case PROPERTY_IN_MODULE:
                return getPropertyName();
            case PCK:
                return "Installation";
            case RESOLVED_CONFIG:
                return "config.xml";
            case RESOLVED_PROFILE:
                return "profile.xml";
            case RESOLVED_DIR:
                return dir.getIdInDeployment();
            case SNIPPET_PROPERTY:
                return getPropertyName();
            // Kinds without a case, such as NODE_SETTINGS and the installation kinds, get an empty
            // name.
            default:
                return "";
        }
    }

    public Parameter getVirtualProperty() {
        // Builds a new Parameter on every call from the resolved name and value; for types without
        // a property branch both are null.
        return new Parameter(getPropertyName(), getPropertyValue());
    }

    public String getPropertyName() {
        // CONFIG_RECORD nodes take the name from the last record; the three property kinds read
        // the property id, so property must be set for them.
        if (type == VirtualConfigItemRecordType.CONFIG_RECORD) {
            return getLastConfigRecord().getName();
        } else if (type == VirtualConfigItemRecordType.OVERRIDDEN_PROPERTY) {
            return property.getId();
        } else if (type == VirtualConfigItemRecordType.SNIPPET_PROPERTY) {
            return property.getId();
        } else if (type == VirtualConfigItemRecordType.PROPERTY_IN_MODULE) {
            return property.getId();
        }
        return null;
    }

    public String getPropertyValue() {
        if (type == VirtualConfigItemRecordType.CONFIG_RECORD) {
            // A property payload on a config record node overrides the value stored in the record.
            if (property == null) {
                return getLastConfigRecord().getValue();
            } else {
                return property.getValue();
            }
        } else if (type == VirtualConfigItemRecordType.OVERRIDDEN_PROPERTY) {
            return property.getValue();
        } else if (type == VirtualConfigItemRecordType.SNIPPET_PROPERTY) {
            return property.getValue();
        } else if (type == VirtualConfigItemRecordType.PROPERTY_IN_MODULE) {
            return property.getValue();
        }
        return null;
    }

    public void setErrorWithReason(String reason) {
        // A null reason is ignored and leaves error and description as they were; a non-null
        // reason sets both.
        if (reason != null) {
            error = true;
            description = reason;
        }
    }

    public String getPath() {
        StringBuilder builder = new StringBuilder();
        // Names are joined in list order with '/' between them and none at either end: names root,
        // app and db give 'root/app/db', an empty chain gives an empty string, and a null name
        // appears as 'null' through StringBuilder.append.
        Iterator<ConfigItemRecord> iterator = parentConfigItem.iterator();
        while (iterator.hasNext()) {
            ConfigItemRecord item = iterator.next();
            builder.append(item.getName());
            if (iterator.hasNext()) {
                builder.append("/");
            }
        }
        return builder.toString();
    }

    public VirtualConfigItemRecordType getType() {
        return type;
    }

    public void setType(VirtualConfigItemRecordType type) {
        this.type = type;
    }

    public List<ConfigItemRecord> getParentConfigItem() {
        return parentConfigItem;
    }

    public void setParentConfigItem(List<ConfigItemRecord> parentConfigItem) {
        this.parentConfigItem = parentConfigItem;
    }

    public ConfigItemRecord getLastConfigRecord() {
        // Every record-based predicate reaches the chain through this method, which delegates to
        // ItemsStorageUtils.getLast.
        return ItemsStorageUtils.getLast(parentConfigItem);
    }

    public int getNumberOfProperties() {
        return numberOfProperties;
    }

    public void setNumberOfProperties(int numberOfProperties) {
        this.numberOfProperties = numberOfProperties;
    }

    public SettingsGroup getSettingsGroup() {
        return settingsGroup;
    }

    public void setSettingsGroup(SettingsGroup settingsGroup) {
        this.settingsGroup = settingsGroup;
    }

    public EngineModule getModule() {
        return module;
    }

    public void setModule(EngineModule module) {
        this.module = module;
    }

    public boolean isError() {
        // A hidden node never reports an error, even when the flag is set.
        return !isHidden() && error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public VirtualConfigItemRecord getParent() {
        return parent;
    }

    public void setParent(VirtualConfigItemRecord parent) {
        this.parent = parent;
    }

    public boolean isDisabledProperty() {
        return disabledProperty;
    }

    public void setDisabledProperty(boolean disabledProperty) {
        this.disabledProperty = disabledProperty;
    }

    public Parameter getProperty() {
        return property;
    }

    public void setProperty(Parameter property) {
        this.property = property;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public VirtualConfigItemRecord getNearestConfigItemRecord() {
        return nearestConfigItemRecord;
    }

    public void setNearestConfigItemRecord(VirtualConfigItemRecord nearestConfigItemRecord) {
        this.nearestConfigItemRecord = nearestConfigItemRecord;
    }

    public int getNumberOfOverriddenProperties() {
        return numberOfOverriddenProperties;
    }

    public void setNumberOfOverriddenProperties(int numberOfOverriddenProperties) {
        this.numberOfOverriddenProperties = numberOfOverriddenProperties;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ConfigDirInfo getDir() {
        return dir;
    }

    public boolean isFromArchitecture() {
        return fromArchitecture;
    }

    public void setFromArchitecture(boolean fromArchitecture) {
        this.fromArchitecture = fromArchitecture;
    }

    public ReleaseNodeDeploymentInfo getInstallationOnNodeInfo() {
        return installationOnNodeInfo;
    }

    public void setInstallationOnNodeInfo(ReleaseNodeDeploymentInfo installationOnNodeInfo) {
        this.installationOnNodeInfo = installationOnNodeInfo;
    }

    public ReleaseNodeProxyWithDomain getProxy() {
        return proxy;
    }

    public void setProxy(ReleaseNodeProxyWithDomain proxy) {
        this.proxy = proxy;
    }

    @Override
    public String toString() {
        ConfigItemRecordType configItemType = null;
        // The record type is looked up only when a last record exists and prints as null
        // otherwise; getName is called either way.
        if (getLastConfigRecord() != null) {
            configItemType = getLastConfigRecord().getType();
        }
        return String.format("<VirtualConfigItemRecord type='%s' configItemType='%s' name='%s'>", getType(), configItemType, getName());
    }

}
