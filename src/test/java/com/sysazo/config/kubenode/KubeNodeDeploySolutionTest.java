/*
 * Runs a full deployment against a node from KubeNodeFixture, a Kubernetes API client and an S3
 * server, and is skipped when no S3 server answers. It creates a bucket unique to the run and
 * uploads the release's jar and config folder when the node reports them missing. deploySolution
 * is then checked through the S3 keys and cluster objects it writes. The same connector then
 * drives entity listing, pod control, deletion and further deploys whose YAML differs in the
 * config map, a leading separator or a value containing dashes.
 */
package com.sysazo.config.kubenode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineFeatures;
import com.sysazo.config.api.KubeNodeServiceProxy;
import com.sysazo.config.api.Solution;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.cloud.KubeEntityInfo;
import com.sysazo.config.api.cloud.KubeEntityInfoType;
import com.sysazo.config.api.cloud.PodStatus;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ContainerImageURL;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.utils.ZipUtil;
import com.sysazo.config.utils.streams.SizedInputStream;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.models.V1ConfigMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * deploySolution of a solution made here (devel mode, so its jar goes to S3 too): jars, dirs and the
 * deployment zip land in a new bucket of the S3 server, the YAML objects in the cluster stand-in;
 * then entities, details, pods, pod status, events, stopAll / runAll / restartAll, delete, and a
 * Reinstall that drops the node's own objects left out of the YAML.
 */
class KubeNodeDeploySolutionTest {

    @TempDir
    Path tmp;

