package uk.co.pririlix.extraspecial.esc.mod;

import java.util.Set;

/** Stand-in for ESC's mod-list helper; the stand-in host sets which mod ids are loaded. */
public final class EscMods {
    private static Set<String> loaded = Set.of();

    private EscMods() {
    }

    public static boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public static void setLoaded(Set<String> modIds) {
        loaded = Set.copyOf(modIds);
    }
}
