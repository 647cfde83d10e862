/*
 * Checks what a player may keep once guide enforcement is in force. It covers stripping before and
 * after first join, spectators and the enforceGuideOwnership switch, the auto-grant advancement,
 * the Dead Air field guide grant and Akashic Tome morphed items. Each test drives a TestGame
 * through console lines and through submit, which sends a guide selection as the client would.
 * Outcomes are read from the printed inventory, from the advancement progress and from
 * NagPlayerData flags. The config switches are flipped mid-test with TestGame.config, which
 * rewrites the file and reloads it.
 */
package uk.co.pririlix.notanotherguide;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.pririlix.notanotherguide.server.NagGuideGatekeeper;
import uk.co.pririlix.notanotherguide.storage.NagPlayerData;

/** Jobs 8, 9, 10 and 16: what a player may keep, auto-grant advancements, Dead Air and Akashic Tome. */
class EnforcementTest {
    /**
     * The console give syntax for a guide book stack that carries the Hex Casting book.
     */
    private static final String HEX_BOOK_ITEM = "patchouli:guide_book book=hexcasting:thehexbook";

    @TempDir
    Path dir;

    /**
     * Asks the gatekeeper about whatever stack sits in the given inventory slot of the current
     * player.
     */
    private static boolean mayPossess(TestGame game, int slot) {
        return NagGuideGatekeeper.mayPossess(game.player(), game.player().getInventory().getItem(slot));
    }

    @Test
    void guidesThePlayerMayNotKeepGoWholeWhileAllowedGuidesAndOtherItemsStay() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        // Before first join is done, the whole stack of three handbooks goes, and so does the
        // dropped one, while the stick moves into view at slot 1.
        game.run("join Steve", "tick", "give foo:handbook count=3", "give foo:stick", "drop foo:handbook", "tick");
        String pending = game.run("inv");
        assertTrue(pending.contains("slot 1: 1 foo:stick") && !pending.contains("handbook"), pending);

