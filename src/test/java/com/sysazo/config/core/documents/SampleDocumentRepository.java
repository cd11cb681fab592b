package com.sysazo.config.core.documents;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.release.DevelRelease;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.core.repositories.MixedConfigRepository;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Test support: a copy of sample-repository (beside this file) opened as a devel local repository,
 * the path to its DOCUMENT item "guide" and a ConfigContext over it, as DocumentGenerator takes them.
 * The sample has modules "logging" and "storage", the scenario "rotate", and the documents "guide"
 * (with a picture) and "appendix", which "guide" imports.
 */
final class SampleDocumentRepository {

    /**
     * This path is relative to the working directory, so the tests must run from the module
     * folder.
     */
    static final Path SAMPLE = Path.of("src/test/java/com/sysazo/config/core/documents/sample-repository");

    final List<ConfigItemRecord> documentPath;
    final ConfigContext configContext;
    final List<String> progress = new ArrayList<>();

    SampleDocumentRepository(File dir) throws Exception {
        // The tests work on a copy in their temp folder, leaving the sample under src unchanged.
        copy(SAMPLE, dir.toPath());
        LocalConfigRepository repository = new LocalConfigRepository(dir, dir);
        ConfigItemRecord folder = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, "Configurations");
        folder.setRepositoryId(repository.getRepositoryId());
        ConfigItemRecord document = new ConfigItemRecord(ConfigItemRecordType.DOCUMENT, "guide");
        document.setSubType("document");
        document.setRepositoryId(repository.getRepositoryId());
        // The path runs from the root folder down to the document, folder first.
        documentPath = List.of(folder, document);
        // The devel release is kept in a static field across repositories: start from this one.
        DevelRelease.develRelease = null;
        configContext = new ConfigContext(new MixedConfigRepository(documentPath, repository, new ArrayList<>(List.of(repository))), false, null, null);
    }

    void generate(DocumentationGeneratorFormat format, File out) throws Exception {
        new DocumentGenerator().generate(format, documentPath, configContext, configContext.getReleaseId(), out, new SyncProgressMethodHandler() {
            @Override
            public boolean callingMethodInProgress(ProgressType progressType, int percentDone, String message) {
                progress.add(message);
                // Every progress message is recorded in order; the tests compare this list.
                return true;
            }

            @Override
            public void progressStart() {
            }

            @Override
            public void progressFinish() {
            }
        });
    }

    static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a folder before its contents, so the target folders exist before
            // files are copied into them.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Resolving the relative path as a string keeps it valid even if the two paths
                // belong to different file systems.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
