/*
 * Reads strings only; the real JsonOps also writes JSON.
 */
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Stand-in for DataFixerUpper's JsonOps: reads Gson JSON elements. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()) {
            return DataResult.success(input.getAsString());
        }
        return DataResult.error("Not a string: " + input);
    }
}
