/*
 * Packs each deployment under a deployments directory into zip archives, uploads them to
 * S3-compatible storage under content-derived names, and writes a Helm values YAML that points at
 * them. run parses the options and sets the root log level, then doUpload scans the deployment
 * subdirectories in sorted order. For each deployment, uploadDeployment first zips every config
 * subdirectory and uploads it under dirs/, named by the SHA-1 of its zip bytes. It then zips the
 * deployment's top-level files plus a dirs.txt index and uploads that under deployments/, named by
 * a hash of the deployment name, release, config and profile hashes and the index. uploadToS3
 * skips any key that already exists, so unchanged content is not sent again. Zip entry times are
 * fixed at zero so that file timestamps don't change the archive bytes or their hashes.
 */
package com.sysazo.config.s3cli;

import ch.qos.logback.classic.Level;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

@SuppressWarnings("Duplicates")
public class S3DeploymentsUploader {

    private static final Logger log = LoggerFactory.getLogger(S3DeploymentsUploader.class);

    // MAIN -------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        // Delegating to an instance lets run be called directly with raw arguments.
        new S3DeploymentsUploader().run(args);
    }

    public void run(String[] rawArgs) throws Exception {
        // Removing the root java.util.logging handlers before installing the bridge keeps JUL
        // records from being printed twice, once by JUL's own console handler and once through
        // SLF4J.
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();

        // parsing arguments
        CommandLine cl;
        try {
            CommandLineParser parser = new DefaultParser();
            // getOptions marks bucket, aes_password and container-image-path as required, so
            // leaving any of them out throws MissingOptionException here; other parse errors
            // propagate out of run.
            cl = parser.parse(getOptions(), rawArgs);
        }
        catch (MissingOptionException e) {
            printUsage(e.getMessage());
            System.exit(1);
            return;
        }

        // Defaults to "info". Logback's Level.valueOf falls back to DEBUG for a name it doesn't
        // recognise.
        String logLevelStr = cl.getOptionValue("log-level", "info");
        if (logLevelStr != null && !logLevelStr.isBlank()) {
            // The cast holds only while logback is the SLF4J backend; any other binding makes it
            // throw ClassCastException.
            ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger("ROOT");
            root.setLevel(Level.valueOf(logLevelStr));
        }

        AesAwsS3Configuration cfg = AesAwsS3Configuration.from(cl);

        // Positional arguments: index 0 is the deployments directory and index 1 is the Helm
        // values file to write.
        List<String> args = new ArrayList<>(Arrays.asList(cl.getArgs()));
        if (args.size() < 2) {
            printUsage("Missing required 'path' or 'helm-values-file-path' argument");
            System.exit(1);
        }

        String deploymentsPath = args.get(0);
        File deploymentsDir = new File(deploymentsPath);
        if (!deploymentsDir.isDirectory()) {
            log.error("Invalid path to deployments directory: " + deploymentsDir.getAbsolutePath());
            System.exit(1);
            return;
        }

        // This option is required by getOptions, so it is non-null once parsing has succeeded.
        String containerImagePath = cl.getOptionValue("container-image-path");

        if (containerImagePath.contains(":")) {
            log.error("container-image-path parameter has to be only base path. Cannot contain ':' character.");
        }

        // The file need not exist yet; it is written at the end of doUpload after every upload has
        // finished.
        File helmChartValuesFile = new File(args.get(1));

        doUpload(cfg.getStorage(), deploymentsDir, helmChartValuesFile, containerImagePath);
    }

    // upload -----------------------------------------------------------------

    private void doUpload(
        AesAwsS3Storage s3,
        File deploymentsDir,
        File helmChartValuesFile,
        String containerImagePath
    ) throws Exception {
        // scanning deployments
        List<String> deploymentNames = listDirectory(deploymentsDir, path -> Files.isDirectory(path));
        // listDirectory keeps only subdirectories, so a directory holding nothing but plain files
        // also ends up here.
        if (deploymentNames.isEmpty()) {
            log.error("No deployment directories found. Terminating.");
            System.exit(1);
            return;
        }

        log.info("");
        log.info("Found deployments: ");
        for (String name : deploymentNames) {
            log.info(" - " + name);
        }
        log.info("");

        // uploading deployments
        Map<String, String> deploymentZipFiles = new HashMap<>();

        // Each deployment directory name maps to the name of its uploaded deployment zip. The
        // HashMap means the paths section of the values file is not in sorted order.
        for (String deploymentName : deploymentNames) {
            log.info("Processing deployment '{}'", deploymentName);

            File deploymentDir = new File(deploymentsDir, deploymentName);
            String filename = uploadDeployment(s3, deploymentDir);
            deploymentZipFiles.put(deploymentName, filename);
        }

        // c. create helm chart values file

        if (helmChartValuesFile != null) {
            // The release name comes from release.txt in the first deployment in sorted order, and
            // it is used for every deployment. If that file is missing, FileInputStream throws
            // FileNotFoundException.
            File releaseNameFile = new File(deploymentsDir, deploymentNames.get(0) + "/release.txt");
            byte[] releaseNameBytes;
            try (InputStream in = new FileInputStream(releaseNameFile)) {
                releaseNameBytes = StreamUtils.loadInputStreamToBytes(in);
            }

            // The bytes are used verbatim, so a trailing newline in release.txt ends up inside the
            // image tag.
            String releaseName = new String(releaseNameBytes, StandardCharsets.UTF_8);

            createHelmChartValuesFile(
                helmChartValuesFile,
                s3.getConfiguration(),
                containerImagePath,
                releaseName,
                deploymentZipFiles
            );
        }

        log.info("");
        log.info("Done.");
    }

    private void createHelmChartValuesFile(
        File helmChartValuesFile,
        AesAwsS3Configuration s3Configuration,
        String containerImagePath,
        String releaseName,
        Map<String, String> deploymentZipFiles
    ) throws Exception {
        // Example: with image path "repo/engine", release "1.2" and one deployment "api", the
        // output has "  image: repo/engine:1.2" and, under paths, "    api: "api-<40 hex>.zip"".
        StringBuilder sb = new StringBuilder();

        sb.append("engine:\n");
        sb.append("  image: ").append(containerImagePath).append(":").append(releaseName).append("\n");
        sb.append("\n");

        sb.append("objectStorage:\n");
        sb.append("  url: ").append(s3Configuration.getUrl()).append("\n");
        sb.append("  region: ").append(s3Configuration.getRegion()).append("\n");
        sb.append("  bucket: ").append(s3Configuration.getBucket()).append("\n");
        sb.append("  paths:\n");

        Iterator<Map.Entry<String, String>> iterator = deploymentZipFiles.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, String> entry = iterator.next();

            String name = entry.getKey();
            String filename = entry.getValue();

            sb.append("    ").append(name).append(": ");
            sb.append("\"").append(filename).append("\"");

            // A newline goes only between entries, so the file has no trailing newline. An empty
            // map leaves "  paths:" with no children.
            if (iterator.hasNext()) {
                sb.append("\n");
            }
        }

        FileUtils.saveBytesToFile(helmChartValuesFile, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds a manifest with one "dirName#zipName" line per config subdirectory. That manifest
     * feeds both the dirs.txt entry and the deployment zip's name.
     */
    private String uploadDeployment(AesAwsS3Storage s3, File deploymentDir) throws Exception {
        StringBuilder sb = new StringBuilder();

        // b. upload config dirs
        List<String> configDirNames = listDirectory(deploymentDir, path -> Files.isDirectory(path));
        for (Iterator<String> iterator = configDirNames.iterator(); iterator.hasNext(); ) {
            String configDirName = iterator.next();

            log.info(" - configDir '{}'", configDirName);

            File configDir = new File(deploymentDir, configDirName);
            String filename = uploadConfigDir(s3, configDir);

            // Example line: "conf#conf-<40 hex>.zip", using the name uploadConfigDir returned.
            sb.append(configDirName).append("#").append(filename);

            if (iterator.hasNext()) {
                sb.append("\n");
            }
        }

        // a. upload deployment
        return uploadDeploymentZip(s3, deploymentDir, sb.toString());
    }

    /**
     * If config.xml, profile.xml or release.txt is absent, the matching value stays null and
     * enters the unique string as the text "null".
     */
    private String uploadDeploymentZip(AesAwsS3Storage s3, File deploymentDir, String dirsStr) throws Exception {
        String configHash = null;
        String profileHash = null;
        String releaseName = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Only regular files directly inside the deployment directory go into this zip; its
            // subdirectories were uploaded separately as dirs/ zips.
            List<String> filenames = listDirectory(deploymentDir, path -> Files.isRegularFile(path));
            for (String filename : filenames) {
                File file = new File(deploymentDir, filename);
                byte[] bytes;
                try (InputStream in = new FileInputStream(file)) {
                    bytes = StreamUtils.loadInputStreamToBytes(in);
                }

                // Entries are added as bare file names, so the archive is flat.
                zipAddFile(zip, Paths.get(filename), bytes);

                switch (filename) {
                    case "config.xml":
                        configHash = hash(bytes);
                        break;
                    case "profile.xml":
                        profileHash = hash(bytes);
                        break;
                    case "release.txt":
                        releaseName = new String(bytes, StandardCharsets.UTF_8);
                        break;
                    default:
                }
            }

            // dirs.txt is added last. A top-level file already named dirs.txt would make this call
            // throw a duplicate-entry ZipException.
            zipAddFile(zip, Paths.get("dirs.txt"), dirsStr.getBytes(StandardCharsets.UTF_8));
        }

        log.debug("Config hash: {}", configHash);
        log.debug("Profile hash: {}", profileHash);
        log.debug("Release name: {}", releaseName);

        // The name is derived from these parts rather than from the zip bytes. A change to any
        // top-level file other than config.xml, profile.xml or release.txt keeps the same name, so
        // uploadToS3 would skip it as already present.
        String unique = deploymentDir.getName() + "#" + releaseName + "#" + configHash + "#" + profileHash + "#" + dirsStr;
        unique = hash(unique.getBytes(StandardCharsets.UTF_8));

        // Example: deployment "web" gives "web-<40 hex>.zip", stored at key "deployments/web-<40
        // hex>.zip".
        String filename = String.format("%s-%s.zip", deploymentDir.getName(), unique);
        String filepath = "deployments/" + filename;
        uploadToS3(s3, filepath, out.toByteArray());

        return filename;
    }

    private String uploadConfigDir(AesAwsS3Storage s3, File configDir) throws Exception {
        // The whole directory tree is zipped in memory, so memory use grows with the directory's
        // size.
        byte[] zipBytes = zipDir(configDir);

        // Hashing the zip bytes means any change to a file's content or name, or to the set of
        // files, produces a new object key.
        String hash = hash(zipBytes);

        log.info("   - zip size: {}", zipBytes.length);
        log.info("   - hash: {}", hash);

        String filename = String.format("%s-%s.zip", configDir.getName(), hash);
        String filepath = "dirs/" + filename;
        uploadToS3(s3, filepath, zipBytes);

        return filename;
    }

    private void uploadToS3(AesAwsS3Storage s3, String filepath, byte[] data) throws Exception {
        // Because every key embeds a hash, an existing key is taken to hold the same content and
        // is never overwritten.
        if (s3.objectExist(filepath)) {
            log.info(" - file '{}' already exists in object storage. Skipping.", filepath);
            return;
        }

        log.info(" - uploading file '{}'", filepath);

        s3.uploadObject(filepath, data);
    }

    // zip --------------------------------------------------------------------

    private String hash(byte[] bytes) throws NoSuchAlgorithmException {
        // SHA-1 yields 20 bytes, which become a 40-character lowercase hex string.
        MessageDigest digest = MessageDigest.getInstance("sha1");
        digest.update(bytes, 0, bytes.length);
        byte[] hash = digest.digest();

        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading one, which
            // zero-pads each byte. Example: 0x0a becomes 0x10a, then "10a", then "0a".
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    private byte[] zipDir(File dir) throws IOException {
        Path configDirPath = dir.toPath();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {

            // Files.walk is depth-first, so each directory is visited before its contents, and the
            // root itself comes first.
            try (Stream<Path> walk = Files.walk(configDirPath)) {
                // The lambda can't throw IOException, so the first failure is stored here and
                // rethrown after the walk.
                AtomicReference<IOException> e = new AtomicReference<>();

                // takeWhile stops consuming paths once an error has been recorded. forEachOrdered
                // keeps the zip entries in walk order.
                walk.takeWhile(p -> e.get() == null).forEachOrdered(p -> {
                    // The root becomes no entry, because relativizing it would give an empty name.
                    if (p.equals(configDirPath)) {
                        return;
                    }

                    // Entry names are relative to the config directory, so the archive does not
                    // include the directory's own name.
                    Path path = configDirPath.relativize(p);
                    log.debug("   - " + path);

                    try {
                        File file = p.toFile();
                        if (file.isDirectory()) {
                            zipAddDir(zip, path);
                        }
                        else if (file.isFile()) {
                            zipAddFile(zip, path, file);
                        }
                    }
                    catch (IOException ex) {
                        e.set(ex);
                    }
                });

                // The walk has ended at this point; throwing here still closes both the stream and
                // the zip through try-with-resources.
                if (e.get() != null) {
                    throw e.get();
                }
            }
        }

        return out.toByteArray();
    }

    private void zipAddDir(ZipOutputStream zip, Path path) throws IOException {
        // The trailing slash is what makes ZipEntry.isDirectory report true, which unpackZip
        // relies on.
        ZipEntry zipEntry = new ZipEntry(path.toString() + "/");

        // how can I make ZipOutputStream always produce the same output?
        zipEntry.setTime(0L);

        zip.putNextEntry(zipEntry);
        zip.closeEntry();
    }

    private void zipAddFile(ZipOutputStream zip, Path path, File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            ZipEntry zipEntry = new ZipEntry(path.toString());

            // how can I make ZipOutputStream always produce the same output?
            zipEntry.setTime(0L);

            zip.putNextEntry(zipEntry);
            // The file is streamed into the current entry rather than loaded into memory first.
            StreamUtils.inputStreamToOutputStream(in, zip);
            zip.closeEntry();
        }
    }

    private void zipAddFile(ZipOutputStream zip, Path path, byte[] bytes) throws IOException {
        ZipEntry zipEntry = new ZipEntry(path.toString());

        // how can I make ZipOutputStream always produce the same output?
        zipEntry.setTime(0L);

        zip.putNextEntry(zipEntry);
        // Same entry layout as the File overload, used for contents already held in memory, such
        // as the generated dirs.txt.
        zip.write(bytes);
        zip.closeEntry();
    }

    // other ------------------------------------------------------------------

    private List<String> listDirectory(File dir, Predicate<Path> filter) throws IOException {
        // Names are collected into a Set first, which removes duplicates, and then sorted into a
        // list.
        Set<String> ret;

        try (Stream<Path> stream = Files.list(dir.toPath())) {
            ret = stream
                .filter(filter)
                .map(Path::getFileName)
                .map(Path::toString)
                .collect(Collectors.toSet());
        }

        List<String> retList = new ArrayList<>(ret);
        // Natural String order compares UTF-16 code units, so "B" sorts before "a".
        retList.sort(Comparator.naturalOrder());
        return retList;
    }

    private void downloadFileAndUnzipFileFromS3(
        ObjectStorage s3,
        String bucket,
        String fileName,
        String outFileName,
        String outDirPath
    ) throws Exception {
        System.out.println("downloading :" + fileName + " from bucket " + bucket);
        byte[] bytes = s3.downloadObject(bucket, fileName);

        File outFile = new File(".", outFileName);

        System.out.println("saving to :" + outFile);
        FileUtils.saveBytesToFile(outFile, bytes);

        File outDir = new File(outDirPath);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }

        System.out.println("unzip to :" + outDir);
        unpackZip(outFile, outDir);

        System.out.println("deleting :" + outFile);
        outFile.delete();
    }

    public static void unpackZip(File inputFile, File destination) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links, so the containment check below
        // compares real locations.
        String destinationPath = destination.getCanonicalPath();
        try (FileInputStream inputStream = new FileInputStream(inputFile)) {
            try (ZipInputStream zin = new ZipInputStream(inputStream)) {
                ZipEntry ze;

                while ((ze = zin.getNextEntry()) != null) {
                    File file = new File(destination, ze.getName());
                    // reject entries that would land outside the destination directory
                    String filePath = file.getCanonicalPath();
                    // Appending the separator keeps a sibling such as "/out2" from passing as
                    // inside "/out". An entry that resolves to the destination itself is allowed.
                    if (!filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator)) {
                        throw new IOException("Zip entry is outside of the target dir: " + ze.getName());
                    }
                    if (ze.isDirectory()) {
                        if (!file.exists()) {
                            // mkdir creates only the last level; a missing parent is created later
                            // by a file entry's mkdirs.
                            file.mkdir();
                        }
                        zin.closeEntry();

                    }
                    else {
                        // Parents are created here because an archive may list a file without
                        // listing its directory first.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        try (FileOutputStream fout = new FileOutputStream(file)) {
                            byte[] buf = new byte[4096]; // 4K
                            int r;
                            while ((r = zin.read(buf)) != -1) {
                                fout.write(buf, 0, r);
                            }
                            // closeEntry runs after the entry is fully read, before the next
                            // getNextEntry call.
                            zin.closeEntry();
                        }
                    }
                }
            }
        }
    }

    // args -------------------------------------------------------------------

    private Options getOptions() {
        // Starts from S3Cli's shared options and adds the uploader's own; the same set is used for
        // parsing and for printing usage.
        Options options = S3Cli.getOptions();

        options.addOption(Option
            .builder("b")
            .longOpt("bucket")
            .hasArg(true)
            .numberOfArgs(1)
            .argName("bucket")
            .required(true)
            .build()
        );

        options.addOption(Option
            .builder("p")
            .longOpt("aes_password")
            .hasArg(true)
            .numberOfArgs(1)
            .argName("aes_password")
            .required(true)
            .build()
        );

        options.addOption(Option
            .builder("i")
            .longOpt("container-image-path")
            .hasArg(true)
            .numberOfArgs(1)
            .argName("container-image-path")
            .required(true)
            .build()
        );

        // This is the only added option that is optional; run falls back to "info" when it is
        // absent.
        options.addOption(Option
            .builder("l")
            .longOpt("log-level")
            .hasArg(true)
            .numberOfArgs(1)
            .argName("log-level")
            .required(false)
            .build()
        );

        return options;
    }

    private void printUsage(String error) {
        // An empty or null message prints help text alone.
        if (error != null && !error.isEmpty()) {
            System.out.println(error);
        }

        HelpFormatter formatter = new HelpFormatter();
        // getOptions builds a new Options set on each call, so this can run before or after
        // parsing.
        formatter.printHelp("s3uploader <options> <deployments-path> <helmchart-values-path>", null, getOptions(), null, false);
    }
}
