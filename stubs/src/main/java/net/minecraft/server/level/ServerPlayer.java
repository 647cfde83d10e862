package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's server-side player: its server, advancements, permission level and chat. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private final List<Component> chat = new ArrayList<>();
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(server.overworld(), profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return server.overworld();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * Minecraft sends the message to the client, but this stub only appends it to the list that
     * getChat returns.
     */
    public void sendSystemMessage(Component message) {
        chat.add(message);
    }

    /** The messages this player's chat has shown, oldest first. */
    public List<Component> getChat() {
        return chat;
    }
}
