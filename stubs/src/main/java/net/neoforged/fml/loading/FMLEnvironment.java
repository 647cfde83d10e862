package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Stand-in for NeoForge's environment: the stand-in host is a client holding its own server. */
public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
