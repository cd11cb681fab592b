/*
 * Keeps configuration items as files under one root folder and stages each added or removed file
 * through a Git wrapper. It handles module files, directory items (dirs, scenarios,
 * multi-scenarios and documents) with the files and folders nested in them, and standalone files.
 * In hub mode, module config and settings are read raw from hub locations. Otherwise, macros from
 * the root's "macros" folder are substituted into them. Names inside a directory item go through
 * resolveInDir, and a linked item is mapped to its original item's folder.
 */
package com.sysazo.config.core;

import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.utils.Git;
import com.sysazo.config.core.utils.GitWrapper;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.core.utils.MacroUtils;
import com.sysazo.config.core.utils.SettingsImportUtils;
import com.sysazo.config.core.utils.XmlModelUtils;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.ProgressHandler;
import com.sysazo.config.utils.StreamUtils;
import com.sysazo.config.utils.ZipUtil;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class FileSystemConfigFilesStorage implements ConfigFilesStorage {

    private static final Logger logger = Logger.getLogger(FileSystemConfigFilesStorage.class.getName());

    /**
     * Base folder from which every module, directory and standalone path here is derived.
     */
    private final File root;
    /**
     * Selects the hub file locations for module and settings reads, and skips creating the "dirs"
     * and "documents" folders.
     */
    private final boolean hub;
    /**
     * Wraps whatever Git the constructor got, including the null passed by the two-argument
     * constructor.
     */
    private final GitWrapper git;

    public FileSystemConfigFilesStorage(File root, boolean hub) {
        this(root, hub, null);
    }

    public FileSystemConfigFilesStorage(File root, boolean hub, Git git) {
        this.root = root;
        this.hub = hub;
        this.git = new GitWrapper(git);
        // Only a non-hub storage creates its "dirs" and "documents" folders up front.
        if (!hub) {
            ensureFolder("dirs");
            ensureFolder("documents");
        }
    }

    /**
     * mkdir creates just the last level, so root must already exist for this to succeed; its
     * result is not checked.
     */
    private void ensureFolder(String id) {
        File dirs = new File(root, id);
        if (!dirs.exists()) {
            dirs.mkdir();
        }
    }

    @Override
    public void addModule(ConfigItemRecord configItemRecord) throws Exception {
        File file = XmlModelUtils.getModuleFile(root, configItemRecord.getItemId());
        logger.info("Adding module file '" + file.getAbsolutePath() + "'");
        String content = XmlModelUtils.getDefaultModuleFileContent(configItemRecord.getItemId());
        FileUtils.saveStringToFileWithEncoding(file, content, "UTF-8");
        git.add(file);
    }

    /**
     * Hub content is returned as stored. Otherwise the macros are reloaded on every call and
     * substituted into the module's UTF-8 text.
     */
    @Override
    public String getConfigForModule(String id) throws Exception {
        if (hub) {
            return new String(FileUtils.loadFileToBytes(XmlModelUtils.getModuleFileInHub(root, id)), "UTF-8");
        }

        Map<String, String> macros = MacroUtils.loadMacros(new File(root, "macros"));
        String moduleContent = new String(FileUtils.loadFileToBytes(XmlModelUtils.getModuleFile(root, id)), "UTF-8");
        String config = MacroUtils.replaceMacros(moduleContent, macros);
        return config;
    }

    /**
     * The result of delete is not checked, and git.remove is called in either case.
     */
    @Override
    public void deleteModule(ConfigItemRecord configItemRecord) throws Exception {
        File file = XmlModelUtils.getModuleFile(root, configItemRecord.getItemId());
        logger.info("Deleting module file '" + file.getAbsolutePath() + "'");
        file.delete();
        git.remove(file);
    }

    /**
     * Copies the source item's folder tree into the target item's folder, then stages the whole
     * target folder.
     */
    @Override
    public void copyDir(ConfigItemRecord from, ConfigItemRecord to) throws Exception {
        File fromDir = XmlModelUtils.getDirFolder(root, from.getSubType(), from.getItemId());
        File toDir = XmlModelUtils.getDirFolder(root, to.getSubType(), to.getItemId());

        FileUtils.copyDirDeep(fromDir.getAbsolutePath(), toDir.getAbsolutePath());
        git.add(toDir);
    }

    /**
     * If the recursive delete reports failure, this throws before git.remove, so Git is left
     * untouched.
     */
    @Override
    public void deleteDir(ConfigItemRecord configItemRecord) throws Exception {
        File file = XmlModelUtils.getDirFolder(root, configItemRecord.getSubType(), configItemRecord.getItemId());
        logger.info("Deleting dir '" + file.getAbsolutePath() + "'");

        boolean res = FileUtils.deleteDir(file);
        if (!res) {
            throw new Exception("Error while deleting '" + file.getAbsolutePath() + "'");
        }
        git.remove(file);
    }

    /**
     * Non-hub settings have their imports resolved by SettingsImportUtils, using the same macros
     * as module config.
     */
    @Override
    public String getSettingsForModule(String moduleId) throws Exception{
        if (this.hub) {
            return new String(FileUtils.loadFileToBytes(XmlModelUtils.getSettingsFileInHub(root, moduleId)), "UTF-8");
        }

        Map<String, String> macros = MacroUtils.loadMacros(new File(root, "macros"));
        return SettingsImportUtils.solveImportsForModule(root, moduleId, macros);
    }

    /**
     * The folder comes from the full item id, while the ConfigDir id has its release id stripped.
     */
    @Override
    public ConfigDir getDir(ConfigItemRecord item) throws Exception {
        return new ConfigDir(XmlModelUtils.getDirFolder(root, item.getSubType(), item.getItemId()), XmlModelUtils.removeReleaseId(item.getItemId()), item.getSubType(), item.getHash(), false);
    }

    /**
     * The whole folder is zipped into a byte array in memory, so memory use grows with the
     * folder's size.
     */
    @Override
    public SizedInputStream downloadDir(ConfigItemRecord item) throws Exception {
        byte[] bytes = ZipUtil.zipDir(XmlModelUtils.getDirFolder(root, item.getSubType(), item.getItemId()).getAbsolutePath());
        return new SizedInputStream(bytes);
    }

    /**
     * Files carry their byte size in value and have no content, folders are marked as having
     * content, and dates are kept to the minute in "MM/dd/yyyy HH:mm", the same format the add
     * methods parse back.
     */
    @Override
    public List<ConfigItemRecord> getDirContent(List<ConfigItemRecord> path) throws Exception {
        ConfigItemRecord last = ItemsStorageUtils.getLast(path);
        List<ConfigItemRecord> ret = new ArrayList<>();

        // For a top-level item its item id, or the original id when linked, selects the folder; a
        // missing folder yields an empty list instead of an error.
        if (last.getType() == ConfigItemRecordType.DIR || last.getType() == ConfigItemRecordType.SCENARIO || last.getType() == ConfigItemRecordType.MULTI_SCENARIO || last.getType() == ConfigItemRecordType.DOCUMENT) {
            File dirFolder = XmlModelUtils.getDirFolder(root, last.getSubType(), last.isLinked() ? last.getOriginalItemId() : last.getItemId());
            if (dirFolder.exists()) {
                for (File file : dirFolder.listFiles()) {
                    if (file.isDirectory()) {
                        ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.FOLDER_IN_DIR);
                        record.setItemId(file.getName());
                        record.setHasContent(true);
                        record.setDate(new SimpleDateFormat("MM/dd/yyyy HH:mm").format(file.lastModified()));
                        record.setName(file.getName());
                        ret.add(record);
                    }
                    else {
                        ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.FILE_IN_DIR);
                        record.setItemId(file.getName());
                        record.setHasContent(false);
                        record.setValue(String.valueOf(file.length()));
                        record.setDate(new SimpleDateFormat("MM/dd/yyyy HH:mm").format(file.lastModified()));
                        record.setName(file.getName());
                        ret.add(record);
                    }
                }
            }
        }
        else if (last.getType() == ConfigItemRecordType.FOLDER_IN_DIR) {
            // The enclosing item is looked up by DIR type only, and its folder is the base for
            // every nested id.
            ConfigItemRecord parentDir = ItemsStorageUtils.findTypeInPath(path, ConfigItemRecordType.DIR);

            File dirFolder;
            if (parentDir.isLinked()) {
                dirFolder = XmlModelUtils.getDirFolder(root, parentDir.getSubType(), parentDir.getOriginalItemId());
            }
            else {
                dirFolder = XmlModelUtils.getDirFolder(root, parentDir.getSubType(), parentDir.getItemId());
            }

            File subFolderFolder = resolveInDir(dirFolder, last.getItemId());

            for (File file : subFolderFolder.listFiles()) {
                if (file.isDirectory()) {
                    ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.FOLDER_IN_DIR);
                    // Nested ids are paths relative to the dir folder, e.g. folder /r/d and file
                    // /r/d/a/b.txt give "/a/b.txt"; resolveInDir later joins that back under the
                    // folder.
                    record.setItemId(file.getAbsolutePath().substring(dirFolder.getAbsolutePath().length()));
                    record.setHasContent(true);
                    record.setDate(new SimpleDateFormat("MM/dd/yyyy HH:mm").format(file.lastModified()));
                    record.setName(file.getName());
                    ret.add(record);
                }
                else {
                    ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.FILE_IN_DIR);
                    record.setItemId(file.getAbsolutePath().substring(dirFolder.getAbsolutePath().length()));
                    record.setHasContent(false);
                    record.setDate(new SimpleDateFormat("MM/dd/yyyy HH:mm").format(file.lastModified()));
                    record.setValue(String.valueOf(file.length()));
                    record.setName(file.getName());
                    ret.add(record);
                }
            }
        }
        return ret;
    }

    /**
     * The path ends at the item itself, so dropping the last entry yields its container.
     * getDirFolder then gives the dir root, under which the item's relative id is resolved.
     * File.delete removes only a file or an empty folder.
     */
    @Override
    public void deleteDirContentItem(List<ConfigItemRecord> path, ConfigItemRecord record) throws Exception {
        File file = resolveInDir(getDirFolder(ItemsStorageUtils.removeLastItemFromPath(path)), record.getItemId());
        logger.info("Deleting dir content item '" + file.getAbsolutePath() + "'");

        boolean res = file.delete();
        if (!res) {
            throw new Exception("Error while deleting '" + file.getAbsolutePath() + "'");
        }
        git.remove(file);
    }

    /**
     * The path ends at the container. The parent's and the dir root's modification times are saved
     * before writing and restored afterwards, so adding a file does not change the dates listed
     * for those folders.
     */
    @Override
    public void addDirContentRecord(List<ConfigItemRecord> path, ConfigItemRecord record, SizedInputStream inputStream, ProgressHandler progressHandler) throws Exception {
        File dirFile = getDirFolder(path);

        File file = resolveInDir(dirFile, record.getItemId());
        File parentFile = file.getParentFile();

        long before = parentFile.lastModified();
        long dirFileBefore = dirFile.lastModified();

        // An existing file is removed first, and missing parent folders are created before the
        // stream is copied in 1024-byte chunks with progress reporting.
        if (file.exists()) {
            file.delete();
        }
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try (OutputStream outputStream = new FileOutputStream(file)) {
            GateUtils.inputStreamToOutputStreamWithHandler(inputStream, outputStream, progressHandler, inputStream.getSize(), 1024);
        }
        // A malformed date throws a ParseException here after the file is written and before
        // git.add, unlike addFolderToDir and addFileToDir, which ignore it.
        if (record.getDate() != null) {
            file.setLastModified(new SimpleDateFormat("MM/dd/yyyy HH:mm").parse(record.getDate()).getTime());
        }
        parentFile.setLastModified(before);
        dirFile.setLastModified(dirFileBefore);

        git.add(file);
    }

    /**
     * The destination depends only on the record's subtype and additionalInfo1. Any existing file
     * there is replaced, and parent folders are created as needed.
     */
    @Override
    public void addStandaloneFile(List<ConfigItemRecord> path, ConfigItemRecord record, SizedInputStream inputStream, ProgressHandler progressHandler) throws Exception {
        File file = getDestinationForStandaloneFile(record);
        logger.info("Adding standalone file '" + file.getAbsolutePath() + "'");

        if (file.exists()) {
            file.delete();
        }
        file.getParentFile().mkdirs();
        try (OutputStream outputStream = new FileOutputStream(file)) {
            GateUtils.inputStreamToOutputStreamWithHandler(inputStream, outputStream, progressHandler, inputStream.getSize(), 1024);
        }
        git.add(file);
    }

    @Override
    public boolean existsStandaloneFile(ConfigItemRecord record) throws Exception {
        return getDestinationForStandaloneFile(record).exists();
    }

    /**
     * A missing file is a no-op. After a delete, the parent folder is also removed if that leaves
     * it empty, which goes one level up only.
     */
    @Override
    public void deleteStandaloneFile(ConfigItemRecord record) throws Exception {
        File file = getDestinationForStandaloneFile(record);
        logger.info("Deleting standalone file '" + file.getAbsolutePath() + "'");

        if (file.exists()) {
            boolean res = file.delete();
            if (!res) {
                throw new Exception("Error while deleting '" + file.getAbsolutePath() + "'");
            }
            git.remove(file);
            File parentFile = file.getParentFile();

            if (isDirEmpty(parentFile)) {
                parentFile.delete();
            }
        }
    }

    /**
     * Records the current byte size as the value; File.length gives 0 for a file that does not
     * exist.
     */
    @Override
    public void updateStandAloneFileInfo(ConfigItemRecord record) throws Exception {
        File file = getDestinationForStandaloneFile(record);
        record.setValue(String.valueOf(file.length()));
    }

    /**
     * Deletes recursively, unlike deleteDirContentItem, which only removes a single file or empty
     * folder.
     */
    @Override
    public void deleteFolderInDir(List<ConfigItemRecord> path, ConfigItemRecord record) throws Exception {
        File file = resolveInDir(getDirFolder(ItemsStorageUtils.removeLastItemFromPath(path)), record.getItemId());
        logger.info("Deleting folderInDir '" + file.getAbsolutePath() + "'");

        boolean res = FileUtils.deleteDir(file);
        if (!res) {
            throw new Exception("Error while deleting '" + file.getAbsolutePath() + "'");
        }
        git.remove(file);
    }

    /**
     * The new folder is named by the record's name, not its item id. mkdir makes one level only,
     * and a date that fails to parse is ignored.
     */
    @Override
    public void addFolderToDir(List<ConfigItemRecord> path, ConfigItemRecord record) throws Exception {
        File file = resolveInDir(getDirFolder(path), record.getName());
        file.mkdir();
        if (record.getDate() != null) {
            try {
                file.setLastModified(new SimpleDateFormat("MM/dd/yyyy HH:mm").parse(record.getDate()).getTime());
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Creates, or truncates to zero length, an empty file named by the record's name and stages
     * it. The date is applied afterwards, and parse errors are ignored.
     */
    @Override
    public void addFileToDir(List<ConfigItemRecord> path, ConfigItemRecord record) throws Exception {
        File file = resolveInDir(getDirFolder(path), record.getName());
        logger.info("Adding fileToDir '" + file.getAbsolutePath() + "'");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(new byte[0])) {
                StreamUtils.inputStreamToOutputStream(byteArrayInputStream, fileOutputStream);
            }
        }
        git.add(file);

        if (record.getDate() != null) {
            try {
                file.setLastModified(new SimpleDateFormat("MM/dd/yyyy HH:mm").parse(record.getDate()).getTime());
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * The release id is stripped from the last item's id before it is resolved under the
     * containing dir.
     */
    @Override
    public SizedInputStream getFileInDir(List<ConfigItemRecord> path) throws Exception {
        ConfigItemRecord record = ItemsStorageUtils.getLast(path);
        File file = resolveInDir(getDirFolder(ItemsStorageUtils.removeLastItemFromPath(path)), XmlModelUtils.removeReleaseId(record.getItemId()));
        return new SizedInputStream(file);
    }

    @Override
    public SizedInputStream getStandaloneFile(List<ConfigItemRecord> path) throws Exception {
        ConfigItemRecord record = ItemsStorageUtils.getLast(path);
        File file = getDestinationForStandaloneFile(record);
        return new SizedInputStream(file);
    }

    /**
     * Creates the item's folder and any missing parents; nothing is staged, since the folder is
     * empty.
     */
    @Override
    public void addDir(List<ConfigItemRecord> path) throws Exception {
        ConfigItemRecord configItemRecord = ItemsStorageUtils.getLast(path);
        File file = XmlModelUtils.getDirFolder(root, configItemRecord.getSubType(), configItemRecord.getItemId());
        logger.info("Adding dir '" + file.getAbsolutePath() + "'");

        file.mkdirs();
    }

    /**
     * Standalone files are placed by subtype and additionalInfo1 rather than by item id.
     */
    private File getDestinationForStandaloneFile(ConfigItemRecord record) throws Exception {
        return XmlModelUtils.getStandaloneFileDestination(root, record.getSubType(), record.getAdditionalInfo1());
    }

    /**
     * For a path ending at a dir-like item, this returns that item's folder. For a path ending at
     * a folder in a dir, it returns the enclosing DIR's root folder, not the subfolder, because
     * nested ids are relative to that root. Any other type throws.
     */
    private File getDirFolder(List<ConfigItemRecord> path) throws Exception {
        ConfigItemRecord last = ItemsStorageUtils.getLast(path);
        if (last.getType() == ConfigItemRecordType.DIR || last.getType() == ConfigItemRecordType.SCENARIO || last.getType() == ConfigItemRecordType.MULTI_SCENARIO || last.getType() == ConfigItemRecordType.DOCUMENT) {
            if (last.isLinked()) {
                return XmlModelUtils.getDirFolder(root, last.getSubType(), last.getOriginalItemId());
            }
            else {
                return XmlModelUtils.getDirFolder(root, last.getSubType(), last.getItemId());
            }
        }
        else if (last.getType() == ConfigItemRecordType.FOLDER_IN_DIR) {
            ConfigItemRecord parentDir = ItemsStorageUtils.findTypeInPath(path, ConfigItemRecordType.DIR);

            if (parentDir.isLinked()) {
                return XmlModelUtils.getDirFolder(root, parentDir.getSubType(), parentDir.getOriginalItemId());
            }
            else {
                return XmlModelUtils.getDirFolder(root, parentDir.getSubType(), parentDir.getItemId());
            }
        }
        throw new Exception("It is not possible determine folder");
    }

    /**
     * Both paths are made absolute and normalized, and the check compares path components. So with
     * dir /r/d, "a/b" is accepted, "../x" becomes /r/x and is rejected, "/r/dx" is not inside, and
     * "" or "." resolve to the dir itself and are rejected.
     */
    private File resolveInDir(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Path base = dir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new Exception("'" + name + "' is not located inside '" + dir.getAbsolutePath() + "'");
        }
        return file;
    }

    /**
     * Opens and closes a directory stream just to test for a first entry; this throws if the path
     * is not a readable directory.
     */
    private boolean isDirEmpty(File directory) throws IOException {
        try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directory.toPath())) {
            return !dirStream.iterator().hasNext();
        }
    }
}
