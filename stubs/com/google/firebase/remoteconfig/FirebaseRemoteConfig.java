// Stand-in for Firebase Remote Config. No Firebase project is reachable: fetch() reads the
// published values from the JSON object in the file that the system property
// "remoteconfig.file" names, and fails when none is set or the file can't be read.
// activateFetched() makes the fetched values the ones the getters return; missing keys give
// "", 0 and false, as Firebase's defaults do.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

public class FirebaseRemoteConfig {

    public static final String FILE_PROPERTY = "remoteconfig.file";
    private static FirebaseRemoteConfig instance;

    private JsonObject fetched;
    private JsonObject active = new JsonObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * The cache expiration is ignored and every call rereads the file, so there is none of
     * Firebase's throttling.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null || file.isEmpty()) return new Task<>(false);
        try (Reader reader = new FileReader(file)) {
            fetched = JsonParser.parseReader(reader).getAsJsonObject();
            return new Task<>(true);
        } catch (Exception e) {
            return new Task<>(false);
        }
    }

    public boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        JsonElement value = active.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, counts as true here; Firebase also takes "1", "yes", "on" and
        // similar values.
        return Boolean.parseBoolean(getString(key));
    }
}
