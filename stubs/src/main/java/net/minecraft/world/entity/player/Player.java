package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's Player: a profile, an inventory and a game mode. */
public class Player extends Entity {
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private boolean spectator;

    public Player(Level level, GameProfile profile) {
        super(level, 0, 64, 0);
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** Throws the stack one block in front of the player, where it lies as an item entity. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity entity = new ItemEntity(level(), getX() + 1, getY(), getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    /** 0.6 blocks wide, 1.8 high, standing on its position. */
    public AABB getBoundingBox() {
        return new AABB(getX() - 0.3, getY(), getZ() - 0.3, getX() + 0.3, getY() + 1.8, getZ() + 0.3);
    }

    public java.util.UUID getUUID() {
        return profile.id();
    }
}