        // Finishes first join with only the foo manual allowed.
        game.submit(true, TestGame.BOOK);
        game.run("give foo:handbook", "drop foo:handbook");
        game.submit(false);
        String done = game.run("inv");
        assertTrue(done.contains("slot 0: 1 patchouli:guide_book {patchouli:book=foo:manual}"), done);
        // After first join, a guide that isn't allowed is still taken from the inventory, but the
        // copy on the ground is left alone.
        assertFalse(done.split("ground:")[0].contains("handbook"), "inventory copy stripped: " + done);
        assertTrue(done.split("ground:")[1].contains("1 foo:handbook at"), "ground kept after first join: " + done);
    }

    @Test
    void spectatorsAndDisabledEnforcementKeepTheirGuides() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo");
        // A spectator keeps an unallowed handbook across three ticks.
        game.run("join Steve", "gamemode spectator", "give foo:handbook", "tick 3");
        assertTrue(game.run("inv").contains("slot 0: 1 foo:handbook"));
        // With enforcement switched off, going back to survival still leaves the handbook in
        // place.
        game.config("enforceGuideOwnership", false);
        game.run("gamemode survival", "tick 3");
        assertTrue(game.run("inv").contains("slot 0: 1 foo:handbook"));
    }

    @Test
    void autoGrantAdvancementIsRevokedAndItsBookStrippedUnlessTheBookWasChosen() throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "hexcasting");
        AdvancementHolder grant = game.host.server().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("hexcasting", "grant_patchi_book"));
        // Finishes first join with no guides chosen, so the Hex Casting book is not allowed.
        game.joinAndChoose();
        // Earning the auto-grant advancement is undone at once, and the book handed out with it is
        // stripped too.
        game.run("give " + HEX_BOOK_ITEM, "award hexcasting:grant_patchi_book");
        assertFalse(game.player().getAdvancements().getOrStartProgress(grant).isDone(), "revoked when earned");
        assertFalse(game.run("inv").contains("thehexbook"));

        // Runs ticks up to just before the next multiple of 10 in the player's tick count. At a
        // count of 23, for example, it runs 6 ticks to reach 29, and the book is still held; the
        // following tick strips it.
        game.run("give " + HEX_BOOK_ITEM, "tick " + (9 - game.player().tickCount % 10));
        assertTrue(game.run("inv").contains("thehexbook"));
        game.run("tick");
        assertFalse(game.run("inv").contains("thehexbook"), "checked every 10 player ticks");

        // The advancement is awarded while enforcement is off, so it stands, and then only the
        // login check can revoke it.
        game.config("enforceGuideOwnership", false);
        game.run("award hexcasting:grant_patchi_book");
        game.config("enforceGuideOwnership", true);
        game.run("leave", "join Steve");
        assertFalse(game.player().getAdvancements().getOrStartProgress(grant).isDone(), "checked at login");

        // Once the book is chosen, the same advancement stays done and the book given by the
        // selection is kept.
        game.submit(true, TestGame.HEX_BOOK);
        game.run("award hexcasting:grant_patchi_book", "tick 10");
        assertTrue(game.player().getAdvancements().getOrStartProgress(grant).isDone());
        assertTrue(game.run("inv").contains("slot 0: 1 patchouli:guide_book {patchouli:book=hexcasting:thehexbook}"));
    }

    @Test
    void deadAirGrantIsHeldBackUntilTheGuideIsChosen() throws Exception {
        TestGame game = new TestGame(dir, "dead_air");
        // On login, Dead Air's granted flag is set, but no item and no chat message reach the
        // player until the guide is chosen.
        String login = game.run("join Steve", "inv");
        assertTrue(login.contains("dead_air.field_guide_granted=true") && !login.contains("slot 0") && !login.contains("[chat]"), login);
        // Choosing the field guide delivers exactly one copy, together with Dead Air's chat line.
        String chosen = game.submit(true, TestGame.FIELD_GUIDE) + game.run("inv");
        assertTrue(chosen.contains("[chat] [Dead Air] You received the Dead Air field guide."), chosen);
        assertTrue(chosen.contains("slot 0: 1 dead_air:dead_air_field_guide") && !chosen.contains("slot 1"), chosen);
    }

    @Test
    void deadAirChoiceIsRecordedOnceAndAPrematureGrantIsStripped() throws Exception {
        TestGame game = new TestGame(dir, "dead_air");
        // An empty first-join choice declines the field guide; the second choice below can't
        // change it.
        game.joinAndChoose();
        game.submit(true, TestGame.FIELD_GUIDE);
        assertTrue(NagPlayerData.isDeadAirFieldGuideResolved(game.player()));
        assertFalse(NagPlayerData.tookDeadAirFieldGuide(game.player()), "the first choice stands");
        // A library submit for the declined field guide neither gives it nor adds it to the
        // allow-list.
        game.submit(false, TestGame.FIELD_GUIDE);
        assertFalse(game.run("inv").contains("slot 0"), "a declined field guide is not given later");
        assertTrue(NagPlayerData.getAllowedGuideKeys(game.player()).isEmpty(), "nor allow-listed");

        // A permission level of 2 is needed for /nag reset; the reset clears first join, so the
        // next login starts over.
        game.run("op 2", "/nag reset");
        game.config("interceptDeadAirFieldGuide", false);
        // With interception off, Dead Air's own grant runs and sends its message, but the item is
        // then stripped because first join isn't done.
        String login = game.run("leave", "join Steve", "inv");
        assertTrue(login.contains("[chat] You received the Dead Air field guide."), "Dead Air granted: " + login);
        assertFalse(login.contains("slot 0"), "stripped at LOWEST: " + login);
    }

    @Test
    void akashicTomeIsKeptAndAMorphedGuideOnlyOnceItsGuideIsAllowed(@TempDir Path withoutTome) throws Exception {
        TestGame game = new TestGame(dir, "patchouli", "foo", "akashictome");
        // Before first join, the tome is kept; a morphed guide book is stripped; a morphed stick
        // stays in slot 2.
        game.run("join Steve", "tick", "give akashictome:tome", "give patchouli:guide_book book=foo:manual flag=akashictome:is_morphing",
                "give foo:stick flag=akashictome:is_morphing", "tick");
        String pending = game.run("inv");
        assertTrue(pending.contains("slot 0: 1 akashictome:tome") && pending.contains("slot 2: 1 foo:stick")
                && !pending.contains("foo:manual"), pending);
        // The stick stays in the slot, but the gatekeeper still refuses it until first join is
        // done.
        assertFalse(mayPossess(game, 2), "a morphed item waits for first join");

        game.submit(true, TestGame.BOOK);
        game.run("give patchouli:guide_book book=foo:manual flag=akashictome:is_morphing");
        game.submit(false);
        // After the manual is allowed, its morphed copy is kept with its custom data.
        assertTrue(game.run("inv").contains("{patchouli:book=foo:manual} {minecraft:custom_data="), "allowed morphed guide kept");

        // With tome integration off, the morph flag is ignored and a flagged stick counts as a
        // plain stick.
        game.config("integrateAkashicTome", false);
        game.submit(true);
        assertTrue(mayPossess(game, 2), "morph detection off: a stick is a stick");
        // A second game without the akashictome mod ignores the flag as well.
        TestGame noTome = new TestGame(withoutTome, "foo");
        noTome.run("join Steve", "give foo:stick flag=akashictome:is_morphing");
        assertTrue(mayPossess(noTome, 0), "Akashic Tome absent");
    }
}
