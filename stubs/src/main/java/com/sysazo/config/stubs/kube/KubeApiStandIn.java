/*
 * Stand-in for a Kubernetes API server, NOT a cluster: nothing is scheduled and no container runs.
 *
 * It keeps the objects it is sent (as JSON, in memory) and answers the REST calls that the kube
 * node (009 KubeNodeService and its deploy strategies / handlers) makes through io.kubernetes
 * client-java 20:
 *   core v1 (/api/v1/namespaces/{ns}/...): events, pods (+ GET pods/{name}/log), secrets,
 *     services, persistentvolumeclaims, configmaps; /api/v1/persistentvolumes (cluster scope);
 *   apps/v1 (/apis/apps/v1/namespaces/{ns}/...): deployments, statefulsets;
 *   networking.k8s.io/v1 (/apis/networking.k8s.io/v1/namespaces/{ns}/...): ingresses.
 * Verbs: list (GET collection), read (GET), create (POST), replace (PUT),
 * patch (PATCH: application/apply-patch+yaml = server-side apply, body YAML or JSON, creates or
 * merges; application/merge-patch+json and strategic-merge-patch+json = JSON merge patch),
 * delete (DELETE; Status, or the object for pods, services, persistentvolume(claim)s).
 * Apply is a plain merge: no field ownership, fields left out of a later apply are kept.
 *
 * For each Deployment / StatefulSet it keeps spec.replicas pod objects named <set>-0, <set>-1 ...
 * (labels, annotations and spec from the pod template, phase Running) and records an Event for
 * each pod it adds or removes; the set's status counts those pods. Pod logs are empty unless
 * <dataDir>/logs/<namespace>/<pod>.log exists. Not served: exec, attach, port-forward (websocket
 * upgrades, answered 501), watch, label/field selectors (400), discovery, other kinds (404).
 * Any bearer token is accepted. Listens on the loopback address only.
 *
 * Start: java -cp <classpath> com.sysazo.config.stubs.kube.KubeApiStandIn <port> [dataDir]
 * and point a connector's <kubernetes url="http://127.0.0.1:<port>" token="any" namespace="..."/>.
 */
