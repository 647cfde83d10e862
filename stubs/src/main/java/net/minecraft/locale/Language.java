package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's loaded language: the en_us.json entries of the loaded mods. */
public final class Language {
    private static final Map<String, String> ENTRIES = new HashMap<>();

    private Language() {
    }

    public static void clear() {
        ENTRIES.clear();
    }

    public static void load(InputStream json) {
        JsonObject entries = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
        entries.entrySet().forEach(e -> ENTRIES.put(e.getKey(), e.getValue().getAsString()));
    }

    /** A key with no entry shows as itself. */
    public static String getOrDefault(String key) {
        return ENTRIES.getOrDefault(key, key);
    }
}
