/*
 * Builds the list of guide item stacks that make up the guide catalog, and answers lookups against
 * it. On the client, it scans the jar files and a loose data folder under a mods directory for
 * Patchouli book.json files, recording each book id and its optional model item. It then merges
 * tag-matched items, hardcoded guide ids and one stack per Patchouli book, dropping duplicates by
 * stack key and sorting by that key. Server-side queries hand off to NagPackGuideIndex. Catalog
 * lookups and allow-list checks rely on the key format from stackKey, where any stack carrying a
 * Patchouli book id is keyed as "patchouli:guide_book|<book id>" rather than by its item id.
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import uk.co.pririlix.extraspecial.esc.mod.EscMods;
import uk.co.pririlix.notanotherguide.NagDebug;
import uk.co.pririlix.notanotherguide.client.NagClientPaths;

/**
 * Builds the guide catalog from tagged items, known guides and Patchouli books.
 */
public final class NagGuideDiscovery {
    /**
     * Matches only a book.json exactly two folders below the namespace, anchored at the root of
     * the jar. For example, "data/foo/patchouli_books/bar/book.json" gives the groups "foo" and
     * "bar", and so the book id "foo:bar". Deeper or shallower paths fail because each group
     * excludes "/".
     */
    private static final Pattern PATCHOULI_BOOK_JSON =
            Pattern.compile("^data/([^/]+)/patchouli_books/([^/]+)/book\\.json$");

    private NagGuideDiscovery() {
    }

    /** Client catalog from {@code mods/} jars and loose {@code data/} folders. */
    public static List<ItemStack> discoverGuideStacks() {
        // The directory may be null, and then both Patchouli scans return at once, so the catalog
        // holds only tagged items and hardcoded guides.
        return buildClientCatalog(resolveClientModsDirectory());
    }

    /**
     * Server catalog, rebuilt through the pack guide index.
     */
    public static List<ItemStack> discoverGuideStacks(MinecraftServer server) {
        return NagPackGuideIndex.rebuildServer(server).catalog();
    }

    /** Resolves the catalog stack matching a stack key, or by Patchouli book id for Patchouli keys. */
    public static ItemStack findCatalogStack(MinecraftServer server, String stackKey) {
        // A null server or a missing key gives EMPTY before the index is touched.
        if (server == null || stackKey == null || stackKey.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The first pass compares full stack keys. A copy is returned so that callers can change
        // the count or components without changing the cached catalog entry.
        for (ItemStack stack : NagPackGuideIndex.ensureServer(server).catalog()) {
            if (stackKey.equals(stackKey(stack))) {
                return stack.copy();
            }
        }
        // The second pass runs only for Patchouli keys. It strips the prefix
        // ("patchouli:guide_book|foo:bar" becomes "foo:bar") and compares that with the book id
        // read from each catalog stack.
        String patchouliPrefix = "patchouli:guide_book|";
        if (stackKey.startsWith(patchouliPrefix)) {
            String bookId = stackKey.substring(patchouliPrefix.length());
            for (ItemStack stack : NagPackGuideIndex.ensureServer(server).catalog()) {
                String book = getPatchouliBookId(stack);
                if (bookId.equals(book)) {
                    return stack.copy();
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /** Resolves the stack to grant for a catalog stack. */
    public static ItemStack resolveGrantStack(ItemStack catalogStack, MinecraftServer server) {
        return NagPackGuideIndex.ensureServer(server).resolveGrantStack(catalogStack);
    }

    /** Expands allow-list keys through the server guide index. */
    public static Set<String> expandAllowKeys(Collection<String> keys, MinecraftServer server) {
        return NagPackGuideIndex.ensureServer(server).expandAllowKeys(keys);
    }

    public static boolean matchesAllowList(Set<String> allowedKeys, ItemStack stack, MinecraftServer server) {
        return NagPackGuideIndex.ensureServer(server).matchesAllowList(allowedKeys, stack);
    }

    public static String getPatchouliBookId(ItemStack stack) {
        return NagStackData.readPatchouliBook(stack);
    }

    /**
     * Returns "unknown" when the registry gives no id. It returns the Patchouli key whenever the
     * stack carries a book id, whatever its item is. Otherwise it returns the plain item id, such
     * as "minecraft:book".
     */
    public static String stackKey(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return "unknown";
        }
        String bookId = getPatchouliBookId(stack);
        if (bookId != null) {
            return patchouliStackKey(bookId);
        }
        return id.toString();
    }

    /**
     * For example, "foo:bar" gives "patchouli:guide_book|foo:bar", the form that findCatalogStack
     * strips back apart.
     */
    public static String patchouliStackKey(String fullBookId) {
        return "patchouli:guide_book|" + fullBookId;
    }

    /** Appends every registered item that carries a NAG pack guide tag. */
    static void collectExplicitTagGuides(Set<String> seen, List<ItemStack> out, Set<String> managedItemIds) {
        // Each registered item is tested as a fresh single-item stack, so only the item's tags
        // count, not any components.
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            if (!NagGuideTags.stackMatchesPackGuideTag(stack)) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null) {
                continue;
            }
            // seen.add returns false for a key already present, so the first stack to claim a key
            // wins. managedItemIds is optional: the client path passes null.
            if (seen.add(stackKey(stack))) {
                out.add(stack);
                if (managedItemIds != null) {
                    managedItemIds.add(id.toString());
                }
            }
        }
    }

    private static List<ItemStack> buildClientCatalog(File modsDir) {
        Map<String, String> patchouliBookToItem = new HashMap<>();
        Set<String> allPatchouliBookIds = new HashSet<>();
        collectPatchouliBooksFromJars(modsDir, patchouliBookToItem, allPatchouliBookIds);
        // Loose folders are read after jars, so a loose book.json with a model replaces a jar's
        // model item for the same book id in the map.
        collectLoosePatchouliBooks(modsDir, patchouliBookToItem, allPatchouliBookIds);

        Set<String> seen = new HashSet<>();
        List<ItemStack> out = new ArrayList<>();
        // Tagged items go in first, so they claim their keys before hardcoded guides and Patchouli
        // stacks can.
        collectExplicitTagGuides(seen, out, null);

        for (ResourceLocation id : NagKnownGuides.all()) {
            Item guide = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
            if (guide != null && guide != Items.AIR) {
                ItemStack stack = new ItemStack(guide);
                if (seen.add(stackKey(stack))) {
                    out.add(stack);
                }
            }
        }

        // Without a usable default Patchouli item, no book stacks are added at all, though the
        // scans above still ran.
        Item patchouliGuideItem = NagPatchouliCatalogHelper.defaultPatchouliItem();
        if (patchouliGuideItem != null && patchouliGuideItem != Items.AIR) {
            // Books are visited in sorted id order, which fixes which book wins when two of them
            // produce the same stack key.
            TreeSet<String> bookIds = new TreeSet<>(allPatchouliBookIds);
            for (String fullBookId : bookIds) {
                addPatchouliGuideStack(out, seen, patchouliGuideItem, fullBookId, patchouliBookToItem);
            }
        }

        // This sort only reorders the final list. Which duplicates were dropped was already
        // settled by insertion order.
        out.sort(Comparator.comparing(NagGuideDiscovery::stackKey));

        for (int i = 0; i < out.size(); i++) {
            NagDebug.log("  catalog[{}] = {}", i, NagDebug.describeStack(out.get(i)));
        }

        return List.copyOf(out);
    }

    /**
     * Prefers the running server's own directory, then the client's mods path. It returns null on
     * a dedicated server with no running server.
     */
    private static File resolveClientModsDirectory() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            return server.getServerDirectory().resolve("mods").toFile();
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            return NagClientPaths.modsDirectory();
        }
        return null;
    }

