package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's payload context: the player at the other end, and the receiving side's work queue. */
public interface IPayloadContext {
    void enqueueWork(Runnable work);

    Player player();
}
