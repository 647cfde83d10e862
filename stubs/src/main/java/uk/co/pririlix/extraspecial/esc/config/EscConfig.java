package uk.co.pririlix.extraspecial.esc.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for ESC's config helper: a spec builder whose first option is headed by the config's title. */
public final class EscConfig {
    private EscConfig() {
    }

    public static ModConfigSpec.Builder begin(String title) {
        return new ModConfigSpec.Builder().comment(title);
    }
}
