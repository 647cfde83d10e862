package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's client: the open screen, the key bindings and the queue of client work. The host
 * runs client and server in one JVM, so the client's player is the server's player itself.
 */
public class Minecraft {
    /** The stand-in window's size in GUI pixels: 1920 x 1080 at GUI scale 4. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public Screen screen;
    public ServerPlayer player;
    public Level level;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Opens the screen (null closes it) and builds its widgets. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) {
            next.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public void execute(Runnable work) {
        tasks.add(work);
    }

    /** One client tick: the queued work (and any it queues), then the tick event. */
    public void tick() {
        for (Runnable work = tasks.poll(); work != null; work = tasks.poll()) {
            work.run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
