/*
 * Declares five boolean settings on a spec builder obtained from EscConfig.begin, builds them into
 * SPEC, and mirrors their values into public static fields. The fields are refreshed only when a
 * Loading or Reloading event arrives for SPEC, so other code reads plain booleans instead of
 * querying the spec each time. Until the first such event every cached field is false, whatever
 * its declared default.
 */
package uk.co.pririlix.notanotherguide;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import uk.co.pririlix.extraspecial.esc.config.EscConfig;

@EventBusSubscriber(modid = Not_another_guide_book.MODID)
public class Config {
    private static final ModConfigSpec.Builder BUILDER = EscConfig.begin("Not Another Guide Book");

    private static final ModConfigSpec.BooleanValue DEBUG_LOGGING = BUILDER
            .comment("Extra diagnostics (usually off).")
            .define("debugLogging", false);

    private static final ModConfigSpec.BooleanValue INTERCEPT_DEAD_AIR_FIELD_GUIDE = BUILDER
            .comment("When true (and dead_air is loaded), Dead Air's automatic field guide on first login is deferred until the player confirms guide choices in NAG.")
            .define("interceptDeadAirFieldGuide", true);

    private static final ModConfigSpec.BooleanValue SHOW_FIRST_JOIN_SCREEN = BUILDER
            .comment("Open the NAG guide picker automatically on first join until the player confirms.")
            .define("showFirstJoinScreen", true);

    private static final ModConfigSpec.BooleanValue ENFORCE_GUIDE_OWNERSHIP = BUILDER
            .comment("Block other mods' automatic startup guide grants (login loot, hidden tick advancements). Does not restrict JEI, creative, chest loot, or guides you find in the world.")
            .define("enforceGuideOwnership", true);

    private static final ModConfigSpec.BooleanValue INTEGRATE_AKASHIC_TOME = BUILDER
            .comment("When Akashic Tome is installed: keep the tome item and morphed views of NAG-approved guides. NAG still decides which guides exist and runs first on login.")
            .define("integrateAkashicTome", true);

    /**
     * Built after every define call above, since static initializers run in textual order; a
     * setting declared below this line would not be part of SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Caches written only by refreshCachedValues; for example showFirstJoinScreen reads false
     * before the config loads even though its default is true.
     */
    public static boolean debugLogging;
    public static boolean interceptDeadAirFieldGuide;
    public static boolean showFirstJoinScreen;
    public static boolean enforceGuideOwnership;
    public static boolean integrateAkashicTome;

    @SubscribeEvent
    static void onLoad(final ModConfigEvent.Loading event) {
        // Config events carry whichever config fired them, so this identity check keeps another
        // spec's load from overwriting these caches.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        refreshCachedValues();
    }

    @SubscribeEvent
    static void onReload(final ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        refreshCachedValues();
    }

    private static void refreshCachedValues() {
        debugLogging = DEBUG_LOGGING.get();
        interceptDeadAirFieldGuide = INTERCEPT_DEAD_AIR_FIELD_GUIDE.get();
        showFirstJoinScreen = SHOW_FIRST_JOIN_SCREEN.get();
        enforceGuideOwnership = ENFORCE_GUIDE_OWNERSHIP.get();
        integrateAkashicTome = INTEGRATE_AKASHIC_TOME.get();
    }

    /**
     * Reads the spec value directly instead of the enforceGuideOwnership cache, so the result does
     * not depend on a refresh having run.
     */
    public static boolean isEnforceGuideOwnership() {
        return ENFORCE_GUIDE_OWNERSHIP.get();
    }
}
