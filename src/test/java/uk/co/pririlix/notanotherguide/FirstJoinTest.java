/*
 * Checks first join from both sides. The server strips guides for a window of startup ticks and
 * then opens the intro screen. The intro leads to the carousel, where guides are stepped through,
 * toggled, previewed and confirmed. The server then handles the selection packet: it gives keys,
 * records them, rejects oversized lists and drops items that don't fit. The tests drive the client
 * screens with console press, click and esc lines, and send selections directly with
 * TestGame.submit. Results come from the printed screen and inventory, and from NagPlayerData.
 */
package uk.co.pririlix.notanotherguide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.pririlix.notanotherguide.storage.NagPlayerData;

/** Jobs 4 to 7: first join, the intro screen, the carousel, and the server's handling of a choice. */
class FirstJoinTest {
    @TempDir
    Path dir;

    /** How many inventory slots hold the item. */
    private static int slots(TestGame game, String item) {
        // Splits the inventory listing on ": 1 <item>\n"; the -1 limit keeps trailing empty
        // pieces, so n matching slots give n+1 pieces, and two matches, for example, give 3 - 1 =
        // 2. Only slots holding exactly one item count.
        return game.run("inv").split(": 1 " + item + "\n", -1).length - 1;
    }

    @Test
    void firstJoinStripsStartupGuidesForAThousandTicksAndOpensTheIntro() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        // The dropped manual lands on the ground and is expected to vanish with the inventory
        // guides.
        game.run("join Steve", "give foo:handbook", "give foo:stick", "drop patchouli:guide_book book=foo:manual");
        String out = game.run("tick", "inv");
        assertTrue(out.contains("screen: NagFirstJoinIntroScreen"), out);
        assertTrue(out.contains("slot 1: 1 foo:stick") && !out.contains("handbook") && !out.contains("foo:manual"), out);

