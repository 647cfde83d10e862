/*
 * Builds and caches one server-wide catalog of guide item stacks, along with lookup sets for
 * deciding whether a stack is a managed guide. ensureServer and rebuildServer call build on the
 * server's mods folder. build scans jar files and a loose data folder for Patchouli book.json
 * files, recording each book id and its "model" item. It then merges explicitly tagged guides,
 * known guides and one stack per book into a sorted, deduplicated list. The result is frozen into
 * an immutable Snapshot held in a volatile field. EMPTY doubles as the "not built" marker, so
 * invalidateServer makes the next ensureServer call build again.
 */
package uk.co.pririlix.notanotherguide.guides;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import uk.co.pririlix.extraspecial.esc.mod.EscMods;
import uk.co.pririlix.notanotherguide.NagDebug;

/**
 * Server-wide guide index, built lazily and cached until invalidated or rebuilt.
 * {@link Snapshot} is immutable and safe to read from command handlers.
 *
 * <p>Catalog includes known guides, explicitly tagged guides, and Patchouli books found as
 * jar {@code data/<namespace>/patchouli_books/<id>/book.json} entries or loose data folders.</p>
 */
public final class NagPackGuideIndex {
    /**
     * Group 1 is the namespace and group 2 the book folder, later joined as "namespace:book".
     * Because neither group can contain "/", only a book.json sitting directly in
     * patchouli_books/<id>/ matches.
     */
    private static final Pattern PATCHOULI_BOOK_JSON = Pattern.compile(
            "^data/([^/]+)/patchouli_books/([^/]+)/book\\.json$");

    private static final Object LOCK = new Object();

    /**
     * Volatile so the unsynchronized fast path in ensureServer sees a snapshot published under
     * LOCK. build always returns a new instance, so even an empty result is cached and is never
     * mistaken for the EMPTY marker, which is compared by reference.
     */
    private static volatile Snapshot serverSnapshot = Snapshot.EMPTY;

    private NagPackGuideIndex() {
    }

    /**
     * Double-checked locking: an unsynchronized read returns a built snapshot at once, and the
     * re-check under LOCK ensures only one thread runs build. A null server gets EMPTY without
     * anything being cached.
     */
    public static Snapshot ensureServer(MinecraftServer server) {
        if (server == null) {
            return Snapshot.EMPTY;
        }
        Snapshot current = serverSnapshot;
        if (current != Snapshot.EMPTY) {
            return current;
        }
        synchronized (LOCK) {
            if (serverSnapshot == Snapshot.EMPTY) {
                serverSnapshot = build(server.getServerDirectory().resolve("mods").toFile());
            }
            return serverSnapshot;
        }
    }

    /**
     * Rebuilds unconditionally, replacing any cached snapshot. Callers still holding the old one
     * keep a consistent, immutable view.
     */
    public static Snapshot rebuildServer(MinecraftServer server) {
        if (server == null) {
            return Snapshot.EMPTY;
        }
        synchronized (LOCK) {
            serverSnapshot = build(server.getServerDirectory().resolve("mods").toFile());
            return serverSnapshot;
        }
    }

    public static void invalidateServer() {
        synchronized (LOCK) {
            serverSnapshot = Snapshot.EMPTY;
        }
    }

