/*
 * Keeps the SDK's settings in a private SharedPreferences file, its downloaded config files under
 * files/ah_sdk, and an SdkDatabase, all behind one lazily created instance. init replaces that
 * instance with one for the given context. If init has not run, getInstance builds the instance
 * from AppHarbr's context on first use. Writes go through apply(), so they finish in the
 * background and report no failure. Lists are stored as a Gson JSON array string, and config files
 * are written and read as UTF-8.
 */
package p.haeg.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The SDK's stored settings (shared preferences) and its stored config files (in the app's files
 * folder).
 */
public class Prefs {

    private static final String PREFS_NAME = "ah_sdk_prefs";
    private static final String STORED_KEYS = "stored_keys";
    private static final String FILES_DIR = "ah_sdk";
    /**
     * Guarded by the class lock in init and getInstance; a second init call swaps in a new
     * instance with a new SdkDatabase.
     */
    private static Prefs instance;

    private final SharedPreferences preferences;
    private final File filesDir;
    private final SdkDatabase database;

    private Prefs(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only the path is set here; the folder itself is created by the first saveRawData call.
        filesDir = new File(context.getFilesDir(), FILES_DIR);
        database = new SdkDatabase(context);
    }

    /**
     * Opens the store of the given context; the SDK's start calls it.
     */
    public static synchronized void init(@NonNull Context context) {
        instance = new Prefs(context);
    }

    @NonNull
    public static synchronized Prefs getInstance() {
        // Callers that run before init still get a store, as long as AppHarbr already holds a
        // context.
        if (instance == null) {
            init(AppHarbr.getContext());
        }
        return instance;
    }

    /**
     * The SDK's SQLite database, opened with the store.
     */
    @NonNull
    public static SdkDatabase getDatabase() {
        return getInstance().database;
    }

    public boolean contains(@NonNull String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(@NonNull String key, boolean fallback) {
        return preferences.getBoolean(key, fallback);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        // apply() updates the in-memory map at once and writes to disk later, so a read made right
        // after the write already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(@NonNull String key, long fallback) {
        return preferences.getLong(key, fallback);
    }

    public void putLong(@NonNull String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String fallback) {
        return preferences.getString(key, fallback);
    }

    public void putString(@NonNull String key, @Nullable String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(@NonNull String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Records which keys hold stored data.
     */
    public void storeKeys(@NonNull String[] keys) {
        // Each call replaces the whole recorded set; duplicate keys collapse into one entry and
        // the array's order is lost.
        preferences.edit().putStringSet(STORED_KEYS, new HashSet<>(Arrays.asList(keys))).apply();
    }

    @NonNull
    public <T> SafeStack<T> getList(@NonNull String key, @NonNull Class<T> itemClass) {
        SafeStack<T> list = new SafeStack<>();
        // A missing key gives an empty stack; stored text that is not a JSON array makes
        // getAsJsonArray throw, and that is not caught here.
        String json = preferences.getString(key, null);
        if (json == null) {
            return list;
        }
        Gson gson = new Gson();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            // Each array element is decoded with Gson into itemClass and added in array order.
            list.add(gson.fromJson(element, itemClass));
        }
        return list;
    }

    public <T> void putList(@NonNull String key, @NonNull SafeStack<T> list) {
        JsonArray array = new JsonArray();
        Gson gson = new Gson();
        for (T item : list) {
            array.add(gson.toJsonTree(item));
        }
        // An empty list is stored as [] rather than removing the key, so contains(key) stays true
        // afterwards.
        preferences.edit().putString(key, array.toString()).apply();
    }

    /**
     * Stores a downloaded config file, marks it as present and records when it arrived.
     */
    public void saveRawData(@NonNull String fileName, @NonNull String data, @NonNull String existKey, @NonNull String lastUpdateKey) {
        try {
            // The result of mkdirs is not checked; if the folder is missing, the write below
            // throws an IOException, which is logged.
            filesDir.mkdirs();
            Files.write(new File(filesDir, fileName).toPath(), data.getBytes(StandardCharsets.UTF_8));
            // The presence flag and the timestamp are set only after the file was written, so a
            // failed write leaves both as they were.
            preferences.edit().putBoolean(existKey, true).putLong(lastUpdateKey, System.currentTimeMillis()).apply();
        } catch (IOException e) {
            Logger2.logException(e);
        }
    }

    /**
     * The stored config file, or an empty string when there is none.
     */
    @NonNull
    public String getRawData(@NonNull String fileName) {
        File file = new File(filesDir, fileName);
        try {
            // A missing file and a read error both give "", which a caller cannot tell apart from
            // an empty stored file.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            Logger2.logException(e);
            return "";
        }
    }
}
