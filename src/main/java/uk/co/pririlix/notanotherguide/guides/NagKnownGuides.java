/*
 * Holds a fixed set of guide item ids, used for membership checks and for seeding the client
 * catalog.
 */
package uk.co.pririlix.notanotherguide.guides;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Hardcoded guide item ids. */
public final class NagKnownGuides {
    /**
     * Set.of makes this set immutable. all() returns it directly, so callers cannot change it.
     */
    private static final Set<ResourceLocation> IDS = Set.of(
            ResourceLocation.fromNamespaceAndPath("dead_air", "dead_air_field_guide")
    );

    private NagKnownGuides() {}

    public static boolean contains(ResourceLocation id) {
        return IDS.contains(id);
    }

    public static Set<ResourceLocation> all() {
        return IDS;
    }
}
