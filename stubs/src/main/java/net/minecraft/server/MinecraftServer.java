package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Stand-in for Minecraft's integrated server: one level, its players, commands, advancements and the
 * queue of work due at a tick. {@code execute} work runs on the next tick, never inside the caller.
 */
public class MinecraftServer {
    private final Path serverDirectory;
    private final ServerLevel level = new ServerLevel();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final List<TickTask> pending = new ArrayList<>();
    private int tickCount;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public ServerLevel overworld() {
        return level;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tell(TickTask task) {
        pending.add(task);
    }

    public void execute(Runnable work) {
        tell(new TickTask(tickCount, work));
    }

    /** One tick: the due tasks in the order they were queued (work they queue runs too when due), then each player's tick. */
    public void tickServer() {
        tickCount++;
        for (int i = 0; i < pending.size(); ) {
            if (pending.get(i).getTick() <= tickCount) {
                pending.remove(i).run();
            } else {
                i++;
            }
        }
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.tickCount++;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }
}
