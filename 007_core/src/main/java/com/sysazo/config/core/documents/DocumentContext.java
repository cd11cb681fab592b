/*
 * Holds the settings and repository access used while a document is loaded and rendered, and
 * builds the repository lookup records for documents and for files stored inside them. Each
 * instance lookup goes through the configContext's outer repository at that context's release id,
 * tagged with repositoryId, so setConfigContext and setRepositoryId must both be called before any
 * lookup. The boolean flags are only stored and returned here.
 */
package com.sysazo.config.core.documents;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.virtual.ConfigContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentContext {
    private boolean introPrefix = false;
    private boolean showIntroTitle = false;
    /**
     * Starts true, while every other flag starts false.
     */
    private boolean skipSameParams = true;
    private boolean replaceableLinks = false;
    private boolean disableParameterLinks = false;

    /**
     * Supplies the repository and release id for every instance lookup; while it is null those
     * calls throw NullPointerException.
     */
    private ConfigContext configContext;
    private String repositoryId;

    /**
     * Fills in the repository, release id and repository id from this context, then delegates to
     * the static overload, so fileName is read as a file inside docId.
     */
    public InputStream loadFileFromDocument(String docId, ConfigItemRecordType docType, String fileName) throws Exception {
        return loadFileFromDocument(docId, docType, fileName, configContext.getOuterRepository(), configContext.getReleaseId(), repositoryId);
    }

    /**
     * Lists the items under docId and asks for their content. The record is built the same way as
     * in readConfigItem, except that hasContent is set here.
     */
    public List<ConfigItemRecord> getItemsInside(String docId, ConfigItemRecordType type) throws Exception {
        ConfigItemRecord rec = new ConfigItemRecord();
        rec.setItemId(docId);
        rec.setRepositoryId(repositoryId);
        // Subtype mapping: DOCUMENT gives "document", SCENARIO and MULTI_SCENARIO give
        // "scenarios", and any other type leaves the subtype unset.
        if (type == ConfigItemRecordType.DOCUMENT) {
            rec.setSubType("document");
        } else if (type == ConfigItemRecordType.SCENARIO || type == ConfigItemRecordType.MULTI_SCENARIO) {
            rec.setSubType("scenarios");
        }
        rec.setType(type);
        rec.setHasContent(true);
        return configContext.getOuterRepository().getItems(Collections.singletonList(rec), configContext.getReleaseId());
    }

    /**
     * Fetches the single record for docId without asking for its content.
     */
    public ConfigItemRecord readConfigItem(final String docId, final ConfigItemRecordType type) throws Exception {
        ConfigItemRecord rec = new ConfigItemRecord();
        rec.setItemId(docId);
        rec.setRepositoryId(repositoryId);
        if (type == ConfigItemRecordType.DOCUMENT) {
            rec.setSubType("document");
        } else if (type == ConfigItemRecordType.SCENARIO || type == ConfigItemRecordType.MULTI_SCENARIO) {
            rec.setSubType("scenarios");
        }
        rec.setType(type);
        return configContext.getOuterRepository().getItem(rec, configContext.getReleaseId());
    }

    /**
     * Reads a file stored inside a document by passing a two-record path to the repository at
     * releaseId: first the container record, then a FILE_IN_DIR record whose id and name are both
     * pictureId. For example, docId D1 of type DOCUMENT with pictureId img/a.png gives the path
     * [D1 (subtype document), img/a.png]. DocumentGenerator treats a null stream returned from
     * here as a missing file.
     */
    public static InputStream loadFileFromDocument(String docId,
                                                   ConfigItemRecordType docType,
                                                   String pictureId,
                                                   ConfigRepository configRepository,
                                                   String releaseId,
                                                   String repositoryId) throws Exception {
        ConfigItemRecord rec = new ConfigItemRecord();
        rec.setItemId(docId);
        rec.setRepositoryId(repositoryId);
        if (docType == ConfigItemRecordType.DOCUMENT) {
            rec.setSubType("document");
        } else if (docType == ConfigItemRecordType.SCENARIO || docType == ConfigItemRecordType.MULTI_SCENARIO) {
            rec.setSubType("scenarios");
        }
        rec.setType(docType);
        rec.setHasContent(true);

        ConfigItemRecord pictureRecord = new ConfigItemRecord();
        pictureRecord.setItemId(pictureId);
        pictureRecord.setRepositoryId(repositoryId);
        pictureRecord.setName(pictureId);
        pictureRecord.setType(ConfigItemRecordType.FILE_IN_DIR);
        pictureRecord.setHasContent(true);
        // The order matters: the containing document comes first, then the file inside it.
        List<ConfigItemRecord> recordPath = new ArrayList(2);
        recordPath.add(rec);
        recordPath.add(pictureRecord);
        return configRepository.readItemWithContent(recordPath, releaseId);
    }

    public void setIntroPrefix(boolean introPrefix) {
        this.introPrefix = introPrefix;
    }

    public boolean getIntroPrefix() {
        return introPrefix;
    }

    public void setShowIntroTitle(boolean showIntroTitle) {
        this.showIntroTitle = showIntroTitle;
    }

    public boolean getShowIntroTitle() {
        return showIntroTitle;
    }

    public void setSkipSameParams(boolean skipSameParams) {
        this.skipSameParams = skipSameParams;
    }

    public boolean getSkipSameParams() {
        return skipSameParams;
    }

    public void setReplaceableLinks(boolean replaceableLinks) {
        this.replaceableLinks = replaceableLinks;
    }

    public boolean getReplaceableLinks() {
        return replaceableLinks;
    }

    public void setDisableParameterLinks(boolean disableParameterLinks) {
        this.disableParameterLinks = disableParameterLinks;
    }

    public boolean getDisableParameterLinks() {
        return disableParameterLinks;
    }

    public ConfigContext getConfigContext() {
        return configContext;
    }

    public void setConfigContext(ConfigContext configContext) {
        this.configContext = configContext;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }
}