        // The run so far is 1 + 700 ticks; a handbook given then is gone after 299 more ticks,
        // which is tick 1000.
        game.run("tick 700", "give foo:handbook", "tick 299");
        assertFalse(game.run("inv").contains("handbook"), "pass at tick 1000");
        // After tick 1000, a handbook is kept even though first join is still pending.
        game.run("give foo:handbook", "tick 100");
        assertTrue(game.run("inv").contains("handbook"), "no pass after tick 1000");
    }

    @Test
    void introButtonOpensTheCarouselAndEscWaitsForFirstJoinDone() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        String intro = game.run("join Steve", "tick", "screen");
        assertTrue(intro.contains("button [Choose guides]") && intro.contains("text \"Choose your guide books\"")
                && intro.contains("text \"This pack has guide books") && intro.contains("text \"Esc stays disabled"), intro);
        // Esc prints no screen change, either on the intro or on the carousel.
        assertFalse(game.run("esc").contains("screen:"));
        assertTrue(game.run("press Choose guides").contains("screen: NagGuideCarouselScreen \"Choose your guide books\""));
        assertFalse(game.run("esc").contains("screen:"));
        assertTrue(game.run("press Back").contains("screen: NagFirstJoinIntroScreen"));

        // A first-join submit makes the server send back its state, and that state closes whatever
        // intro screen is open.
        assertTrue(game.submit(true).contains("screen: none"), "the server's first-join-done state closes the intro");
    }

    @Test
    void carouselStepsWrapsTogglesPreviewsAndConfirmsTheChosenGuides() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo", "dead_air");
        String first = game.run("join Steve", "tick", "press Choose guides", "screen");
        // The catalog has three entries, and the first is the field guide, previewed at 36 pixels.
        assertTrue(first.contains("text \"1 / 3\"") && first.contains("item \"1 dead_air:dead_air_field_guide\" at 222,92 size 36"), first);
        // "<" on the first entry wraps round to the last one.
        assertTrue(game.run("press <", "screen").contains("text \"3 / 3\""));
        // From 3 / 3, two presses of ">" wrap to 1 and then step to 2, which is the handbook.
        assertTrue(game.run("press >", "press >", "screen").contains("item \"1 foo:handbook\" at 222,92"));

        // Point 240,110 lies inside the 36-pixel preview at 222,92, so clicking it toggles the
        // shown guide; selecting it draws the colour FF55FF55 four times and adds a 16-pixel
        // hotbar preview.
        String selected = game.run("click 240 110", "screen");
        assertTrue(selected.contains("Selected: 1") && selected.contains("FF55FF55=4")
                && selected.contains("item \"1 foo:handbook\" at 160,240 size 16"), selected);
        String deselected = game.run("click 240 110", "screen");
        assertTrue(deselected.contains("Selected: 0") && !deselected.contains("FF55FF55"), deselected);

        // Selecting the field guide and then the handbook puts them in catalog order in the hotbar
        // preview, 18 pixels apart.
        String both = game.run("press <", "click 240 110", "press >", "click 240 110", "screen");
        assertTrue(both.contains("item \"1 dead_air:dead_air_field_guide\" at 160,240 size 16")
                && both.contains("item \"1 foo:handbook\" at 178,240 size 16"), "catalog order, hotbar first: " + both);
        // The handbook lands in slot 1 because the field guide takes slot 0.
        String confirmed = game.run("press Confirm", "tick", "inv");
        assertTrue(confirmed.contains("screen: none") && confirmed.contains("slot 1: 1 foo:handbook"), confirmed);
    }

    @Test
    void selectionGivesEachKnownKeyOnceRecordsItAndFinishesFirstJoin() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        game.run("join Steve", "tick");
        // Duplicates, the empty key and the unknown key are passed over, so each known key is
        // given once and stored once.
        String out = game.submit(true, TestGame.BOOK, "", TestGame.BOOK, "nope:unknown", "foo:handbook") + game.run("inv");
        assertTrue(out.contains("screen: none"), "state sent back: " + out);
        assertTrue(out.contains("slot 0: 1 patchouli:guide_book {patchouli:book=foo:manual}")
                && out.contains("slot 1: 1 foo:handbook") && !out.contains("slot 2"), out);
        assertEquals(Set.of(TestGame.BOOK, "foo:handbook"), NagPlayerData.getAllowedGuideKeys(game.player()));
        assertTrue(NagPlayerData.isFirstJoinDone(game.player()));
    }

    @Test
    void moreThanSixtyFourKeysAreRejectedWhole() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        game.run("join Steve", "tick");
        // 65 keys exceed the limit of 64, so nothing is given and first join stays open.
        game.submit(true, Collections.nCopies(65, "foo:handbook").toArray(String[]::new));
        assertFalse(NagPlayerData.isFirstJoinDone(game.player()));
        assertFalse(game.run("inv").contains("handbook"));
        // 64 copies of one key pass the limit and still give a single handbook.
        game.submit(true, Collections.nCopies(64, "foo:handbook").toArray(String[]::new));
        assertEquals(1, slots(game, "foo:handbook"));
    }

    @Test
    void heldGuidesAreNotGivenTwiceAndAFullInventoryDropsAtTheFeet() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        game.joinAndChoose("foo:handbook");
        // A library submit for a guide the player already holds doesn't give a second copy.
        game.submit(false, "foo:handbook");
        assertEquals(1, slots(game, "foo:handbook"));

        // Thirty-five gives, plus the handbook in slot 0, fill the inventory so the chosen manual
        // can't be placed.
        for (int i = 1; i < 36; i++) {
            game.run("give foo:stick");
        }
        game.submit(false, TestGame.BOOK);
        String ground = game.run("inv").split("ground:")[1];
        // The manual that didn't fit is dropped on the ground at the player's position.
        assertTrue(ground.contains("1 patchouli:guide_book {patchouli:book=foo:manual} at 1.0,64.0,0.0"), ground);
    }

    @Test
    void firstJoinSubmitReplacesTheAllowListWhileLibrarySubmitsAddToIt() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        game.joinAndChoose("foo:handbook");
        // Library submits append to the stored keys in order.
        game.submit(false, TestGame.BOOK);
        assertEquals(List.of("foo:handbook", TestGame.BOOK), List.copyOf(NagPlayerData.getAllowedGuideKeys(game.player())));
        // An unknown key leaves the stored list at two.
        game.submit(false, "nope:unknown");
        assertEquals(2, NagPlayerData.getAllowedGuideKeys(game.player()).size());
        // A first-join submit replaces the whole list with its own keys.
        game.submit(true, TestGame.BOOK);
        assertEquals(Set.of(TestGame.BOOK), NagPlayerData.getAllowedGuideKeys(game.player()));
    }
}
