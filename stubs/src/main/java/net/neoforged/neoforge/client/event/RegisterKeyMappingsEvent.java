package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's event in which mods add their key bindings to the client's. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public void register(KeyMapping mapping) {
        Minecraft.getInstance().keyMappings.add(mapping);
    }
}
