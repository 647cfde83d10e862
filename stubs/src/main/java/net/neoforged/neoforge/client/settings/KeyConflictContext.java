package net.neoforged.neoforge.client.settings;

/** Stand-in for NeoForge's key conflict contexts: where a key binding is active. */
public enum KeyConflictContext {
    IN_GAME
}