package com.sysazo.config.stubs.kube;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class KubeApiStandIn {

    /** Served kinds: "group/plural" -> {apiVersion, Kind, namespaced}. */
    private static final Map<String, String[]> KINDS = Map.of(
            "/events", new String[] {"v1", "Event", "true"},
            "/pods", new String[] {"v1", "Pod", "true"},
            "/secrets", new String[] {"v1", "Secret", "true"},
            "/services", new String[] {"v1", "Service", "true"},
            "/persistentvolumeclaims", new String[] {"v1", "PersistentVolumeClaim", "true"},
            "/configmaps", new String[] {"v1", "ConfigMap", "true"},
            "/persistentvolumes", new String[] {"v1", "PersistentVolume", "false"},
            "apps/deployments", new String[] {"apps/v1", "Deployment", "true"},
            "apps/statefulsets", new String[] {"apps/v1", "StatefulSet", "true"},
            "networking.k8s.io/ingresses", new String[] {"networking.k8s.io/v1", "Ingress", "true"});

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** key "group/plural/namespace/name" (namespace empty for cluster scope) -> object. */
    private final TreeMap<String, JsonObject> store = new TreeMap<>();
    private final File dataDir;
    private long resourceVersion = 1;
    private HttpServer server;

    public KubeApiStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: KubeApiStandIn <port> [dataDir]");
            System.exit(1);
        }
        KubeApiStandIn standIn = new KubeApiStandIn(args.length > 1 ? new File(args[1]) : null);
        standIn.start(Integer.parseInt(args[0]));
        System.out.println("Kubernetes API stand-in listening on http://127.0.0.1:" + standIn.getPort());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = new HashMap<>();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String kv : rawQuery.split("&")) {
                    String[] p = kv.split("=", 2);
                    query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
                }
            }
            String[] p = ex.getRequestURI().getPath().replaceAll("/+$", "").split("/");
            int i;
            String group;
            if (p.length > 2 && p[1].equals("api") && p[2].equals("v1")) {
                group = "";
                i = 3;
            } else if (p.length > 3 && p[1].equals("apis")) {
                group = p[2];
                i = 4;
            } else {
                throw new Failure(404, "NotFound", "path not served by the Kubernetes API stand-in: " + ex.getRequestURI().getPath());
            }
            String ns = "";
            if (p.length > i + 1 && p[i].equals("namespaces")) {
                ns = p[i + 1];
                i += 2;
            }
            String plural = p.length > i ? p[i] : "";
            String[] kind = KINDS.get(group + "/" + plural);
            if (kind == null || ns.isEmpty() == kind[2].equals("true") || p.length > i + 3) {
                throw new Failure(404, "NotFound", "resource not served by the Kubernetes API stand-in: " + ex.getRequestURI().getPath());
            }
            String name = p.length > i + 1 ? p[i + 1] : null;
            String sub = p.length > i + 2 ? p[i + 2] : null;
            if (query.containsKey("watch") && !"false".equals(query.get("watch")) || query.containsKey("labelSelector") || query.containsKey("fieldSelector")) {
                throw new Failure(400, "BadRequest", "watch, labelSelector and fieldSelector are not supported by the Kubernetes API stand-in");
            }
            // Query parameters other than watch and the two selectors are ignored here, so dryRun
            // still stores the object, unlike a real API server, which validates a dry run but
            // persists nothing.
            String prefix = group + "/" + plural + "/" + ns + "/";
            String result;
            int code = 200;
            synchronized (this) {
                if (sub != null) {
                    if (plural.equals("pods") && List.of("exec", "attach", "portforward").contains(sub)) {
                        throw new Failure(501, "NotImplemented", "pods/" + sub + " is not served: the Kubernetes API stand-in runs no containers (no exec, attach or port-forward)");
                    }
                    if (!plural.equals("pods") || !sub.equals("log") || !method.equals("GET")) {
                        throw new Failure(404, "NotFound", "subresource " + plural + "/" + sub + " is not served by the Kubernetes API stand-in");
                    }
                    get(prefix + name, kind[1], name);
                    File log = dataDir == null ? null : new File(dataDir, "logs/" + ns + "/" + name + ".log");
                    // The log query parameters (container, tailLines, sinceSeconds, follow,
                    // previous) are ignored, and the whole file is sent at once, while a real API
                    // server filters the log by them and can stream it.
                    send(ex, 200, "text/plain", log != null && log.isFile() ? Files.readAllBytes(log.toPath()) : new byte[0]);
                    return;
                }
                if (name == null && method.equals("GET")) {
                    JsonArray items = new JsonArray();
                    // The limit and continue parameters are ignored and every stored item comes
                    // back in one list, whereas a real API server pages the result when limit is
                    // set.
                    store.subMap(prefix, prefix + Character.MAX_VALUE).values().forEach(items::add);
                    JsonObject list = new JsonObject();
                    list.addProperty("kind", kind[1] + "List");
                    list.addProperty("apiVersion", kind[0]);
                    list.add("metadata", obj("resourceVersion", String.valueOf(resourceVersion)));
                    list.add("items", items);
                    result = gson.toJson(list);
                } else if (name == null && method.equals("POST")) {
                    JsonObject o = parse(body, false);
                    String n = metaString(o, "name");
                    if (n == null) {
                        throw new Failure(422, "Invalid", kind[1] + ": metadata.name is required");
                    }
                    if (store.containsKey(prefix + n)) {
                        throw new Failure(409, "AlreadyExists", plural + " \"" + n + "\" already exists");
                    }
                    result = gson.toJson(write(prefix + n, null, o, kind, ns, n, plural));
                    code = 201;
                } else if (name != null && method.equals("GET")) {
                    result = gson.toJson(get(prefix + name, kind[1], name));
                } else if (name != null && method.equals("PUT")) {
                    JsonObject old = get(prefix + name, kind[1], name);
                    // The body's metadata.resourceVersion is never compared with the stored one,
                    // so a stale replace overwrites the object, where a real API server answers
                    // 409 Conflict.
                    result = gson.toJson(write(prefix + name, old, parse(body, false), kind, ns, name, plural));
                } else if (name != null && method.equals("PATCH")) {
                    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                    // The fieldManager and force parameters are not required or read here, unlike
                    // a real API server, which rejects an apply without fieldManager and reports
                    // field conflicts unless force is set.
                    boolean apply = type.startsWith("application/apply-patch+yaml");
                    if (!apply && !type.startsWith("application/merge-patch+json") && !type.startsWith("application/strategic-merge-patch+json")) {
                        throw new Failure(415, "UnsupportedMediaType", "patch type " + type + " is not supported by the Kubernetes API stand-in");
                    }
                    JsonObject old = store.get(prefix + name);
                    if (old == null && !apply) {
                        get(prefix + name, kind[1], name);
                    }
                    JsonObject patch = parse(body, apply);
                    if (apply && !name.equals(metaString(patch, "name"))) {
                        throw new Failure(400, "BadRequest", "metadata.name of the applied object must be " + name);
                    }
                    // Strategic merge patches go through the same JSON merge, so any list in the
                    // patch replaces the stored list whole, while a real API server merges lists
                    // such as containers, env or ports by their key fields.
                    JsonObject merged = old == null ? patch : (JsonObject) merge(old.deepCopy(), patch);
                    result = gson.toJson(write(prefix + name, old, merged, kind, ns, name, plural));
                    code = old == null ? 201 : 200;
                } else if (name != null && method.equals("DELETE")) {
                    JsonObject old = get(prefix + name, kind[1], name);
                    // The object is removed at once: grace periods, finalizers and
                    // deletionTimestamp are not honoured, whereas a real API server lets a pod
                    // terminate gracefully and keeps an object with finalizers until they are
                    // cleared.
                    store.remove(prefix + name);
                    if (plural.equals("deployments") || plural.equals("statefulsets")) {
                        // Pods of the set are removed in the same call whatever propagationPolicy
                        // says, while in a real cluster the garbage collector removes dependents
                        // later, or leaves them with propagationPolicy Orphan.
                        reconcilePods(old, kind, ns, name, 0);
                    }
                    if (List.of("pods", "services", "persistentvolumes", "persistentvolumeclaims").contains(plural)) {
                        result = gson.toJson(old);
                    } else {
                        JsonObject status = status("Success", null, null, 0);
                        JsonObject details = obj("name", name);
                        details.addProperty("kind", plural);
                        details.add("uid", meta(old).get("uid"));
                        if (!group.isEmpty()) {
                            details.addProperty("group", group);
                        }
                        status.add("details", details);
                        result = gson.toJson(status);
                    }
                } else {
                    throw new Failure(405, "MethodNotAllowed", method + " is not supported here by the Kubernetes API stand-in");
                }
            }
            send(ex, code, "application/json", result.getBytes(StandardCharsets.UTF_8));
        } catch (Failure f) {
            send(ex, f.code, "application/json", gson.toJson(status("Failure", f.reason, f.getMessage(), f.code)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "application/json", gson.toJson(status("Failure", "InternalError", String.valueOf(e), 500)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Stores o under key with server-filled metadata; old is the stored version or null. */
    private JsonObject write(String key, JsonObject old, JsonObject o, String[] kind, String ns, String name, String plural) {
        o.addProperty("apiVersion", kind[0]);
        o.addProperty("kind", kind[1]);
        JsonObject meta = meta(o);
        meta.addProperty("name", name);
        if (!ns.isEmpty()) {
            meta.addProperty("namespace", ns);
        }
        meta.remove("managedFields");
        JsonObject oldMeta = old == null ? null : meta(old);
        meta.addProperty("uid", oldMeta == null ? UUID.randomUUID().toString() : oldMeta.get("uid").getAsString());
        meta.addProperty("creationTimestamp", oldMeta == null ? now() : oldMeta.get("creationTimestamp").getAsString());
        meta.addProperty("resourceVersion", String.valueOf(++resourceVersion));
        if (o.has("spec")) {
            long generation = oldMeta == null || !oldMeta.has("generation") ? 1 : oldMeta.get("generation").getAsLong();
            if (old != null && !o.get("spec").equals(old.get("spec"))) {
                generation++;
            }
            meta.addProperty("generation", generation);
        }
        if (plural.equals("secrets") && o.has("stringData")) {
            // As a real server does: stringData goes into data, base64-encoded.
            JsonObject data = o.has("data") ? o.getAsJsonObject("data") : new JsonObject();
            o.getAsJsonObject("stringData").entrySet().forEach(e -> data.addProperty(e.getKey(),
                    Base64.getEncoder().encodeToString(e.getValue().getAsString().getBytes(StandardCharsets.UTF_8))));
            o.add("data", data);
            o.remove("stringData");
        }
        if (!plural.equals("pods") && !plural.equals("events")) {
            o.remove("status");
        }
        store.put(key, o);
        if (plural.equals("deployments") || plural.equals("statefulsets")) {
            JsonObject spec = o.has("spec") ? o.getAsJsonObject("spec") : new JsonObject();
            int replicas = spec.has("replicas") ? spec.get("replicas").getAsInt() : 1;
            int ready = reconcilePods(o, kind, ns, name, replicas);
            JsonObject status = new JsonObject();
            status.addProperty("observedGeneration", meta.get("generation").getAsLong());
            // Every requested replica counts as ready as soon as the set is written, whereas in a
            // real cluster controllers fill in these counts only as pods are scheduled and become
            // ready.
            status.addProperty("replicas", ready);
            status.addProperty("readyReplicas", ready);
            status.addProperty("availableReplicas", ready);
            status.addProperty("updatedReplicas", ready);
            if (plural.equals("statefulsets")) {
                status.addProperty("currentReplicas", ready);
            }
            o.add("status", status);
        }
        return o;
    }

    /** Keeps pods <set>-0 .. <set>-(replicas-1) of a deployment or statefulset; returns their count. */
    private int reconcilePods(JsonObject set, String[] kind, String ns, String setName, int replicas) {
        String podPrefix = "/pods/" + ns + "/";
        JsonObject template = set.has("spec") && set.getAsJsonObject("spec").has("template")
                ? set.getAsJsonObject("spec").getAsJsonObject("template") : new JsonObject();
        JsonObject templateMeta = template.has("metadata") ? template.getAsJsonObject("metadata") : new JsonObject();
        for (int i = 0; store.containsKey(podPrefix + setName + "-" + i) || i < replicas; i++) {
            String podName = setName + "-" + i;
            JsonObject pod = store.get(podPrefix + podName);
            if (i >= replicas) {
                store.remove(podPrefix + podName);
                event(ns, set, kind, "SuccessfulDelete", "delete Pod " + podName + " in " + kind[1] + " " + setName + " successful");
            } else if (pod == null) {
                pod = new JsonObject();
                JsonObject meta = new JsonObject();
                for (String k : new String[] {"labels", "annotations"}) {
                    if (templateMeta.has(k)) {
                        meta.add(k, templateMeta.get(k).deepCopy());
                    }
                }
                JsonObject owner = obj("apiVersion", kind[0]);
                owner.addProperty("kind", kind[1]);
                owner.addProperty("name", setName);
                owner.add("uid", meta(set).get("uid"));
                owner.addProperty("controller", true);
                JsonArray owners = new JsonArray();
                owners.add(owner);
                meta.add("ownerReferences", owners);
                pod.add("metadata", meta);
                if (template.has("spec")) {
                    pod.add("spec", template.get("spec").deepCopy());
                }
                JsonObject status = obj("phase", "Running");
                JsonArray conditions = new JsonArray();
                for (String type : new String[] {"PodScheduled", "Initialized", "ContainersReady", "Ready"}) {
                    JsonObject c = obj("type", type);
                    c.addProperty("status", "True");
                    c.addProperty("lastTransitionTime", now());
                    conditions.add(c);
                }
                status.add("conditions", conditions);
                status.addProperty("startTime", now());
                pod.add("status", status);
                write(podPrefix + podName, null, pod, KINDS.get("/pods"), ns, podName, "pods");
                event(ns, set, kind, "SuccessfulCreate", "create Pod " + podName + " in " + kind[1] + " " + setName + " successful");
            }
        }
        return replicas;
    }

    /** Records an Event about what the stand-in itself did to a set. */
    private void event(String ns, JsonObject about, String[] kind, String reason, String message) {
        String name = metaString(about, "name") + "." + Long.toHexString(System.nanoTime());
        JsonObject involved = obj("kind", kind[1]);
        involved.addProperty("apiVersion", kind[0]);
        involved.addProperty("namespace", ns);
        involved.addProperty("name", metaString(about, "name"));
        involved.add("uid", meta(about).get("uid"));
        JsonObject e = new JsonObject();
        e.add("metadata", new JsonObject());
        e.add("involvedObject", involved);
        e.addProperty("reason", reason);
        e.addProperty("message", message);
        e.addProperty("type", "Normal");
        e.addProperty("count", 1);
        e.addProperty("firstTimestamp", now());
        e.addProperty("lastTimestamp", now());
        e.add("source", obj("component", "kube-api-stand-in"));
        write("/events/" + ns + "/" + name, null, e, KINDS.get("/events"), ns, name, "events");
    }

    private JsonObject get(String key, String kind, String name) throws Failure {
        JsonObject o = store.get(key);
        if (o == null) {
            throw new Failure(404, "NotFound", kind.toLowerCase() + "s \"" + name + "\" not found");
        }
        return o;
    }

    /** Request body as a JSON object: JSON, or YAML for server-side apply. */
    private JsonObject parse(byte[] body, boolean yaml) throws Failure {
        try {
            JsonElement e = yaml
                    ? gson.toJsonTree(plain(new Yaml(new SafeConstructor(new LoaderOptions())).load(new String(body, StandardCharsets.UTF_8))))
                    : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) {
                throw new IllegalArgumentException("not an object");
            }
            return e.getAsJsonObject();
        } catch (Exception e) {
            throw new Failure(400, "BadRequest", "unable to parse the request body: " + e.getMessage());
        }
    }

    /** YAML scalars other than strings, numbers and booleans (dates, binary) become strings. */
    private static Object plain(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new java.util.LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> m.put(String.valueOf(k), plain(v)));
            return m;
        } else if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            ((List<?>) o).forEach(v -> l.add(plain(v)));
            return l;
        } else if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean) {
            return o;
        } else if (o instanceof java.util.Date) {
            return ((java.util.Date) o).toInstant().toString();
        }
        return String.valueOf(o);
    }

    /** JSON merge patch (RFC 7386): objects merge, null removes, everything else replaces. */
    private static JsonElement merge(JsonElement target, JsonElement patch) {
        if (!patch.isJsonObject() || !target.isJsonObject()) {
            return patch.deepCopy();
        }
        JsonObject t = target.getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : patch.getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonNull()) {
                t.remove(e.getKey());
            } else {
                t.add(e.getKey(), t.has(e.getKey()) ? merge(t.get(e.getKey()), e.getValue()) : e.getValue().deepCopy());
            }
        }
        return t;
    }

    private static JsonObject meta(JsonObject o) {
        if (!o.has("metadata") || !o.get("metadata").isJsonObject()) {
            o.add("metadata", new JsonObject());
        }
        return o.getAsJsonObject("metadata");
    }

    private static String metaString(JsonObject o, String field) {
        JsonElement e = o.has("metadata") && o.get("metadata").isJsonObject() ? o.getAsJsonObject("metadata").get(field) : null;
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.add(key, value == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(value));
        return o;
    }

    private static JsonObject status(String status, String reason, String message, int code) {
        JsonObject s = obj("kind", "Status");
        s.addProperty("apiVersion", "v1");
        s.add("metadata", new JsonObject());
        s.addProperty("status", status);
        if (reason != null) {
            s.addProperty("reason", reason);
            s.addProperty("message", message);
            s.addProperty("code", code);
        }
        return s;
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    private static class Failure extends Exception {
        final int code;
        final String reason;

        Failure(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }
}
