/*
 * Checks the ways players reach the guide library and the state the library relies on. These are
 * the /nag commands, the pause and inventory buttons, the open-library key and the state sync that
 * rebuilds the screen. It also checks the public helpers that answer from the loaded pack. Screens
 * are driven through TestGame console lines and read back from the printed screen and from the
 * client's current screen object. The helper checks call the static entry points directly against
 * the booted server. They also show that the index is cached until it is invalidated.
 */
package uk.co.pririlix.notanotherguide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.pririlix.notanotherguide.guides.NagGuideValidation;
import uk.co.pririlix.notanotherguide.guides.NagPackGuideIndex;
import uk.co.pririlix.notanotherguide.server.NagAutoGuideAdvancements;
import uk.co.pririlix.notanotherguide.server.NagGuideGatekeeper;
import uk.co.pririlix.notanotherguide.storage.NagPlayerData;

/** Jobs 11 to 15 and 17: /nag, the library from the pause and inventory screens and the key, state sync, public helpers. */
class LibraryAndCommandsTest {
    @TempDir
    Path dir;

    @Test
    void nagOpenOpensTheLibraryForPlayersOnly() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        game.joinAndChoose();
        String out = game.run("/nag open", "tick");
        assertTrue(out.contains("[chat] Opening NAG library.") && out.contains("screen: NagGuideCarouselScreen \"Guide library\""), out);
        // From the console, the command answers only "Players only."
        assertTrue(game.run("console nag open").contains("[console] Players only."));
    }

    @Test
    void nagResetNeedsLevelTwoAndClearsTheFlags() throws Exception {
        TestGame game = new TestGame(dir, "dead_air");
        game.joinAndChoose(TestGame.FIELD_GUIDE);
        // Without operator level 2 the reset subcommand is unknown to the player, and the
        // first-join flag stays set.
        assertTrue(game.run("/nag reset").contains("[chat] Unknown or incomplete command: nag reset"));
        assertTrue(NagPlayerData.isFirstJoinDone(game.player()));
        assertTrue(game.run("op 2", "/nag reset").contains("[chat] NAG / Dead Air field guide flags cleared (debug)."));
        // After the reset, the player's stored data line is empty.
        assertEquals("data: {}", game.run("inv").lines().filter(l -> l.startsWith("data:")).findFirst().orElseThrow());
        assertTrue(game.run("console nag reset").contains("[console] Players only."));
    }

    @Test
    void pauseAndInventoryButtonsOpenTheLibraryThatReturnsAndOnlyAddsGuides() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        game.joinAndChoose(TestGame.BOOK);
        // The pause screen button opens the library, and Back returns to the pause screen.
        assertTrue(game.run("pause", "press Open guide library").contains("screen: NagGuideCarouselScreen \"Guide library\""));
        assertTrue(game.run("tick", "press Back").contains("screen: PauseScreen"));

        String inventory = game.run("inventory", "screen");
        // The Guides button sits at 332,56 and is 70 by 20 pixels.
        assertTrue(inventory.contains("button [Guides] at 332,56 70x20"), inventory);
        // The first library entry is the handbook, so clicking it and confirming adds it after the
        // manual without reopening first join.
        String confirmed = game.run("press Guides", "tick", "click 240 110", "press Confirm", "tick", "inv");
        assertTrue(confirmed.contains("screen: InventoryScreen") && confirmed.contains("slot 1: 1 foo:handbook"), confirmed);
        assertEquals(List.of(TestGame.BOOK, "foo:handbook"), List.copyOf(NagPlayerData.getAllowedGuideKeys(game.player())));
        assertTrue(NagPlayerData.isFirstJoinDone(game.player()));
    }

    @Test
    void libraryAsksForTheStateAndRebuildsWhenItArrives() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        game.joinAndChoose();
        game.run("pause", "press Open guide library");
        // Keeps the first button from before the tick, so the check below can show the screen was
        // rebuilt from the state that arrived.
        Button before = game.host.client().screen.getButtons().get(0);
        game.run("tick");
        assertNotSame(before, game.host.client().screen.getButtons().get(0));
    }

    @Test
    void openLibraryKeyOpensOneLibraryInGame() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        game.joinAndChoose();
        assertTrue(game.run("key G", "tick").contains("screen: NagGuideCarouselScreen \"Guide library\""));
        var library = game.host.client().screen;
        // A second press while the library is open leaves the same screen object in place.
        game.run("key G", "tick");
        assertTrue(game.host.client().screen == library, "no second library over an open screen");
        // A library opened by the key returns to no screen when Back is pressed.
        assertTrue(game.run("press Back").contains("screen: none"));
    }

    @Test
    void publicHelpersAnswerFromTheLoadedPack() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        // Only the tagged handbook passes; the stick and the field guide of a mod that isn't
        // loaded don't.
        assertTrue(NagGuideValidation.isAllowedGuide(ResourceLocation.fromNamespaceAndPath("foo", "handbook")));
        assertFalse(NagGuideValidation.isAllowedGuide(ResourceLocation.fromNamespaceAndPath("foo", "stick")));
        assertFalse(NagGuideValidation.isAllowedGuide(ResourceLocation.fromNamespaceAndPath("dead_air", "dead_air_field_guide")));
        game.run("join Steve", "give patchouli:guide_book", "give patchouli:guide_book book=foo:manual", "give foo:handbook");
        ItemStack bare = game.player().getInventory().getItem(0);
        // A guide book with no book id is not an allowed guide stack.
        assertFalse(NagGuideValidation.isAllowedGuideStack(bare));
        assertTrue(NagGuideValidation.isAllowedGuideStack(game.player().getInventory().getItem(1)));
        assertEquals(3, NagAutoGuideAdvancements.allAutoGrantAdvancements().size());

        assertFalse(NagGuideGatekeeper.isInternalGrant(game.player()));
        // The three guide stacks given before first join finished come back as a count of 3 from
        // one enforcement pass.
        assertEquals(3, NagGuideGatekeeper.enforceInventory(game.player()));

        Path loose = dir.resolve("mods/data/foo/patchouli_books/late/book.json");
        Files.createDirectories(loose.getParent());
        Files.writeString(loose, "{}");
        // A loose book written after the index was built is not seen, because ensureServer returns
        // the cached snapshot.
        assertEquals(2, NagPackGuideIndex.ensureServer(game.host.server()).catalog().size());
        NagPackGuideIndex.invalidateServer();
        // After invalidation, the next ensureServer call rebuilds the index and picks up the new
        // book.
        assertEquals(3, NagPackGuideIndex.ensureServer(game.host.server()).catalog().size());

        game.config("debugLogging", true);
        // The log line carries the label, the index list and the catalog size.
        String log = TestGame.logOf(() -> NagDebug.logIndices("picked", List.of(4), 9));
        assertTrue(log.contains("[not_another_guide_book] picked — indices=[4] catalogSize=9"), log);
    }
}
