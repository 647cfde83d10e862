package standin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JsonOps;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import uk.co.pririlix.extraspecial.esc.mod.EscMods;

/**
 * The stand-in host: does NeoForge's part in loading the mods (the one on the class path and each
 * {@code mods/*.jar} that names a mod id), runs the integrated server and the client in this JVM, and
 * takes one host action a line from the console. It applies no mixins.
 */
public final class Launcher {
    private static final Pattern JAR_DATA = Pattern.compile(
            "^(assets|data)/([^/]+)/(models/item|tags/item|advancement|lang)/(.+)\\.json$");
    private static List<Class<?>> annotatedClasses;

    private final Path gameDir;
    private final Set<String> modIds = new LinkedHashSet<>();
    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    private final List<ModContainer> containers = new ArrayList<>();
    private final Map<String, ServerPlayer> knownPlayers = new HashMap<>();
    private final MinecraftServer server;
    private final Minecraft client;
    private final StringBuilder out = new StringBuilder();
    private int mouseX = -1;
    private int mouseY = -1;
    private int chatShown;

    private Launcher(Path gameDir) {
        this.gameDir = gameDir;
        this.server = new MinecraftServer(gameDir);
        this.client = new Minecraft(gameDir.toFile());
    }

    public static void main(String[] args) throws Exception {
        Launcher host = boot(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.print(host.takeOutput());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            System.out.print(host.run(line));
        }
    }

    /** Starts a new game in the directory: mods, their classes and configs, setup events, then the server. */
    public static Launcher boot(Path gameDir) throws Exception {
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        BuiltInRegistries.ITEM.reset(Items.AIR_ID);
        BuiltInRegistries.DATA_COMPONENT_TYPE.reset(DataComponents.CUSTOM_DATA_ID);
        Language.clear();
        PayloadRegistrar.TO_CLIENT.clear();
        PayloadRegistrar.TO_SERVER.clear();
        ServerLifecycleHooks.setCurrentServer(null);
        Files.createDirectories(gameDir.resolve("mods"));
        Files.createDirectories(gameDir.resolve("config"));

        Launcher host = new Launcher(gameDir);
        host.loadMods();
        host.loadClasses();
        host.loadConfigs(false);
        host.postToModBuses(FMLCommonSetupEvent::new);
        host.postToModBuses(RegisterPayloadHandlersEvent::new);
        host.postToModBuses(RegisterKeyMappingsEvent::new);

        ServerLifecycleHooks.setCurrentServer(host.server);
        // RegisterCommandsEvent is posted after ServerStartingEvent here, while NeoForge posts it
        // as the server's command tree is built, ahead of ServerStartingEvent, so listeners that
        // depend on that order see a different one here.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(host.server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(host.server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(host.server));
        host.say("Loaded mods " + host.modIds + " from " + gameDir.toAbsolutePath() + "; server started.");
        return host;
    }

