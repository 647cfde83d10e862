/*
 * Resolves the client's mods folder as gameDirectory/mods, or null when no Minecraft instance
 * exists; the folder's existence is not checked.
 */
package uk.co.pririlix.notanotherguide.client;

import java.io.File;

import net.minecraft.client.Minecraft;

public final class NagClientPaths {

    private NagClientPaths() {
    }

    public static File modsDirectory() {
        final Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : new File(mc.gameDirectory, "mods");
    }
}