    public record Snapshot(
            List<ItemStack> catalog,
            Map<String, String> patchouliBookToItem,
            Set<String> managedItemIds,
            Set<String> patchouliBookIds,
            Set<String> catalogStackKeys) {

        static final Snapshot EMPTY = new Snapshot(
                List.of(),
                Map.of(),
                Set.of(),
                Set.of(),
                Set.of());

        /**
         * Checks run from most to least specific: the exact stack key in the catalog, then the
         * item's registry id, then the stack's Patchouli book id, and finally the known-guides
         * list.
         */
        public boolean isManagedGuide(ItemStack stack) {
            if (stack == null || stack.isEmpty()) {
                return false;
            }
            String key = NagGuideDiscovery.stackKey(stack);
            if (catalogStackKeys.contains(key)) {
                return true;
            }
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (itemId != null && managedItemIds.contains(itemId.toString())) {
                return true;
            }
            String bookId = NagGuideDiscovery.getPatchouliBookId(stack);
            if (bookId != null && patchouliBookIds.contains(bookId)) {
                return true;
            }
            return NagKnownGuides.contains(itemId);
        }

        /**
         * Expands allow keys with patchouli book↔item mappings.
         * Book keys and catalog stack keys stay as-is for direct matches.
         */
        public Set<String> expandAllowKeys(Collection<String> keys) {
            // LinkedHashSet keeps the callers' order and drops repeated keys, including keys that
            // several inputs expand to.
            Set<String> expanded = new LinkedHashSet<>();
            for (String key : keys) {
                if (key == null || key.isEmpty()) {
                    continue;
                }
                expanded.add(key);

                // A key of the form "patchouli:guide_book|<book>" also admits the book's model
                // item. For example, "patchouli:guide_book|mymod:manual" with a mapping
                // mymod:manual → mymod:manual_item adds "mymod:manual_item".
                String bookId = patchouliBookIdFromKey(key);
                if (bookId != null) {
                    String mappedItem = patchouliBookToItem.get(bookId);
                    if (mappedItem != null) {
                        expanded.add(mappedItem);
                    }
                }

                // The reverse direction: a plain item id adds the Patchouli stack key of every
                // book whose model is that item. All entries are scanned because several books may
                // share one model item.
                String itemFromKey = itemIdFromRegistryKey(key);
                if (itemFromKey != null) {
                    for (Map.Entry<String, String> entry : patchouliBookToItem.entrySet()) {
                        if (itemFromKey.equals(entry.getValue())) {
                            expanded.add(NagGuideDiscovery.patchouliStackKey(entry.getKey()));
                        }
                    }
                }
            }
            return expanded;
        }

        /**
         * True if any allow entry permits this guide stack.
         * {@link NagGuideDiscovery#stackKey} wins for patchouli (distinct per book).
         */
        public boolean matchesAllowList(Set<String> allowedKeys, ItemStack stack) {
            // An empty allow list permits nothing.
            if (allowedKeys.isEmpty()) {
                return false;
            }

            // The expansion is recomputed on every call and is not cached on the snapshot.
            Set<String> expanded = expandAllowKeys(allowedKeys);

            if (expanded.contains(NagGuideDiscovery.stackKey(stack))) {
                return true;
            }

            // Matching by bare item id is refused for patchouli:guide_book. Many books share that
            // one item, so allowing its id alone would otherwise admit each book built on it.
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (itemId != null && expanded.contains(itemId.toString())
                    && !isBarePatchouliGuideItem(itemId)) {
                return true;
            }

            // Falls back to the stack's book id, matching either that book's Patchouli key or its
            // mapped model item.
            String bookId = NagGuideDiscovery.getPatchouliBookId(stack);
            if (bookId != null) {
                if (expanded.contains(NagGuideDiscovery.patchouliStackKey(bookId))) {
                    return true;
                }
                String mappedItem = patchouliBookToItem.get(bookId);
                return mappedItem != null && expanded.contains(mappedItem);
            }

            return false;
        }

        /**
         * Catalog stack to give when granting this guide to a player.
         */
        public ItemStack resolveGrantStack(ItemStack catalogStack) {
            // The result is never the catalog's own instance: the helper builds a new stack or
            // copies one, and both later branches return a copy.
            if (catalogStack == null || catalogStack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            String bookId = NagGuideDiscovery.getPatchouliBookId(catalogStack);
            if (bookId != null) {
                String modelItemId = patchouliBookToItem.get(bookId);
                ItemStack resolved = NagPatchouliCatalogHelper.resolveGrantStack(
                        bookId,
                        modelItemId,
                        catalogStack);
                if (!resolved.isEmpty()) {
                    return resolved;
                }
            }
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(catalogStack.getItem());
            if (id != null && managedItemIds.contains(id.toString())) {
                return catalogStack.copy();
            }
            return catalogStack.copy();
        }
    }

    /**
     * Jar and loose books are gathered first, so the catalog step has the complete book → model
     * map.
     */
    private static Snapshot build(File modsDir) {
        Map<String, String> patchouliBookToItem = new HashMap<>();
        Set<String> allPatchouliBookIds = new HashSet<>();
        // Jars are read before loose folders, and put overwrites. A loose book therefore replaces
        // a jar book's model mapping when both use the same id.
        collectPatchouliBooksFromJars(modsDir, patchouliBookToItem, allPatchouliBookIds);
        collectLoosePatchouliBooks(modsDir, patchouliBookToItem, allPatchouliBookIds);

        Set<String> seen = new HashSet<>();
        List<ItemStack> catalog = new ArrayList<>();
        Set<String> managedItemIds = new HashSet<>();
        Set<String> patchouliBookIds = new HashSet<>(allPatchouliBookIds);

        // Tagged guides are added first, so their stack keys claim seen before known guides or
        // books can add a duplicate.
        NagGuideDiscovery.collectExplicitTagGuides(seen, catalog, managedItemIds);

        for (ResourceLocation id : NagKnownGuides.all()) {
            Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
            if (item == null || item == Items.AIR) {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            // seen removes duplicate stacks, but the id is still marked managed even when its
            // stack was already present.
            if (seen.add(NagGuideDiscovery.stackKey(stack))) {
                catalog.add(stack);
            }
            managedItemIds.add(id.toString());
        }

        Item patchouliGuideItem = NagPatchouliCatalogHelper.defaultPatchouliItem();
        if (patchouliGuideItem != null && patchouliGuideItem != Items.AIR) {
            // The TreeSet visits book ids in sorted order, so catalog building does not depend on
            // HashSet iteration order.
            TreeSet<String> bookIds = new TreeSet<>(patchouliBookIds);
            for (String fullBookId : bookIds) {
                addPatchouliCatalogEntry(catalog, seen, patchouliGuideItem, fullBookId, patchouliBookToItem, managedItemIds);
            }
        }

        // Every mapped model item becomes managed, including those of books whose catalog stack
        // came out empty.
        for (String itemId : patchouliBookToItem.values()) {
            managedItemIds.add(itemId);
        }
        for (ItemStack stack : catalog) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (id != null) {
                managedItemIds.add(id.toString());
            }
            String bookId = NagGuideDiscovery.getPatchouliBookId(stack);
            if (bookId != null) {
                patchouliBookIds.add(bookId);
            }
        }

        // Sorting by stack key gives the catalog a stable order regardless of how entries were
        // added.
        catalog.sort(Comparator.comparing(NagGuideDiscovery::stackKey));

        Set<String> catalogStackKeys = new HashSet<>();
        for (ItemStack stack : catalog) {
            catalogStackKeys.add(NagGuideDiscovery.stackKey(stack));
        }

        for (int i = 0; i < catalog.size(); i++) {
            NagDebug.log("  catalog[{}] = {}", i, NagDebug.describeStack(catalog.get(i)));
        }

        // The copies are unmodifiable, which lets the snapshot be shared across threads.
        // List.copyOf and Set.copyOf also reject null elements.
        return new Snapshot(
                List.copyOf(catalog),
                Map.copyOf(patchouliBookToItem),
                Set.copyOf(managedItemIds),
                Set.copyOf(patchouliBookIds),
                Set.copyOf(catalogStackKeys));
    }

    private static void addPatchouliCatalogEntry(
            List<ItemStack> catalog,
            Set<String> seen,
            Item patchouliGuideItem,
            String fullBookId,
            Map<String, String> patchouliBookToItem,
            Set<String> managedItemIds) {
        String patchouliKey = NagGuideDiscovery.patchouliStackKey(fullBookId);
        String modelItemId = patchouliBookToItem.get(fullBookId);
        ItemStack stack = NagPatchouliCatalogHelper.catalogStackForBook(
                fullBookId,
                modelItemId,
                patchouliGuideItem);
        // An empty stack means the model item is not registered and either the book's namespace is
        // not a loaded mod or there is no default guide item. Such a book gets no catalog entry.
        if (stack.isEmpty()) {
            return;
        }
        if (modelItemId != null && !modelItemId.isEmpty()) {
            managedItemIds.add(modelItemId);
        }
        if (seen.add(NagGuideDiscovery.stackKey(stack))) {
            catalog.add(stack);
        }
        seen.add(patchouliKey);
    }

    private static void collectPatchouliBooksFromJars(
            File modsDir,
            Map<String, String> patchouliBookToItem,
            Set<String> allPatchouliBookIds) {
        if (modsDir == null || !modsDir.isDirectory()) {
            return;
        }
        // listFiles returns null on an I/O error, which ends the jar scan.
        File[] files = modsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (files == null) {
            return;
        }
        // Case-insensitive name order fixes which jar's model wins when two jars define the same
        // book id: the later one in this order overwrites.
        Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));

