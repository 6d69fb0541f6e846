/*
 * Replacement for the app's model storage (ModelDownloadValues.ModelBaseUrl, not reachable here):
 * a loopback HTTP server that serves the files of a folder as GET <base><version>/<file>, and 404
 * for anything it does not hold. It also tells the backend replacement the newest version and the
 * MD5 of a file, for the remote config.
 */
package com.jalnono.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ModelStorageServer {

    private final File dir;
    private final HttpServer server;

    public static ModelStorageServer start(File dir) throws IOException {
        return new ModelStorageServer(dir);
    }

    private ModelStorageServer(File dir) throws IOException {
        this.dir = dir.getCanonicalFile();
        server = LocalServers.create(this::handle);
    }

    /** Ends with "/", as the app appends the version directly. */
    public String getBaseUrl() {
        return LocalServers.rootUrl(server) + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(dir, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!exchange.getRequestMethod().equals("GET") || !file.toPath().startsWith(dir.toPath()) || !file.isFile())
            LocalServers.send(exchange, 404, new byte[0], "text/plain");
        else
            LocalServers.send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
    }

    /** The newest version folder that holds configFile, or null when none does. */
    public String newestVersion(String configFile) {
        String newest = null;
        File[] versions = dir.listFiles();
        for (File version : versions == null ? new File[0] : versions) {
            if (new File(version, configFile).isFile() && (newest == null || compareVersions(version.getName(), newest) > 0))
                newest = version.getName();
        }
        return newest;
    }

    /** Lowercase hex MD5 of a served file. */
    public String md5(String version, String file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(new File(dir, version), file).toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
    }

    /** Dot-separated parts, numeric ones compared as numbers: "1.10" is newer than "1.9". */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].matches("\\d+") && y[i].matches("\\d+")
                    ? new BigInteger(x[i]).compareTo(new BigInteger(y[i])) : x[i].compareTo(y[i]);
            if (c != 0)
                return c;
        }
        return Integer.compare(x.length, y.length);
    }
}