    private void loadMods() throws IOException {
        List<URL> ownTomls = Collections.list(Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"));
        for (URL toml : ownTomls) {
            try (InputStream in = toml.openStream()) {
                modIds.addAll(modIdsOf(in));
            }
        }
        List<String[]> tagFiles = new ArrayList<>();
        List<Path> jars;
        try (Stream<Path> files = Files.list(gameDir.resolve("mods"))) {
            jars = files.filter(p -> p.toString().endsWith(".jar")).sorted().toList();
        }
        for (Path jarPath : jars) {
            try (JarFile jar = new JarFile(jarPath.toFile())) {
                var toml = jar.getEntry("META-INF/neoforge.mods.toml");
                List<String> ids = toml == null ? List.of() : modIdsOf(jar.getInputStream(toml));
                if (ids.isEmpty()) {
                    continue;
                }
                modIds.addAll(ids);
                for (var entry : Collections.list(jar.entries())) {
                    Matcher m = JAR_DATA.matcher(entry.getName());
                    ResourceLocation id = m.matches() ? ResourceLocation.tryBuild(m.group(2), m.group(4)) : null;
                    if (id == null) {
                        continue;
                    }
                    String json = new String(jar.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    switch (m.group(3)) {
                        // Each item model file registers a plain Item under its id, and that is
                        // the only way items come to exist here; in the game, items are registered
                        // by code, and model files only give them their look.
                        case "models/item" -> BuiltInRegistries.ITEM.register(id, new Item());
                        case "tags/item" -> tagFiles.add(new String[] {id.toString(), json});
                        case "advancement" -> server.getAdvancements().add(new AdvancementHolder(id,
                                JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("criteria").keySet()));
                        default -> {
                            if (id.getPath().equals("en_us")) {
                                Language.load(new java.io.ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
                            }
                        }
                    }
                }
            }
        }
        // Tags go last so that they can name items from any jar.
        for (String[] tag : tagFiles) {
            for (JsonElement value : JsonParser.parseString(tag[1]).getAsJsonObject().getAsJsonArray("values")) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(value.getAsString()));
                if (item != null) {
                    BuiltInRegistries.ITEM.addToTag(ResourceLocation.tryParse(tag[0]), item);
                }
            }
        }
        for (String modId : modIds) {
            try (InputStream lang = Launcher.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
                if (lang != null) {
                    Language.load(lang);
                }
            }
        }
        EscMods.setLoaded(modIds);
    }

    private static List<String> modIdsOf(InputStream toml) throws IOException {
        try (Reader reader = new InputStreamReader(toml, StandardCharsets.UTF_8)) {
            CommentedConfig config = TomlFormat.instance().createParser().parse(reader);
            List<Config> mods = config.getOrElse("mods", List.of());
            return mods.stream().map(mod -> mod.<String>get("modId")).filter(id -> id != null).toList();
        }
    }

    /** Constructs each loaded mod's @Mod class, then registers its @EventBusSubscriber classes for this side. */
    private void loadClasses() throws ReflectiveOperationException {
        if (annotatedClasses == null) {
            try (ScanResult scan = new ClassGraph().enableAnnotationInfo().scan()) {
                annotatedClasses = Stream.concat(scan.getClassesWithAnnotation(Mod.class).stream(),
                        scan.getClassesWithAnnotation(EventBusSubscriber.class).stream()).<Class<?>>map(c -> c.loadClass()).toList();
            }
        }
        for (Class<?> type : annotatedClasses) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && modIds.contains(mod.value())) {
                ModContainer container = new ModContainer(mod.value());
                containers.add(container);
                construct(type, modBus(mod.value()), container);
            }
        }
        for (Class<?> type : annotatedClasses) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !modIds.contains(subscriber.modid())
                    || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                continue;
            }
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe != null && Modifier.isStatic(method.getModifiers())) {
                    Class<?> eventType = method.getParameterTypes()[0];
                    IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus(subscriber.modid()) : NeoForge.EVENT_BUS;
                    method.setAccessible(true);
                    addListener(bus, subscribe, eventType.asSubclass(Event.class), event -> invoke(method, event));
                }
            }
        }
    }

    /**
     * Only a constructor taking (IEventBus, ModContainer) in that order, or none, is tried;
     * NeoForge also accepts these parameters in other orders and a Dist parameter, which here end
     * in NoSuchMethodException.
     */
    private static void construct(Class<?> type, IEventBus bus, ModContainer container) throws ReflectiveOperationException {
        try {
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
        } catch (NoSuchMethodException e) {
            type.getConstructor().newInstance();
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent subscribe, Class<T> type, Consumer<Event> listener) {
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, listener::accept);
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private IEventBus modBus(String modId) {
        return modBuses.computeIfAbsent(modId, id -> BusBuilder.builder().markerType(IModBusEvent.class).build());
    }

    private void postToModBuses(java.util.function.Supplier<Event> event) {
        modBuses.values().forEach(bus -> bus.post(event.get()));
    }

    private void loadConfigs(boolean reload) {
        for (ModContainer container : containers) {
            for (ModConfig config : container.getConfigs()) {
                loadConfig(container.getModId(), config, reload);
            }
        }
    }

    /** Writes missing or unreadable options with their default and comment, reads the file, then tells the mod. */
    private void loadConfig(String modId, ModConfig config, boolean reload) {
        // Every config, whatever its type, is a file under config/ here; NeoForge keeps server
        // configs in each world's serverconfig folder.
        try (CommentedFileConfig toml = CommentedFileConfig.builder(gameDir.resolve("config").resolve(config.fileName()),
                TomlFormat.instance()).preserveInsertionOrder().sync().build()) {
            toml.load();
            for (ModConfigSpec.BooleanValue value : config.getSpec().getValues()) {
                if (!(toml.get(value.getPath()) instanceof Boolean)) {
                    toml.set(value.getPath(), value.getDefault());
                    toml.setComment(value.getPath(), " " + String.join("\n ", value.getComments()));
                }
                value.set(toml.<Boolean>get(value.getPath()));
            }
            toml.save();
        }
        modBus(modId).post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return client;
    }

    /** Runs one console line and returns what the game showed for it. */
    public String run(String line) {
        String[] words = line.trim().split(" +");
        Screen before = client.screen;
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "leave" -> leave();
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "console" -> command(line.trim().substring("console".length()).trim(),
                        new CommandSourceStack(null, 4, message -> say("[console] " + message.getString())));
                case "op" -> player().setPermissionLevel(Integer.parseInt(words[1]));
                case "gamemode" -> player().setSpectator(words[1].equals("spectator"));
                case "give", "drop" -> give(words);
                case "award" -> award(words[1]);
                case "inv" -> printInventory();
                case "screen" -> printScreen();
                case "press" -> press(line.trim().substring("press".length()).trim());
                case "click" -> click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                case "esc" -> key("escape");
                case "key" -> key(words[1]);
                case "pause" -> client.setScreen(new PauseScreen(true));
                case "inventory" -> client.setScreen(new InventoryScreen(player()));
                // Configs are read again only on this action; NeoForge instead reloads a config
                // when it notices its file change on disk.
                case "reload" -> {
                    loadConfigs(true);
                    say("Configs reloaded");
                }
                default -> {
                    if (!words[0].startsWith("/")) {
                        throw new IllegalArgumentException("Unknown host action: " + words[0]);
                    }
                    ServerPlayer player = player();
                    command(line.trim().substring(1), new CommandSourceStack(player, player.getPermissionLevel(), player::sendSystemMessage));
                }
            }
        } catch (RuntimeException e) {
            say("error: " + e);
        }
        showChat();
        if (client.screen != before) {
            say("screen: " + (client.screen == null ? "none" : describe(client.screen)));
        }
        return takeOutput();
    }

    public String takeOutput() {
        String text = out.toString();
        out.setLength(0);
        return text;
    }

    private void say(String line) {
        out.append(line).append('\n');
    }

    private ServerPlayer player() {
        if (client.player == null) {
            throw new IllegalStateException("No player has joined");
        }
        return client.player;
    }

    /** A player's data is kept while the game runs, so a name that joins again is the same player. */
    private void join(String name) {
        ServerPlayer player = knownPlayers.computeIfAbsent(name, n -> new ServerPlayer(server,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + n).getBytes(StandardCharsets.UTF_8)), n)));
        server.getPlayerList().getPlayers().add(player);
        client.player = player;
        client.level = player.level();
        client.setScreen(null);
        chatShown = player.getChat().size();
        say(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave() {
        server.getPlayerList().getPlayers().remove(player());
        say(player().getGameProfile().getName() + " left the game");
        client.setScreen(null);
        client.player = null;
    }

    /** Each tick runs the server (its due work, then player ticks) and then the client. */
    private void tick(int count) {
        // Nothing ticks between tick actions, and both sides run on the calling thread, unlike the
        // game, where the server and client tick continuously on separate threads.
        for (int i = 0; i < count; i++) {
            server.tickServer();
            client.tick();
        }
    }

    private void command(String line, CommandSourceStack source) {
        try {
            server.getCommands().getDispatcher().execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** give/drop ITEM [book=NS:ID] [flag=KEY] [count=N]: into the inventory (dropped when full), or onto the ground. */
    private void give(String[] words) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(words[1]));
        if (item == null || item == Items.AIR) {
            throw new IllegalArgumentException("Unknown item " + words[1]);
        }
        ItemStack stack = new ItemStack(item);
        for (String option : Arrays.copyOfRange(words, 2, words.length)) {
            String[] kv = option.split("=", 2);
            switch (kv[0]) {
                case "count" -> stack.setCount(Integer.parseInt(kv[1]));
                case "flag" -> {
                    CompoundTag tag = new CompoundTag();
                    tag.putBoolean(kv[1], true);
                    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                }
                case "book" -> setFromJson(stack, BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse("patchouli:book")), kv[1]);
                default -> throw new IllegalArgumentException("Unknown option " + option);
            }
        }
        ServerPlayer player = player();
        if (words[0].equals("drop") || !player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        say((words[0].equals("drop") ? "Dropped " : "Gave ") + stack);
    }

    private static <T> void setFromJson(ItemStack stack, DataComponentType<T> type, String value) {
        if (type == null) {
            throw new IllegalArgumentException("No mod registers patchouli:book");
        }
        stack.set(type, type.codec().parse(JsonOps.INSTANCE, new JsonPrimitive(value)).result()
                .orElseThrow(() -> new IllegalArgumentException("Not a book id: " + value)));
    }

    private void award(String id) {
        AdvancementHolder advancement = server.getAdvancements().get(ResourceLocation.tryParse(id));
        if (advancement == null) {
            throw new IllegalArgumentException("Unknown advancement " + id);
        }
        advancement.criteria().forEach(criterion -> player().getAdvancements().award(advancement, criterion));
        say("Awarded " + id);
    }

    private void printInventory() {
        ServerPlayer player = player();
        say("inventory:");
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (!player.getInventory().getItem(i).isEmpty()) {
                say("  slot " + i + ": " + player.getInventory().getItem(i));
            }
        }
        say("ground:");
        player.serverLevel().getEntities().stream().filter(e -> e instanceof ItemEntity).map(e -> (ItemEntity) e)
                .forEach(e -> say("  " + e.getItem() + " at " + e.getX() + "," + e.getY() + "," + e.getZ()));
        say("data: " + player.getPersistentData());
    }

    private static String describe(Screen screen) {
        return screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"";
    }

    /** The screen, its buttons, and what a render at the last click position draws. */
    private void printScreen() {
        Screen screen = client.screen;
        if (screen == null) {
            say("screen: none");
            return;
        }
        say("screen: " + describe(screen));
        screen.getButtons().forEach(button -> say("button " + button));
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, mouseX, mouseY, 0);
        Map<String, Integer> fills = new TreeMap<>();
        for (GuiGraphics.Drawn d : graphics.drawn()) {
            if (d.kind().equals("fill")) {
                fills.merge(String.format("%08X", d.color()), 1, Integer::sum);
            } else {
                say(d.kind() + " \"" + d.what() + "\" at " + d.x() + "," + d.y() + (d.kind().equals("item") ? " size " + d.size() : ""));
            }
        }
        say("fills by colour: " + fills);
    }

    private void press(String label) {
        Screen screen = client.screen;
        Button button = screen == null ? null : screen.getButtons().stream()
                .filter(b -> b.getMessage().getString().equalsIgnoreCase(label)).findFirst().orElse(null);
        if (button == null) {
            throw new IllegalArgumentException("No button \"" + label + "\" on this screen");
        }
        button.onPress();
    }

    private void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (client.screen != null) {
            client.screen.mouseClicked(x, y, 0);
        }
    }

    /**
     * KEY is a letter or digit, "escape", or a key binding's name. With a screen open the screen takes the
     * key; otherwise each binding on that key counts a press, read on the next client tick.
     */
    private void key(String name) {
        int code = name.equalsIgnoreCase("escape") ? Screen.KEY_ESCAPE
                : name.length() == 1 ? Character.toUpperCase(name.charAt(0))
                : client.keyMappings.stream().filter(k -> k.getName().equals(name)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Unknown key " + name)).getKeyCode();
        if (client.screen != null) {
            client.screen.keyPressed(code, 0, 0);
            return;
        }
        client.keyMappings.stream().filter(k -> k.getKeyCode() == code).forEach(KeyMapping::click);
    }

    private void showChat() {
        if (client.player != null) {
            List<Component> chat = client.player.getChat();
            for (; chatShown < chat.size(); chatShown++) {
                say("[chat] " + chat.get(chatShown).getString());
            }
        }
    }
}
