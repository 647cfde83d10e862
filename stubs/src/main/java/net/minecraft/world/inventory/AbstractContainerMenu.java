package net.minecraft.world.inventory;

/** Stand-in for Minecraft's open container; the stand-in client reads the server's inventory, so nothing is sent. */
public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
