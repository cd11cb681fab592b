/*
 * Checks S3DeploymentsUploader end to end. The test makes a fresh bucket with the AWS SDK, lays
 * out two deployment folders and runs the uploader twice in a child JVM with the same arguments.
 * The first run must create six objects, and the second must skip them all and leave their ETags
 * untouched. The test then reads the Helm values file the uploader wrote. It downloads each object
 * twice, raw through the SDK and decrypted through AesAwsS3Storage, to check the encryption and
 * the zip contents against the source files. The first test is skipped when no server answers on
 * the port; the second checks that a bad argument or path ends the process with exit code 1.
 */
package com.sysazo.config.s3cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs S3DeploymentsUploader in a child JVM against s3rver on 127.0.0.1 (start it with
 * .ci/s3rver.sh; port from -Ds3.test.port or S3_TEST_PORT, default 4568).
 */
class S3DeploymentsUploaderTest {

    /**
     * Access key pair given both to the SDK client here and to the uploader through -k and -s.
     */
    private static final String KEY = "S3RVER";
    private static final String SECRET = "S3RVER";
    private static final String REGION = "us-east-1";
    /**
     * Passed to the uploader as -p and to AesAwsS3Configuration, so the test's storage can decrypt
     * what the uploader stored.
     */
    private static final String PASSWORD = "test-aes-password";

    /**
     * JUnit gives each test method its own temp folder.
     */
    @TempDir
    Path tmp;

