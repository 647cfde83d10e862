package uk.co.pririlix.notanotherguide.integration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.extraspecial.esc.mod.EscMods;
import uk.co.pririlix.notanotherguide.Config;
import uk.co.pririlix.notanotherguide.guides.NagStackData;

/**
 * Akashic Tome compatibility (explicit opt-in via config).
 */
public final class NagAkashicIntegration {
    public static final String MOD_ID = "akashictome";

    /** Base tome item id. */
    private static final ResourceLocation TOME_ITEM = ResourceLocation.fromNamespaceAndPath(MOD_ID, "tome");
    /** Custom data flag AT sets while morphing. */
    public static final String TAG_MORPHING = MOD_ID + ":is_morphing";

    private NagAkashicIntegration() {}

    public static boolean isEnabled() {
        return Config.integrateAkashicTome && isLoaded();
    }

    public static boolean isLoaded() {
        return EscMods.isLoaded(MOD_ID);
    }

    public static boolean isBaseTome(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return TOME_ITEM.equals(id);
    }

    /**
     * Base AT tome or the transient morphing item used between guides ({@code is_morphing}).
     */
    public static boolean isAkashicTomeStack(ItemStack stack) {
        if (!isEnabled() || stack == null || stack.isEmpty()) {
            return false;
        }
        if (isBaseTome(stack)) {
            return true;
        }
        return NagStackData.readCustomDataFlag(stack, TAG_MORPHING);
    }

    /**
     * Morphed AT guide: an Akashic Tome stack that is not the base tome.
     */
    public static boolean isMorphedGuide(ItemStack stack) {
        return isAkashicTomeStack(stack) && !isBaseTome(stack);
    }
}
