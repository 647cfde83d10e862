/*
 * Checks that the pack guide index builds its catalog from the guide item tag, known guides and
 * Patchouli books, and checks the allow-list rules built on that index. Each test first writes mod
 * jars or loose book.json files under a fresh game directory. It then boots a TestGame and reads a
 * snapshot from NagPackGuideIndex.ensureServer. Catalog entries are compared as stackKey strings:
 * a plain item gives its id, and a guide book that carries a book gives "item|book". The
 * allow-list tests then match stacks against key sets and expand keys through the index's
 * book-to-model-item map.
 */
package uk.co.pririlix.notanotherguide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.pririlix.notanotherguide.guides.NagGuideDiscovery;
import uk.co.pririlix.notanotherguide.guides.NagPackGuideIndex;
import uk.co.pririlix.notanotherguide.guides.NagPatchouliCatalogHelper;
import uk.co.pririlix.notanotherguide.guides.NagStackData;
import uk.co.pririlix.notanotherguide.storage.NagPlayerData;

/** Job 3: the pack guide index, and the allow-list rules built on it. */
class CatalogTest {
    @TempDir
    Path dir;

    /**
     * Turns the catalog into stackKey strings so a test can compare order and content in one list;
     * a guide book holding foo:manual becomes TestGame.BOOK.
     */
    private static List<String> keys(NagPackGuideIndex.Snapshot snapshot) {
        return snapshot.catalog().stream().map(NagGuideDiscovery::stackKey).toList();
    }

