/*
 * Replacement for the app's backend (UrlHelper's endpoints, not reachable here): a loopback HTTP
 * server. getAppData and getAppDataList take a JSON array of package names and answer the array of
 * the entries it knows, from <dir>/packages.json (an object of JalnonoPackageInfo entries, the
 * form of the app's app_repository.json). putUserImprovementData, putNotificationEvent and
 * putNotificationEventList keep every JSON body they receive, for tests to read. getRemoteConfig
 * answers the flat object of strings in <dir>/remote_config.json, plus the newest model versions
 * and the MD5 of their config files from the model storage replacement it is given.
 */
package com.jalnono.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader.ModelDownloadValues;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    private final HttpServer server;
    private final ModelStorageServer models;
    private final Map<String, JsonObject> packages = new HashMap<>();
    private final Map<String, String> config = new ConcurrentHashMap<>();
    private final Map<String, List<JsonElement>> received = new ConcurrentHashMap<>();
    private volatile boolean down;

    /** models may be null: the remote config then names no model. */
    public static BackendServer start(File dir, ModelStorageServer models) throws IOException {
        return new BackendServer(dir, models);
    }

    private BackendServer(File dir, ModelStorageServer models) throws IOException {
        this.models = models;
        for (Map.Entry<String, JsonElement> entry : readJson(new File(dir, "packages.json")).entrySet()) {
            JsonObject info = entry.getValue().getAsJsonObject();
            packages.put(info.get("package_name").getAsString(), info);
        }
        for (Map.Entry<String, JsonElement> entry : readJson(new File(dir, "remote_config.json")).entrySet())
            config.put(entry.getKey(), entry.getValue().getAsString());
        server = LocalServers.create(this::handle);
    }

    /** Ends with "/", as the app appends the endpoint names directly. */
    public String getBaseUrl() {
        return LocalServers.rootUrl(server) + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Test hook: changes a remote config value. */
    public void put(String key, String value) {
        config.put(key, value);
    }

    /** Test hook: while down, every request is answered 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The bodies a put* endpoint received, oldest first (a live list). */
    public List<JsonElement> getReceived(String endpoint) {
        return received.computeIfAbsent(endpoint, key -> Collections.synchronizedList(new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        String body = new String(LocalServers.body(exchange), StandardCharsets.UTF_8);
        if (down) {
            LocalServers.sendJson(exchange, 503, new JsonObject());
            return;
        }
        switch (endpoint) {
            case "getAppData":
            case "getAppDataList":
                JsonArray answer = new JsonArray();
                for (JsonElement packageName : JsonParser.parseString(body).getAsJsonArray()) {
                    if (packages.containsKey(packageName.getAsString()))
                        answer.add(packages.get(packageName.getAsString()));
                }
                LocalServers.sendJson(exchange, 200, answer);
                break;
            case "putUserImprovementData":
            case "putNotificationEvent":
            case "putNotificationEventList":
                getReceived(endpoint).add(JsonParser.parseString(body));
                LocalServers.sendJson(exchange, 200, new JsonObject());
                break;
            case "getRemoteConfig":
                LocalServers.sendJson(exchange, 200, remoteConfig());
                break;
            default:
                LocalServers.sendJson(exchange, 404, new JsonObject());
        }
    }

    private JsonObject remoteConfig() throws IOException {
        JsonObject values = new JsonObject();
        config.forEach(values::addProperty);
        if (models != null) {
            addModel(values, ModelDownloadValues.ClassificationModelConfigFile,
                    ModelDownloadValues.ClassificationModelVersionRemoteConfig, ModelDownloadValues.ClassificationModelConfigHashRemote);
            addModel(values, ModelDownloadValues.NerModelConfigFile,
                    ModelDownloadValues.NerModelVersionRemoteConfig, ModelDownloadValues.NerModelConfigHashRemote);
        }
        return values;
    }

    private void addModel(JsonObject values, String configFile, String versionKey, String hashKey) throws IOException {
        String version = models.newestVersion(configFile);
        if (version != null) {
            values.addProperty(versionKey, version);
            values.addProperty(hashKey, models.md5(version, configFile));
        }
    }

    private static JsonObject readJson(File file) throws IOException {
        return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
    }
}
