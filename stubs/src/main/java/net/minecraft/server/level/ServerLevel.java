package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's server-side world. */
public class ServerLevel extends Level {
    /** Live entities of the class whose position lies in the area. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntities().stream().filter(type::isInstance).map(type::cast)
                .filter(e -> area.contains(e.getX(), e.getY(), e.getZ())).toList();
    }
}