    /**
     * A null book gives a bare item stack; any other value writes that Patchouli book id into the
     * stack's data, as a real book stack would carry it.
     */
    private static ItemStack stack(String itemId, String book) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(itemId)));
        if (book != null) {
            NagStackData.writePatchouliBook(stack, book);
        }
        return stack;
    }

    /**
     * Writes a book outside any jar, under mods/data/<namespace>/patchouli_books/<id>/book.json;
     * the parent folders are created first because the temp directory starts empty.
     */
    private void looseBook(String namespace, String id, String json) throws Exception {
        Path book = dir.resolve("mods/data/" + namespace + "/patchouli_books/" + id + "/book.json");
        Files.createDirectories(book.getParent());
        Files.writeString(book, json);
    }

    @Test
    void serverStartBuildsTheCatalogFromTagsKnownGuidesAndPatchouliBooks() throws Exception {
        looseBook("foo", "loose", "{}");
        // The config file is written before boot, so debug logging is already on while the index
        // is first built.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/not_another_guide_book-common.toml"), "debugLogging = true\n");
        // A one-element array lets the lambda hand the booted game back out, since a lambda can't
        // assign a local variable.
        TestGame[] game = new TestGame[1];
        String log = TestGame.logOf(() -> game[0] = new TestGame(dir, "patchouli", "foo", "dead_air"));
        // The order is checked exactly: the Dead Air field guide, the tagged handbook, the loose
        // foo book and then the jar book foo:manual, which makes four entries.
        assertEquals(List.of(TestGame.FIELD_GUIDE, "foo:handbook", "patchouli:guide_book|foo:loose", TestGame.BOOK),
                keys(NagPackGuideIndex.ensureServer(game[0].host.server())));
        // Catalog lines are numbered from zero, so catalog[2] is the loose book, which is the
        // third key above.
        assertTrue(log.contains("[not_another_guide_book] Pack guide index built: 4 catalog entr(ies)")
                && log.contains("[not_another_guide_book]   catalog[2] = patchouli:guide_book|foo:loose x1"), log);
    }

    @Test
    void booksOfUnloadedModsCountOnlyThroughARegisteredModelItem() throws Exception {
        // The namespace "gone" belongs to no loaded mod: one book has no model, one names an
        // unregistered item, and one names the registered foo:handbook.
        looseBook("gone", "orphan", "{}");
        looseBook("gone", "unknown_model", "{\"model\": \"gone:manual\"}");
        looseBook("gone", "as_handbook", "{\"model\": \"foo:handbook\"}");
        // The extra jar holds a model-less book in the unloaded namespace "other" and a book whose
        // model is foo:stick.
        TestGame.jar(dir.resolve("mods/extra.jar"), "extra", Map.of(
                "data/other/patchouli_books/jarbook/book.json", "{}",
                "data/extra/patchouli_books/stickbook/book.json", "{\"model\": \"foo:stick\"}"));
        TestGame game = new TestGame(dir, "patchouli", "foo");
        NagPackGuideIndex.Snapshot index = NagPackGuideIndex.ensureServer(game.host.server());

        // Only books whose model is a registered item come in, and they come in as that item: the
        // handbook is listed once even though it is both tagged and a model, and the stick is
        // listed only through stickbook.
        assertEquals(List.of("foo:handbook", "foo:stick", TestGame.BOOK), keys(index));
        // The map is filled only for books admitted through a model item; foo:manual is listed
        // under its own key and so is absent here.
        assertEquals(Map.of("gone:as_handbook", "foo:handbook", "extra:stickbook", "foo:stick"), index.patchouliBookToItem());
        assertTrue(index.isManagedGuide(stack("foo:stick", null)), "a book's model item is managed");
    }

    @Test
    void withoutPatchouliNoBookIsListed() throws Exception {
        // Without the patchouli mod, foo's manual book is ignored, and the tag entry is the only
        // one left.
        TestGame game = new TestGame(dir, "foo");
        assertEquals(List.of("foo:handbook"), keys(NagPackGuideIndex.ensureServer(game.host.server())));
    }

    @Test
    void allowListMatchesBooksByKeyOrModelItemButNeverByTheBareGuideBook() throws Exception {
        looseBook("gone", "as_handbook", "{\"model\": \"foo:handbook\"}");
        TestGame game = new TestGame(dir, "patchouli", "foo");
        NagPackGuideIndex.Snapshot index = NagPackGuideIndex.ensureServer(game.host.server());
        ItemStack manual = stack("patchouli:guide_book", "foo:manual");
        ItemStack mappedBook = stack("patchouli:guide_book", "gone:as_handbook");

        // A book stack matches its own book key; an empty allow-list matches nothing; the bare
        // guide book id admits no particular book.
        assertTrue(index.matchesAllowList(Set.of(TestGame.BOOK), manual));
        assertFalse(index.matchesAllowList(Set.of(), manual));
        assertFalse(index.matchesAllowList(Set.of("patchouli:guide_book"), manual));
        // Matching works both ways through patchouliBookToItem: an allowed model item admits its
        // book, and an allowed book key admits a plain stack of its model item.
        assertTrue(index.matchesAllowList(Set.of("foo:handbook"), mappedBook), "model item admits its book");
        assertTrue(index.matchesAllowList(Set.of("patchouli:guide_book|gone:as_handbook"), stack("foo:handbook", null)));
        // Expansion keeps each input key, adds the key mapped to it right after, and drops the
        // empty string, so one book key becomes two keys.
        assertEquals(List.of("patchouli:guide_book|gone:as_handbook", "foo:handbook"),
                List.copyOf(index.expandAllowKeys(List.of("patchouli:guide_book|gone:as_handbook", ""))));
        assertEquals(List.of("foo:handbook", "patchouli:guide_book|gone:as_handbook"),
                List.copyOf(index.expandAllowKeys(List.of("foo:handbook"))));

        // Replacing the stored keys drops the bare guide book id and keeps only the full book key.
        game.run("join Steve");
        NagPlayerData.replaceAllowedGuideKeys(game.player(), List.of("patchouli:guide_book", TestGame.BOOK));
        assertEquals(Set.of(TestGame.BOOK), NagPlayerData.getAllowedGuideKeys(game.player()));
    }

    @Test
    void parseItemIdNeedsANamespaceAPathAndValidCharacters() {
        // Each of these is rejected: null, empty, no colon, empty namespace, empty path,
        // upper-case letters and a space.
        for (String bad : new String[] {null, "", "foo", ":bar", "foo:", "Foo:Bar", "foo:b ar"}) {
            assertNull(NagPatchouliCatalogHelper.parseItemId(bad), bad);
        }
        // Slashes are allowed in the path part.
        assertEquals(ResourceLocation.fromNamespaceAndPath("foo", "a/b"), NagPatchouliCatalogHelper.parseItemId("foo:a/b"));
    }
}
