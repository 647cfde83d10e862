package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** Stand-in for Minecraft's ResourceLocation: a "namespace:path" id of lower-case characters. */
public record ResourceLocation(String namespace, String path) {
    public static final Codec<ResourceLocation> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ResourceLocation> parse(DynamicOps<T> ops, T input) {
            ResourceLocation id = Codec.STRING.parse(ops, input).result().map(ResourceLocation::tryParse).orElse(null);
            return id != null ? DataResult.success(id) : DataResult.error("Not a valid resource location: " + input);
        }
    };

    public ResourceLocation {
        if (!valid(namespace, "[a-z0-9_.-]*") || !valid(path, "[a-z0-9_./-]*")) {
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
    }

    private static boolean valid(String part, String pattern) {
        return part != null && part.matches(pattern);
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** Null when either part has a character that an id may not hold. */
    public static ResourceLocation tryBuild(String namespace, String path) {
        try {
            return new ResourceLocation(namespace, path);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** "path" alone means the minecraft namespace. */
    public static ResourceLocation tryParse(String text) {
        // A leading colon gives an empty namespace here, which the pattern accepts, whereas
        // Minecraft's tryParse reads ":path" as minecraft:path.
        int colon = text.indexOf(':');
        return colon < 0 ? tryBuild("minecraft", text) : tryBuild(text.substring(0, colon), text.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
