package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Entity: a position in a level, a tick count and NeoForge's persistent data. */
public abstract class Entity {
    public int tickCount;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    /**
     * The position is final, so an entity in this stub never moves, unlike in Minecraft.
     */
    private final double x;
    private final double y;
    private final double z;
    private boolean removed;

    protected Entity(Level level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Level level() {
        return level;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }
}