        for (File jarPath : files) {
            // A jar that fails to open or read is skipped silently, but books recorded from it
            // before the failure remain.
            try (JarFile jf = new JarFile(jarPath)) {
                Enumeration<JarEntry> it = jf.entries();
                while (it.hasMoreElements()) {
                    ZipEntry entry = it.nextElement();
                    Matcher m = PATCHOULI_BOOK_JSON.matcher(entry.getName());
                    if (!m.matches()) {
                        continue;
                    }
                    // For example, data/mymod/patchouli_books/manual/book.json gives
                    // "mymod:manual".
                    String fullBookId = m.group(1) + ":" + m.group(2);
                    allPatchouliBookIds.add(fullBookId);

                    // The book id is recorded even when book.json has no usable model.
                    String modelItem = readBookModelItem(jf, entry);
                    if (modelItem != null && !modelItem.isEmpty()) {
                        patchouliBookToItem.put(fullBookId, modelItem);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static void collectLoosePatchouliBooks(
            File modsDir,
            Map<String, String> patchouliBookToItem,
            Set<String> allPatchouliBookIds) {
        if (modsDir == null || !modsDir.isDirectory()) {
            return;
        }
        // Loose books are expected at <mods>/data/<namespace>/patchouli_books/<book>/book.json.
        File dataRoot = new File(modsDir, "data");
        if (!dataRoot.isDirectory()) {
            return;
        }
        File[] namespaces = dataRoot.listFiles(File::isDirectory);
        if (namespaces == null) {
            return;
        }
        for (File namespaceDir : namespaces) {
            File booksRoot = new File(namespaceDir, "patchouli_books");
            if (!booksRoot.isDirectory()) {
                continue;
            }
            File[] books = booksRoot.listFiles(File::isDirectory);
            if (books == null) {
                continue;
            }
            for (File bookDir : books) {
                File bookJson = new File(bookDir, "book.json");
                if (!bookJson.isFile()) {
                    continue;
                }
                String fullBookId = namespaceDir.getName() + ":" + bookDir.getName();
                String modelItem = readBookModelItem(bookJson);
                // Unlike jar books, a loose book is kept only when its namespace is a loaded mod
                // or its model resolves to a registered item.
                if (!EscMods.isLoaded(namespaceDir.getName())
                        && (modelItem == null || NagPatchouliCatalogHelper.resolveItem(modelItem) == null)) {
                    continue;
                }
                allPatchouliBookIds.add(fullBookId);
                if (modelItem != null && !modelItem.isEmpty()) {
                    patchouliBookToItem.put(fullBookId, modelItem);
                }
            }
        }
    }

    /**
     * Returns null when the JSON is not an object, does not parse, or has no primitive "model".
     * getAsJsonObject throws on non-objects, and that exception is caught here.
     */
    private static String readBookModelItem(JarFile jar, ZipEntry entry) {
        try (InputStreamReader reader = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("model") && json.get("model").isJsonPrimitive()) {
                return json.get("model").getAsString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String readBookModelItem(File bookJson) {
        try (BufferedReader reader = Files.newBufferedReader(bookJson.toPath(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("model") && json.get("model").isJsonPrimitive()) {
                return json.get("model").getAsString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static boolean isBarePatchouliGuideItem(ResourceLocation itemId) {
        return itemId != null
                && "patchouli".equals(itemId.getNamespace())
                && "guide_book".equals(itemId.getPath());
    }

    /**
     * For example, "patchouli:guide_book|mymod:manual" gives "mymod:manual", and any other key
     * gives null.
     */
    private static String patchouliBookIdFromKey(String key) {
        String prefix = "patchouli:guide_book|";
        if (key.startsWith(prefix)) {
            return key.substring(prefix.length());
        }
        return null;
    }

    /**
     * Returns the key unchanged when it parses as namespace:path. Keys containing "|" and the bare
     * word "patchouli" are never treated as item ids.
     */
    private static String itemIdFromRegistryKey(String key) {
        if (key.contains("|") || "patchouli".equals(key)) {
            return null;
        }
        return NagPatchouliCatalogHelper.parseItemId(key) != null ? key : null;
    }
}