    private static void collectPatchouliBooksFromJars(
            File modsDir,
            Map<String, String> patchouliBookToItem,
            Set<String> allPatchouliBookIds) {
        if (modsDir == null || !modsDir.isDirectory()) {
            return;
        }
        // The suffix check is case-sensitive. listFiles returns null on an I/O error, which ends
        // the scan.
        File[] files = modsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (files == null) {
            return;
        }
        // Jars are read in case-insensitive name order. Because the map uses put, the last jar
        // wins: if "a.jar" and "B.jar" both define foo:bar with a model, B.jar's model item is
        // kept.
        Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        for (File jarPath : files) {
            try (JarFile jf = new JarFile(jarPath)) {
                Enumeration<JarEntry> it = jf.entries();
                while (it.hasMoreElements()) {
                    ZipEntry entry = it.nextElement();
                    Matcher m = PATCHOULI_BOOK_JSON.matcher(entry.getName());
                    if (!m.matches()) {
                        continue;
                    }
                    // The book id is recorded even when book.json has no model, so the book still
                    // gets a catalog stack.
                    String fullBookId = m.group(1) + ":" + m.group(2);
                    allPatchouliBookIds.add(fullBookId);
                    String modelItem = readBookModelItem(jf, entry);
                    if (modelItem != null && !modelItem.isEmpty()) {
                        patchouliBookToItem.put(fullBookId, modelItem);
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Expects the layout <modsDir>/data/<namespace>/patchouli_books/<book>/book.json. Unlike the
     * jar scan, it filters books by whether they are usable.
     */
    private static void collectLoosePatchouliBooks(
            File modsDir,
            Map<String, String> patchouliBookToItem,
            Set<String> allPatchouliBookIds) {
        if (modsDir == null || !modsDir.isDirectory()) {
            return;
        }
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
                // A loose book is kept if a mod with its namespace is loaded, or if its model
                // resolves to an item. For example, namespace "foo" with no loaded mod and no
                // model is skipped.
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
     * Returns the "model" value only when it is a JSON primitive. A number comes back in string
     * form. A parse error, a non-object root or a missing field all give null.
     */
    private static String readBookModelItem(JarFile jar, ZipEntry entry) {
        try (InputStreamReader reader = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("model") && json.get("model").isJsonPrimitive()) {
                return json.get("model").getAsString();
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * This is the same rule as the jar overload, applied to a loose file read as UTF-8.
     */
    private static String readBookModelItem(File bookJson) {
        try (BufferedReader reader = Files.newBufferedReader(bookJson.toPath(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("model") && json.get("model").isJsonPrimitive()) {
                return json.get("model").getAsString();
            }
        } catch (Exception ignored) {}
        return null;
    }

    private static void addPatchouliGuideStack(
            List<ItemStack> out,
            Set<String> seen,
            Item patchouliGuideItem,
            String fullBookId,
            Map<String, String> patchouliBookToItem) {
        String patchouliKey = patchouliStackKey(fullBookId);
        String modelItemId = patchouliBookToItem.get(fullBookId);
        // The helper gets the book's model item id, which may be null, and the default Patchouli
        // item. It can return an empty stack, which is skipped.
        ItemStack stack = NagPatchouliCatalogHelper.catalogStackForBook(fullBookId, modelItemId, patchouliGuideItem);
        if (stack.isEmpty()) {
            return;
        }
        if (seen.add(stackKey(stack))) {
            out.add(stack);
        }
        // The book's key is recorded even when the built stack has a different key, for example a
        // stack of the model item.
        seen.add(patchouliKey);
    }
}
