package com.sysazo.config.api.hub;

import com.sysazo.config.api.EngineFeatures;

import java.io.File;
import java.util.List;

public interface Release {
    /**
     * The default returns an immutable empty list.
     */
    default List<String> getJdkVersions(List<JdkInfo> jdkVersions) throws Exception {
        return List.of();
    }

    /**
     * Получить версию OracleDriver для данного релиза
     */
    default String getOCIDriverVersion() throws Exception {
        // The default is an empty string, not null.
        return "";
    }

    /**
     * Получить версию JDK в числовом формате, взятое из конфигурации релиза
     */
    String getJdkVersionString() throws Exception;

    /**
     * JDK release name, e.g. c23
     */
    default String getJdkVersion() throws Exception {
        // Falls back to the numeric version string, so releases that have a named JDK release must
        // override this.
        return getJdkVersionString();
    }

    default ContainerImageURL getContainerImageURL() throws Exception {
        // A null default means the release has no container image.
        return null;
    }
    String getId();
    String getName();
    List<EngineModule> getModules();
    List<JarRecord> getJars() throws Exception;

    /**
     * ссылка на тот репозитарий, в котором он был найден
     */
    ConfigRepository getParentConfigRepository();

    /**
     * гарантировать целостность  - релиз, и все модули (так как он гарантирует наличие версий )
     */
    boolean ensureRelease(MultipleDownloaderHandler handler) throws Exception;

    boolean needDownload() throws Exception;
    Class loadEngineMain(MultipleDownloaderHandler handler) throws Exception;//download when do it

    /**
     * Является ли этот релиз патч-релизом \ девелоперским
     */
    boolean isDevel() throws Exception;

    /**
     *  возвращает список файлов, которые там размещены
     */
    List<String> deployToFolder(File targetDir,MultipleDownloaderHandler handler) throws Exception;

    /**
     * возвращает список структируемых адресов  к листу файлов  для релиза
     */
    List<String> getClassPath(MultipleDownloaderHandler defaultHandler) throws Exception;

    List<String> getRelativeClassPath() throws Exception;

    Exception getError();

    EngineFeatures getEngineFeatures() throws Exception;
}
