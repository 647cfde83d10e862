package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's Entity: a position in a level, a tick count and NeoForge's persistent data. */
public abstract class Entity {
    public int tickCount;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private double x;
    private double y;
    private double z;
    private boolean removed;

    protected Entity(Level level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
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

    /** A box half the given width each side of the position, the given height up. */
    protected AABB box(double width, double height) {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public abstract AABB getBoundingBox();

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }
}
