package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's world: the entities in it. */
public class Level {
    protected final List<Entity> entities = new ArrayList<>();

    public boolean isClientSide() {
        return false;
    }

    /**
     * Minecraft's addFreshEntity returns a boolean; this stub's returns nothing.
     */
    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isAlive());
        return entities;
    }
}
