/*
 * Stand-in for Firebase Remote Config (not served here). Defaults come from an XML resource
 * (<defaultsMap><entry><key>K</key><value>V</value></entry>...), read through the context that
 * FirebaseApp holds. fetch() GETs System.getProperty("jalnono.backend.url", default) +
 * "getRemoteConfig", a flat JSON object of strings, on a background thread; any error fails the
 * Task. activate() makes the fetched values active; fetchAndActivate() does both and completes
 * after the activation. Getters read active values, then defaults.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> defaults = new HashMap<>();
    private volatile Map<String, String> fetched;
    private volatile Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Reads all defaults at once on the calling thread and returns nothing, whereas Firebase
     * returns a Task; a resource that cannot be read throws here.
     */
    public void setDefaultsAsync(int xmlResId) {
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext()
                .getResources().getXml(xmlResId)) {
            String key = null, value = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                    key = parser.nextText();
                } else if (e == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                    value = parser.nextText();
                } else if (e == XmlPullParser.END_TAG && parser.getName().equals("entry")) {
                    if (key != null) {
                        defaults.put(key, value == null ? "" : value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot read remote config defaults", ex);
        }
    }

    /** The stand-in fetches on every call, so the settings change nothing. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> fetch() {
        return Tasks.call(executor, () -> {
            String url = System.getProperty("jalnono.backend.url", "https://functions.backend.example/") + "getRemoteConfig";
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("getRemoteConfig answered " + connection.getResponseCode());
                }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(
                        connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
                Map<String, String> values = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    values.put(entry.getKey(), entry.getValue().getAsString());
                }
                fetched = values;
                return null;
            } finally {
                connection.disconnect();
            }
        });
    }

    public Task<Boolean> fetchAndActivate() {
        // The result is always true here, while Firebase gives false when the fetched values were
        // already active.
        return fetch().onSuccessTask(executor, ignored -> {
            activate();
            return Tasks.forResult(true);
        });
    }

    /**
     * Returns nothing, whereas Firebase returns a Task telling whether fetched values were newly
     * activated.
     */
    public void activate() {
        if (fetched != null) {
            active = fetched;
        }
    }

    /** "" for a key in neither the active values nor the defaults. */
    public String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    /** 0 for a missing key or a value that is not a number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }
}
