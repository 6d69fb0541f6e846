/*
 * Replacement for Google Drive's server (not reachable here): a loopback HTTP server that keeps
 * files in a folder (<id> holds the content, <id>.json the metadata) and answers the Drive v3
 * calls the served Drive client makes: files.list (a q of name='...', spaces), files.create and
 * files.update as resumable uploads, files.get (metadata) and files.get with alt=media.
 */
package com.jalnono.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveServer {

    private static final String Files_Path = "/drive/v3/files";
    private static final String Upload_Path = "/upload/drive/v3/files";
    private static final Pattern Name_Query = Pattern.compile("name\\s*=\\s*'((?:\\\\.|[^'\\\\])*)'");

    private final File dir;
    private final HttpServer server;
    /** Upload session id -> metadata of the file being written. */
    private final Map<String, JsonObject> uploads = new ConcurrentHashMap<>();

    public static DriveServer start(File dir) throws IOException {
        return new DriveServer(dir);
    }

    private DriveServer(File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = LocalServers.create(this::handle);
    }

    /** Root URL without a trailing slash, e.g. "http://127.0.0.1:PORT", for jalnono.drive.url. */
    public String getRootUrl() {
        return LocalServers.rootUrl(server);
    }

    /** The folder the files are kept in. */
    public File getDir() {
        return dir;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = LocalServers.body(exchange);
        if (path.startsWith(Upload_Path)) {
            upload(exchange, path, query, body);
        } else if (path.equals(Files_Path)) {
            list(exchange, query);
        } else if (path.startsWith(Files_Path + "/")) {
            // The request method is not checked, so a DELETE or PATCH on a file path is answered
            // like files.get and changes nothing, whereas Drive deletes or updates the file.
            String id = path.substring(Files_Path.length() + 1);
            JsonObject metadata = loadMetadata(id);
            if (metadata == null)
                LocalServers.sendJson(exchange, 404, new JsonObject());
            else if ("media".equals(query.get("alt")))
                LocalServers.send(exchange, 200, Files.readAllBytes(new File(dir, id).toPath()), "application/octet-stream");
            else
                LocalServers.sendJson(exchange, 200, metadata);
        } else {
            LocalServers.sendJson(exchange, 404, new JsonObject());
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        // Only the first name='...' term of q is applied and every other term is ignored, whereas
        // Drive evaluates the whole query, such as trashed, mimeType or parents terms.
        Matcher name = Name_Query.matcher(query.getOrDefault("q", ""));
        String wantedName = name.find() ? name.group(1).replaceAll("\\\\(.)", "$1") : null;
        String spaces = query.getOrDefault("spaces", "drive");
        JsonArray files = new JsonArray();
        File[] entries = dir.listFiles((folder, fileName) -> fileName.endsWith(".json"));
        for (File entry : entries == null ? new File[0] : entries) {
            JsonObject metadata = JsonParser.parseString(Files.readString(entry.toPath())).getAsJsonObject();
            String space = metadata.has("parents") && metadata.get("parents").toString().contains("\"appDataFolder\"") ? "appDataFolder" : "drive";
            if (Arrays.asList(spaces.split(",")).contains(space)
                    && (wantedName == null || wantedName.equals(metadata.get("name").getAsString())))
                files.add(metadata);
        }
        // Every match comes in one answer with no nextPageToken and with each file's full stored
        // metadata, whereas Drive pages its results and returns only the requested fields.
        JsonObject answer = new JsonObject();
        answer.add("files", files);
        LocalServers.sendJson(exchange, 200, answer);
    }

    /**
     * A first request (no upload_id) opens a session for a new file, or for the file named in the
     * path, with the metadata in its body; the content then comes in one or more PUTs with a
     * Content-Range, and the last one stores the file and answers its metadata.
     */
    private void upload(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException {
        String uploadId = query.get("upload_id");
        if (uploadId == null) {
            JsonObject metadata = path.length() > Upload_Path.length()
                    ? loadMetadata(path.substring(Upload_Path.length() + 1)) : newMetadata();
            if (metadata == null) {
                LocalServers.sendJson(exchange, 404, new JsonObject());
                return;
            }
            if (body.length > 0) {
                for (Map.Entry<String, JsonElement> field : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                    metadata.add(field.getKey(), field.getValue());
            }
            uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, metadata);
            exchange.getResponseHeaders().set("Location", getRootUrl() + Upload_Path + "?uploadType=resumable&upload_id=" + uploadId);
            LocalServers.send(exchange, 200, new byte[0], "text/plain");
            return;
        }
        JsonObject metadata = uploads.get(uploadId);
        if (metadata == null) {
            LocalServers.sendJson(exchange, 404, new JsonObject());
            return;
        }
        // "bytes 0-99/100", or "bytes */100" for an empty content or a status check.
        String[] range = exchange.getRequestHeaders().getFirst("Content-Range").replace("bytes ", "").split("[-/]");
        String id = metadata.get("id").getAsString();
        File part = new File(dir, id + ".upload");
        if (!range[0].equals("*")) {
            try (OutputStream out = new FileOutputStream(part, !range[0].equals("0"))) {
                out.write(body);
            }
        }
        long total = Long.parseLong(range[range.length - 1]);
        if (part.length() < total) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (part.length() - 1));
            LocalServers.send(exchange, 308, new byte[0], "text/plain");
            return;
        }
        uploads.remove(uploadId);
        part.createNewFile();
        Files.move(part.toPath(), new File(dir, id).toPath(), StandardCopyOption.REPLACE_EXISTING);
        metadata.addProperty("size", String.valueOf(total));
        metadata.addProperty("modifiedTime", Instant.now().toString());
        Files.writeString(new File(dir, id + ".json").toPath(), metadata.toString());
        LocalServers.sendJson(exchange, 200, metadata);
    }

    private JsonObject newMetadata() {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        return metadata;
    }

    private JsonObject loadMetadata(String id) throws IOException {
        File file = new File(dir, id + ".json");
        if (id.contains("/") || !file.isFile())
            return null;
        return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