    @Test
    void uploadsDeploymentsOnceAndWritesHelmValues() throws Exception {
        Assumptions.assumeTrue(serverAnswers(), "no S3 server on 127.0.0.1:" + port());
        String url = "http://127.0.0.1:" + port();
        // A new bucket name per run, so the object counts below start from an empty bucket even on
        // a server that is kept between runs.
        String bucket = "uploader-" + System.nanoTime();

        // Path-style access puts the bucket in the URL path, because a bare IP endpoint has no
        // host name to prefix.
        AmazonS3 client = AmazonS3ClientBuilder.standard()
            .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(url, REGION))
            .withPathStyleAccessEnabled(true)
            .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(KEY, SECRET)))
            .build();
        client.createBucket(bucket);

        Path deployments = tmp.resolve("deployments");
        // Files directly in each deployment folder go into its deployment zip, and each sub folder
        // becomes a config dir zip: alpha has conf and scripts, beta has conf and data.
        write(deployments.resolve("alpha/config.xml"), "<config name=\"alpha\"/>");
        write(deployments.resolve("alpha/profile.xml"), "<profile/>");
        write(deployments.resolve("alpha/release.txt"), "rel-7");
        write(deployments.resolve("alpha/conf/a.properties"), "a=1");
        write(deployments.resolve("alpha/conf/sub/b.txt"), "b");
        write(deployments.resolve("alpha/scripts/run.sh"), "echo run");
        write(deployments.resolve("beta/config.xml"), "<config name=\"beta\"/>");
        write(deployments.resolve("beta/profile.xml"), "<profile beta=\"1\"/>");
        write(deployments.resolve("beta/release.txt"), "rel-7");
        write(deployments.resolve("beta/conf/c.txt"), "c");
        write(deployments.resolve("beta/data/deep/d.bin"), "d");
        Path values = tmp.resolve("values.yaml");

        // The last two positional arguments are the deployments folder and the values file to
        // write.
        String[] args = {
            "-u", url, "-k", KEY, "-s", SECRET, "-b", bucket, "-p", PASSWORD,
            "-i", "registry.local/hie/engine", deployments.toString(), values.toString()
        };

        // first run uploads 4 config dir zips and 2 deployment zips
        Result first = runUploader(args);
        assertEquals(0, first.exitCode, first.output);
        // Key to ETag for every object, kept to compare with the bucket after the second run.
        Map<String, String> etags = etags(client, bucket);
        assertEquals(6, etags.size(), etags.toString());
        // Six upload log lines, one per object, matching the six objects found.
        assertEquals(6, count(first.output, "uploading file"), first.output);

        // second run skips every existing object
        Result second = runUploader(args);
        assertEquals(0, second.exitCode, second.output);
        assertEquals(0, count(second.output, "uploading file"), second.output);
        // Every object is found by key and skipped, and the unchanged ETag map on the next line
        // shows that none was rewritten.
        assertEquals(6, count(second.output, "already exists in object storage. Skipping."), second.output);
        assertEquals(etags, etags(client, bucket));

        // helm values name the uploaded deployment zips
        String yaml = Files.readString(values);
        // The image tag comes from release.txt, which holds rel-7 in both deployments.
        assertTrue(yaml.startsWith("engine:\n  image: registry.local/hie/engine:rel-7\n"), yaml);
        // The storage block repeats the endpoint, region and bucket the uploader was given.
        assertTrue(yaml.contains("  url: " + url + "\n  region: " + REGION + "\n  bucket: " + bucket + "\n"), yaml);
        for (String key : etags.keySet()) {
            if (key.startsWith("deployments/")) {
                String file = key.substring("deployments/".length());
                // The deployment name is the file name up to its first dash: for a key
                // deployments/alpha-<rest>.zip the file is alpha-<rest>.zip, and the expected YAML
                // line is alpha: "alpha-<rest>.zip" indented by four spaces.
                String name = file.substring(0, file.indexOf('-'));
                assertTrue(yaml.contains("    " + name + ": \"" + file + "\""), yaml);
            }
        }

        // stored contents are encrypted and decrypt back to the zips
        try (AesAwsS3Storage storage = new AesAwsS3Configuration(url, KEY, SECRET, REGION, bucket, PASSWORD).getStorage()) {
            for (String key : etags.keySet()) {
                byte[] zip = storage.downloadObject(bucket, key);
                byte[] raw = client.getObject(bucket, key).getObjectContent().readAllBytes();
                // The stored bytes must be longer than the decrypted zip and differ from it, so
                // the object is not the plain zip.
                assertTrue(raw.length > zip.length && !Arrays.equals(raw, zip), key);
                Map<String, String> entries = unzip(zip);

                if (key.startsWith("dirs/")) {
                    // config dir zips are named after the sha1 of their bytes
                    assertTrue(key.endsWith("-" + sha1(zip) + ".zip"), key);
                    // lastIndexOf lets a dir name contain dashes, since a hex hash holds none:
                    // dirs/conf-<hash>.zip gives conf.
                    String dir = key.substring("dirs/".length(), key.lastIndexOf('-'));
                    assertFalse(entries.isEmpty(), key);
                    for (Map.Entry<String, String> e : entries.entrySet()) {
                        // Entries ending in / are folder entries with no content to compare.
                        if (!e.getKey().endsWith("/")) {
                            // Each file entry must equal the file at the same relative path under
                            // alpha or beta, because conf exists in both.
                            assertTrue(contentFound(deployments, dir, e.getKey(), e.getValue()), key + " " + e.getKey());
                        }
                    }
                }
                else {
                    // Taking the first dash works because neither deployment name contains one.
                    String name = key.substring("deployments/".length(), key.indexOf('-'));
                    Path dir = deployments.resolve(name);
                    assertEquals(Files.readString(dir.resolve("config.xml")), entries.get("config.xml"));
                    assertEquals(Files.readString(dir.resolve("profile.xml")), entries.get("profile.xml"));
                    assertEquals("rel-7", entries.get("release.txt"));
                    // Each dirs.txt line must contain a #, and only the part before it is kept, so
                    // conf#<hash> gives conf.
                    List<String> dirs = entries.get("dirs.txt").lines().map(l -> l.substring(0, l.indexOf('#'))).collect(Collectors.toList());
                    // The order counts: conf must come before scripts or data.
                    assertEquals(name.equals("alpha") ? List.of("conf", "scripts") : List.of("conf", "data"), dirs);
                }
            }
        }
        finally {
            // Shuts the SDK client down once the download checks end, whether they pass or fail.
            client.shutdown();
        }
    }

    @Test
    void missingOptionOrBadPathExitsWithOne() throws Exception {
        Path values = tmp.resolve("values.yaml");

        Result missing = runUploader(
            "-u", "http://127.0.0.1:" + port(), "-k", KEY, "-s", SECRET, "-b", "bucket",
            "-i", "image", tmp.toString(), values.toString()
        );
        assertEquals(1, missing.exitCode, missing.output);
        assertTrue(missing.output.contains("Missing required option: p"), missing.output);
        assertTrue(missing.output.contains("usage: s3uploader"), missing.output);

        Result badPath = runUploader(
            "-u", "http://127.0.0.1:" + port(), "-k", KEY, "-s", SECRET, "-b", "bucket", "-p", PASSWORD,
            "-i", "image", tmp.resolve("missing").toString(), values.toString()
        );
        assertEquals(1, badPath.exitCode, badPath.output);
        assertTrue(badPath.output.contains("Invalid path to deployments directory"), badPath.output);
        // No values file may be left behind when the path check fails.
        assertFalse(Files.exists(values));
    }

    // helpers ----------------------------------------------------------------

    private static final class Result {
        /**
         * Exit code and the combined stdout and stderr of one child run.
         */
        final int exitCode;
        final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    /**
     * Runs the uploader's main class in a new JVM, using this JVM's java.home and class path so
     * the child sees the same classes as the test.
     */
    private static Result runUploader(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Daws.java.v1.disableDeprecationAnnouncement=true",
            "-cp", System.getProperty("java.class.path"),
            S3DeploymentsUploader.class.getName()
        ));
        command.addAll(List.of(args));

        // stderr is merged into stdout so that a single read captures both.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads until the child closes its output, which keeps the pipe drained so the child
        // cannot block on it; waitFor then only confirms the exit.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(2, TimeUnit.MINUTES), output);
        return new Result(process.exitValue(), output);
    }

    private static int port() {
        // The system property wins over the environment variable, which wins over 4568.
        String port = System.getProperty("s3.test.port", System.getenv().getOrDefault("S3_TEST_PORT", "4568"));
        return Integer.parseInt(port);
    }

    private static boolean serverAnswers() {
        try (Socket socket = new Socket()) {
            // A plain TCP connect with a two-second timeout; any IOException counts as no server.
            socket.connect(new InetSocketAddress("127.0.0.1", port()), 2000);
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    private static Map<String, String> etags(AmazonS3 client, String bucket) {
        // TreeMap sorts by key, so maps from two listings compare equal whatever order the listing
        // returns.
        Map<String, String> ret = new TreeMap<>();
        for (S3ObjectSummary summary : client.listObjects(bucket).getObjectSummaries()) {
            ret.put(summary.getKey(), summary.getETag());
        }
        return ret;
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so the number of pieces minus one equals the
        // number of matches: splitting "a x b x" on x gives three pieces, a count of 2.
        // Pattern.quote makes the dot in "Skipping." match literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static void write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    private static Map<String, String> unzip(byte[] zip) throws IOException {
        Map<String, String> ret = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Maps entry name to UTF-8 text; folder entries map to an empty string.
                ret.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return ret;
    }

    private static boolean contentFound(Path deployments, String dir, String entry, String content) throws IOException {
        // Tries each deployment in turn and returns true at the first file with exactly that
        // content.
        for (String name : List.of("alpha", "beta")) {
            File file = deployments.resolve(name).resolve(dir).resolve(entry).toFile();
            if (file.isFile() && Files.readString(file.toPath()).equals(content)) {
                return true;
            }
        }
        return false;
    }

    private static String sha1(byte[] bytes) throws Exception {
        // Lowercase hex, as HexFormat.of() formats it.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
    }
}