    @Test
    void deploysToS3AndTheClusterAndControlsIt() throws Exception {
        // assumeTrue marks the test as skipped, not failed, when the S3 server does not answer.
        Assumptions.assumeTrue(KubeNodeFixture.s3Answers(), "no S3 server on " + KubeNodeFixture.s3Url());
        // nanoTime makes the bucket name new for each run, so keys left by earlier runs cannot
        // satisfy or break the key checks.
        String bucket = "kubenode-" + System.nanoTime();
        // Path-style access puts the bucket in the URL path of the custom endpoint. Access key and
        // secret are both S3_KEY.
        AmazonS3 s3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(KubeNodeFixture.s3Url(), "us-east-1"))
                .withPathStyleAccessEnabled(true)
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(KubeNodeFixture.S3_KEY, KubeNodeFixture.S3_KEY)))
                .build();
        s3.createBucket(bucket);

        // The fixture gets the new bucket name. "puller" reappears below as the user in the pull
        // secret's credentials.
        try (KubeNodeFixture fixture = KubeNodeFixture.start(tmp, bucket, true, "puller")) {
            KubeNodeServiceProxy proxy = fixture.proxy();
            String c = fixture.connector;
            ApiClient kube = fixture.kubeClient();
            AppsV1Api apps = new AppsV1Api(kube);
            CoreV1Api core = new CoreV1Api(kube);

            // the release: one jar and one config dir, sent to the node first
            File work = tmp.resolve("release").toFile();
            File settings = new File(work, "settings");
            settings.mkdirs();
            Files.writeString(new File(settings, "engine.properties").toPath(), "mode=test\n");
            // The folder is zipped once here; these bytes are what uploadDir sends if the node
            // reports the folder missing.
            byte[] dirZip = ZipUtil.zipDir(settings.getAbsolutePath());
            ConfigDir dir = new ConfigDir(settings, "settings", "config", false);
            dir.setIdInDeployment("settings");
            // beforeSerialization is called before the record is handed to the proxy calls.
            dir.beforeSerialization();
            File jarFile = new File(work, "app.jar");
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile))) {
                out.putNextEntry(new JarEntry("app.txt"));
                out.write("app".getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
            JarRecord jar = new JarRecord();
            jar.setJarFile(jarFile);
            assertTrue(proxy.isUsingJarsEnabled());
            // Only jars the node reports missing are sent. Each gets its own stream sized by the
            // file length, which is closed after the upload.
            for (JarRecord missing : proxy.getMissingJars(List.of(jar))) {
                try (InputStream in = new FileInputStream(jarFile)) {
                    proxy.uploadJar(missing, new SizedInputStream(in, jarFile.length()), null);
                }
            }
            for (ConfigDir missing : proxy.getMissingFolders(List.of(dir))) {
                proxy.uploadDir(missing, new SizedInputStream(new ByteArrayInputStream(dirZip), dirZip.length), null);
            }
            // Both missing lists are empty afterwards, which shows the node recorded the uploads.
            assertEquals(List.of(), proxy.getMissingJars(List.of(jar)));
            assertEquals(List.of(), proxy.getMissingFolders(List.of(dir)));

            // Update deploy on connector c, with the config map included in the YAML.
            assertTrue(proxy.deploySolution(solution(bucket, jar, dir, true), "Update", c, user(), null));

            // S3: solution jar, control jars, config dir, deployment zip
            Set<String> keys = s3.listObjects(bucket).getObjectSummaries().stream().map(S3ObjectSummary::getKey).collect(Collectors.toSet());
            // The solution jar's key comes from its cache name. Every jars/ key, the
            // engine-control.jar ones included, must end with a hyphen, 40 lowercase hex digits
            // and .jar.
            assertTrue(keys.contains("jars/" + jar.toCacheName() + ".jar"), keys.toString());
            assertTrue(keys.stream().anyMatch(k -> k.startsWith("jars/engine-control.jar-")), keys.toString());
            assertTrue(keys.stream().filter(k -> k.startsWith("jars/")).allMatch(k -> k.matches("jars/.+-[0-9a-f]{40}\\.jar")), keys.toString());
            assertTrue(keys.contains("dirs/" + dir.toCacheName() + ".zip"), keys.toString());
            // Exactly one deployment zip: its key starts with deployments/D and ends with
            // -main.zip, where main is the deployment id.
            List<String> zips = keys.stream().filter(k -> k.startsWith("deployments/D") && k.endsWith("-main.zip")).toList();
            assertEquals(1, zips.size(), keys.toString());

            // cluster: the placeholders are filled in, the pull secret is prepended
            V1ConfigMap configMap = core.readNamespacedConfigMap("hie-deployment", KubeNodeFixture.NAMESPACE).execute();
            // #main_STORAGE_PATH# is filled with the zip's key minus the deployments/ prefix. The
            // other placeholders take the bucket, the S3 URL and the storage class.
            assertEquals(zips.get(0).substring("deployments/".length()), configMap.getData().get("main"));
            assertEquals(bucket, configMap.getData().get("bucket"));
            assertEquals(KubeNodeFixture.s3Url(), configMap.getData().get("url"));
            assertEquals("nfs", configMap.getData().get("storageClass"));
            // The client returns secret data already decoded, so accessKey compares as plain text
            // with the S3 key.
            assertEquals(KubeNodeFixture.S3_KEY, new String(core.readNamespacedSecret("s3", KubeNodeFixture.NAMESPACE).execute()
                    .getData().get("accessKey"), StandardCharsets.UTF_8));
            String dockerConfig = new String(core.readNamespacedSecret("pull", KubeNodeFixture.NAMESPACE).execute()
                    .getData().get(".dockerconfigjson"), StandardCharsets.UTF_8);
            // The pull secret holds Docker config JSON whose auth value is the Base64 of
            // user:password.
            assertEquals("{\"auths\":{\"registry.example:5000\":{\"auth\":\""
                    + Base64.getEncoder().encodeToString("puller:registry-pw".getBytes(StandardCharsets.UTF_8)) + "\"}}}", dockerConfig);
            // #IMAGE# becomes the registry host, the repository hie-engine and the tag rel-1.
            assertEquals("registry.example:5000/hie-engine:rel-1", apps.readNamespacedStatefulSet("main", KubeNodeFixture.NAMESPACE)
                    .execute().getSpec().getTemplate().getSpec().getContainers().get(0).getImage());

            // entities, details, pods, status, events
            assertEquals(Set.of("INGRESS:web", "SECRET:pull", "SECRET:s3", "SERVICE:main", "DEPLOYMENT:web", "STATEFULSET:main"),
                    entities(proxy, c));
            // The entity set above includes the secret pull, which no YAML document defines. It
            // has no config map entry, although one was deployed. The stateful set's details
            // contain "replicas":2 and the service's details contain name: main.
            assertTrue(proxy.getDetailsOfKubeEntity(new KubeEntityInfo("main", KubeEntityInfoType.STATEFULSET), c).contains("\"replicas\":2"));
            assertTrue(proxy.getDetailsOfKubeEntity(new KubeEntityInfo("main", KubeEntityInfoType.SERVICE), c).contains("name: main"));
            assertTrue(proxy.isHieDeploymentPresent(c));
            // Three pods: two from the stateful set's 2 replicas and one from the deployment's
            // single replica.
            assertEquals(Set.of("main-0", "main-1", "web-0"), pods(proxy, c));
            List<PodStatus> statuses = proxy.getStatusOfPods(c); // only pods with the deployed-by-app annotation
            // Only main pods appear because only the stateful set's pod template carries the
            // annotations (podOurs); web's template has none.
            assertEquals(List.of("main-0/Running", "main-1/Running"),
                    statuses.stream().map(s -> s.getPodName() + "/" + s.getPhase()).sorted().toList());
            assertTrue(proxy.getEvents(c).stream().anyMatch(e -> e.getMessage().contains("create Pod main-1")));

            // stopAll / runAll / restartAll: replicas 0, then back to the rc_label counts
            proxy.stopAll(c);
            assertEquals(0, apps.readNamespacedStatefulSet("main", KubeNodeFixture.NAMESPACE).execute().getSpec().getReplicas());
            assertEquals(0, apps.readNamespacedDeployment("web", KubeNodeFixture.NAMESPACE).execute().getSpec().getReplicas());
            assertEquals(Set.of(), pods(proxy, c));
            proxy.runAll(c);
            assertEquals(2, apps.readNamespacedStatefulSet("main", KubeNodeFixture.NAMESPACE).execute().getSpec().getReplicas());
            assertEquals(1, apps.readNamespacedDeployment("web", KubeNodeFixture.NAMESPACE).execute().getSpec().getReplicas());
            assertEquals(Set.of("main-0", "main-1", "web-0"), pods(proxy, c));
            // Delete events are counted before restartAll, so the wait below needs a delete of
            // main-0 newer than the ones stopAll left.
            int deletes = countEvents(proxy, c, "delete Pod main-0");
            proxy.restartAll(c); // returns at once; stops, waits for the pods to go, runs
            // The condition is rechecked for up to 20 seconds. Checked exceptions are wrapped
            // because the condition cannot throw them.
            KubeNodeFixture.await(() -> {
                try {
                    return countEvents(proxy, c, "delete Pod main-0") > deletes && pods(proxy, c).size() == 3;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, 20_000, "restartAll to stop and run the sets again");
            assertEquals(2, apps.readNamespacedStatefulSet("main", KubeNodeFixture.NAMESPACE).execute().getSpec().getReplicas());

            // delete an entity
            proxy.deleteEntity(new KubeEntityInfo("web", KubeEntityInfoType.DEPLOYMENT), c);
            assertFalse(entities(proxy, c).contains("DEPLOYMENT:web"));
            assertEquals(Set.of("main-0", "main-1"), pods(proxy, c));

            // Reinstall with a YAML without the config map: the node's own config map is deleted
            assertTrue(proxy.deploySolution(solution(bucket, jar, dir, false), "Reinstall", c, user(), null));
            assertFalse(proxy.isHieDeploymentPresent(c));
            assertTrue(entities(proxy, c).containsAll(Set.of("STATEFULSET:main", "SERVICE:main", "DEPLOYMENT:web")));

            // a YAML that starts with a separator line deploys
            Solution leading = solution(bucket, jar, dir, true);
            leading.setYaml("---\n" + leading.getYaml());
            assertTrue(proxy.deploySolution(leading, "Update", c, user(), null));
            assertTrue(proxy.isHieDeploymentPresent(c));

            // three dashes inside a value do not split the document
            Solution pem = solution(bucket, jar, dir, true);
            // The config map is the last document, so the appended line, indented two spaces,
            // lands in its data. The quoted value holds dashes but is not a separator line.
            pem.setYaml(pem.getYaml() + "  cert: \"-----BEGIN CERTIFICATE-----\"\n");
            assertTrue(proxy.deploySolution(pem, "Reinstall", c, user(), null));
            assertEquals("-----BEGIN CERTIFICATE-----", core.readNamespacedConfigMap("hie-deployment", KubeNodeFixture.NAMESPACE)
                    .execute().getData().get("cert"));
        }
    }

    /**
     * Each entity becomes TYPE:id, e.g. DEPLOYMENT:web, so listings compare as sets regardless of
     * order.
     */
    private static Set<String> entities(KubeNodeServiceProxy proxy, String c) throws Exception {
        return proxy.getKubeEntities(c).stream().map(e -> e.getType() + ":" + e.getId()).collect(Collectors.toSet());
    }

    private static Set<String> pods(KubeNodeServiceProxy proxy, String c) throws Exception {
        return proxy.getPods(c).stream().map(KubeEntityInfo::getId).collect(Collectors.toSet());
    }

    /**
     * Counts events whose message contains the text; the long count is narrowed to int.
     */
    private static int countEvents(KubeNodeServiceProxy proxy, String c, String text) throws Exception {
        return (int) proxy.getEvents(c).stream().filter(e -> e.getMessage().contains(text)).count();
    }

    static UserInfo user() {
        UserInfo userInfo = new UserInfo();
        userInfo.setConfiguratorHubUser("tester");
        userInfo.setConfiguratorSystemUser("tester-sys");
        return userInfo;
    }

    /** Deployment "Main" (placeholder #main_STORAGE_PATH#) and the YAML of six objects (the config map optional). */
    static Solution solution(String clientId, JarRecord jar, ConfigDir dir, boolean withConfigMap) {
        // The deployment id main ties the #main_STORAGE_PATH# placeholder and the -main.zip key to
        // this deployment.
        Deployment deployment = new Deployment();
        deployment.setId("main");
        deployment.setName("Main");
        deployment.setReleaseName("rel-1");
        // The profile carries the #KUBE_NAMESPACE# placeholder.
        deployment.setProfile("<profile namespace=\"#KUBE_NAMESPACE#\"/>");
        deployment.setConfig("<config/>");
        deployment.setJavaOpts("-Xmx64m");
        deployment.setDebugJavaOpts("");
        deployment.setJavaSupportedVersion("");
        deployment.setReleaseFeatures(new EngineFeatures());
        deployment.setJars(List.of(jar));
        deployment.setDirs(List.of(dir));

        Solution solution = new Solution();
        solution.setName("demo");
        solution.setReleaseName("rel-1");
        solution.setUUID(UUID.randomUUID().toString());
        solution.setJars(List.of(jar));
        solution.setDeployments(new ArrayList<>(List.of(deployment)));
        // deployedByApp matches the deployed-by-app annotation value, kubenode, written into the
        // YAML below.
        solution.setDeployedByApp("kubenode");
        // This name matches the SECRET:pull entity the node adds, since no YAML document defines
        // it.
        solution.setImagePullSecretName("pull");
        ContainerImageURL image = new ContainerImageURL();
        // Repository and tag make up the image name asserted on the stateful set's container.
        image.setRepository("hie-engine");
        image.setTag("rel-1");
        solution.setContainerImageURL(image);

        // ours is the metadata annotations block at two-space indent, with clientId, the bucket in
        // the test, as client id.
        String ours = "  annotations:\n    meta.hie.lightbeam.com/deployed-by-app: kubenode\n    meta.hie.lightbeam.com/client-id: " + clientId + "\n";
        // podOurs shifts every line of ours four spaces right for the pod template's metadata. The
        // replace widens each inner newline indent and replaceFirst handles the first line, so
        // annotations: moves from 2 to 6 spaces and its entries from 4 to 8.
        String podOurs = ours.replace("\n  ", "\n      ").replaceFirst("^  ", "      ");
        // Five documents joined by --- lines: secret s3, service main, stateful set main,
        // deployment web and ingress web. The #...# tokens are placeholders the node fills, and
        // both sets carry rc_label replica counts.
        String yaml = "apiVersion: v1\nkind: Secret\nmetadata:\n  name: s3\n" + ours
                + "type: Opaque\ndata:\n  accessKey: #S3_STORAGE_ACCESS_KEY#\n  secretKey: #S3_STORAGE_SECRET_KEY#\n  aes: #S3_STORAGE_AES_PASSWORD#\n"
                + "---\napiVersion: v1\nkind: Service\nmetadata:\n  name: main\n" + ours
                + "spec:\n  selector:\n    app: main\n  ports:\n  - port: 9876\n"
                + "---\napiVersion: apps/v1\nkind: StatefulSet\nmetadata:\n  name: main\n  labels:\n    rc_label: replicas_2\n" + ours
                + "spec:\n  replicas: 2\n  serviceName: main\n  selector:\n    matchLabels:\n      app: main\n"
                + "  template:\n    metadata:\n      labels:\n        app: main\n" + podOurs
                + "    spec:\n      containers:\n      - name: main\n        image: #IMAGE#\n"
                + "---\napiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n  labels:\n    rc_label: replicas_1\n" + ours
                + "spec:\n  replicas: 1\n  selector:\n    matchLabels:\n      app: web\n"
                + "  template:\n    metadata:\n      labels:\n        app: web\n    spec:\n      containers:\n      - name: web\n        image: #IMAGE#\n"
                + "---\napiVersion: networking.k8s.io/v1\nkind: Ingress\nmetadata:\n  name: web\n" + ours
                + "spec:\n  rules:\n  - host: web.local\n";
        // The config map goes last; the certificate case relies on that when it appends a data
        // entry.
        if (withConfigMap) {
            yaml += "---\napiVersion: v1\nkind: ConfigMap\nmetadata:\n  name: hie-deployment\n" + ours
                    + "data:\n  url: \"#S3_STORAGE_URL#\"\n  bucket: \"#S3_STORAGE_BUCKET#\"\n  region: \"#S3_STORAGE_REGION#\"\n"
                    + "  main: \"#main_STORAGE_PATH#\"\n  storageClass: \"#STORAGE_CLASS_NAME#\"\n";
        }
        solution.setYaml(yaml);
        return solution;
    }
}
