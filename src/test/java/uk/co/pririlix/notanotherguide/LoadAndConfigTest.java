/*
 * Checks that the mod loads through the launcher, that its event subscribers run and that its
 * config file is written with defaults and re-read when changed. It also checks that debug log
 * lines show up only while debugLogging is on. Config edits go through TestGame.config, and logs
 * are captured from System.err with TestGame.logOf.
 */
package uk.co.pririlix.notanotherguide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 2 and 18: the mod loads, its config is written and read, and debug logging follows it. */
class LoadAndConfigTest {
    @TempDir
    Path dir;

    @Test
    void launcherLoadsTheModAndItsSubscribersReceiveTheirEvents() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        // Both flags read true only once the config loading event has filled the static fields.
        assertTrue(Config.showFirstJoinScreen && Config.enforceGuideOwnership, "Config got ModConfigEvent.Loading");
        // The mod's open-library key is the first key mapping the client holds.
        assertEquals("key.not_another_guide_book.open_library", game.host.client().keyMappings.get(0).getName());
        String joined = game.run("join Steve", "tick");
        assertTrue(joined.contains("screen: NagFirstJoinIntroScreen"), "NagServerEvents and NagNetwork: " + joined);
        assertTrue(game.run("/nag open").contains("Opening NAG library."), "NagCommands registered /nag");
        assertTrue(game.run("pause", "screen").contains("[Open guide library]"), "NagScreenHooks added its button");
    }

    @Test
    void configFileHoldsTheFiveDefaultsAndAnEditTakesEffectOnReload() throws Exception {
        // Booting with no test mods still writes the config file with all five defaults and their
        // comments.
        TestGame game = new TestGame(dir);
        String toml = Files.readString(dir.resolve("config/not_another_guide_book-common.toml"));
        for (String option : new String[] {"debugLogging = false", "interceptDeadAirFieldGuide = true",
                "showFirstJoinScreen = true", "enforceGuideOwnership = true", "integrateAkashicTome = true"}) {
            assertTrue(toml.contains(option), toml);
        }
        assertTrue(toml.contains("# Extra diagnostics (usually off)."), toml);

        // With the intro screen turned off, joining and two ticks open no screen.
        game.config("showFirstJoinScreen", false);
        assertFalse(game.run("join Steve", "tick", "tick").contains("screen:"));
    }

    @Test
    void debugLinesAppearWithTheModIdOnlyWhileDebugLoggingIsOn() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        // While debugLogging is off, nothing carrying the mod id is logged; turning it on and
        // rejoining logs the catalog lines.
        assertFalse(TestGame.logOf(() -> game.run("join Steve", "tick")).contains("[not_another_guide_book]"));
        game.config("debugLogging", true);
        String log = TestGame.logOf(() -> game.run("leave", "join Steve", "tick"));
        assertTrue(log.contains("[not_another_guide_book]   catalog[0] = foo:handbook x1"), log);
    }
}
