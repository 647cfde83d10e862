package uk.co.pririlix.notanotherguide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.minecraft.server.level.ServerPlayer;

import uk.co.pririlix.notanotherguide.network.NagNetwork;

import standin.Launcher;

/** Boots the stand-in launcher on a game directory whose mods/ holds the named test mods, and drives it. */
final class TestGame {
    static final String BOOK = "patchouli:guide_book|foo:manual";
    static final String HEX_BOOK = "patchouli:guide_book|hexcasting:thehexbook";
    static final String FIELD_GUIDE = "dead_air:dead_air_field_guide";

    /** Each test mod's files (JSON by path). foo has a Patchouli book, a tagged guide and a plain stick. */
    private static final Map<String, Map<String, String>> MODS = Map.of(
            "patchouli", Map.of("assets/patchouli/models/item/guide_book.json", "{}"),
            "foo", Map.of(
                    "data/foo/patchouli_books/manual/book.json", "{\"name\": \"Manual\"}",
                    "assets/foo/models/item/handbook.json", "{}",
                    "assets/foo/models/item/stick.json", "{}",
                    "data/nag/tags/item/guidebooks.json", "{\"values\": [\"foo:handbook\"]}"),
            "dead_air", Map.of("assets/dead_air/models/item/dead_air_field_guide.json", "{}"),
            "hexcasting", Map.of(
                    "data/hexcasting/patchouli_books/thehexbook/book.json", "{}",
                    "data/hexcasting/advancement/grant_patchi_book.json", "{\"criteria\": {\"tick\": {}}}"),
            "akashictome", Map.of("assets/akashictome/models/item/tome.json", "{}"));

    final Path dir;
    final Launcher host;

    TestGame(Path dir, String... mods) throws Exception {
        this.dir = dir;
        for (String mod : mods) {
            jar(dir.resolve("mods/" + mod + ".jar"), mod, MODS.get(mod));
        }
        host = Launcher.boot(dir);
    }

    static void jar(Path path, String modId, Map<String, String> files) throws IOException {
        Files.createDirectories(path.getParent());
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(path))) {
            jar.putNextEntry(new JarEntry("META-INF/neoforge.mods.toml"));
            jar.write(("modLoader=\"javafml\"\nloaderVersion=\"[4,)\"\nlicense=\"x\"\n[[mods]]\nmodId=\"" + modId + "\"\n").getBytes());
            for (Map.Entry<String, String> file : files.entrySet()) {
                jar.putNextEntry(new JarEntry(file.getKey()));
                jar.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs console lines and returns all they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(host.run(line));
        }
        return out.toString();
    }

    ServerPlayer player() {
        return host.client().player;
    }

    /** What the client's carousel Confirm sends, sent from the client and handled on the next tick. */
    String submit(boolean firstJoin, String... keys) {
        NagNetwork.sendToServer(new NagNetwork.C2SGuideSelectionPacket(firstJoin, List.of(keys)));
        return run("tick");
    }

    /** Joins Steve and finishes first join with these guide keys. */
    void joinAndChoose(String... keys) {
        run("join Steve", "tick");
        submit(true, keys);
    }

    /** Sets one option in the config file and reloads it. */
    void config(String option, boolean value) throws IOException {
        Path file = dir.resolve("config/not_another_guide_book-common.toml");
        Files.writeString(file, Files.readString(file).replaceAll(option + " = \\w+", option + " = " + value));
        run("reload");
    }

    interface Action {
        void run() throws Exception;
    }

    /** What the mod logged (slf4j-simple writes to System.err) while the action ran. */
    static String logOf(Action action) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }
}
