/*
 * Debug logging helpers that write at INFO level, but only while the cached debugLogging setting
 * is on, tagging each line with the mod id. Callers pass messages, item stack lists or index
 * lists, and stacks are rendered through describeStack.
 */
package uk.co.pririlix.notanotherguide;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

import uk.co.pririlix.notanotherguide.guides.NagGuideDiscovery;

public final class NagDebug {

    private static final Logger LOGGER = LogUtils.getLogger();

    private NagDebug() {
    }

    public static void log(final String message, final Object... args) {
        if (!Config.debugLogging) {
            return;
        }
        // The message gets a leading placeholder that prepend fills with the mod id, so log("found
        // {}", 3) prints "[not_another_guide_book] found 3".
        LOGGER.info("[{}] " + message, prepend(args));
    }

    public static void logStacks(final String context, final List<ItemStack> stacks) {
        if (!Config.debugLogging) {
            return;
        }
        LOGGER.info("[{}] {} — {} stack(s)", Not_another_guide_book.MODID, context, stacks.size());
        for (int i = 0; i < stacks.size(); i++) {
            final ItemStack stack = stacks.get(i);
            LOGGER.info("[{}]   [{}] {}", Not_another_guide_book.MODID, i, describeStack(stack));
        }
    }

    public static void logIndices(final String context, final List<Integer> indices, final int catalogSize) {
        if (!Config.debugLogging) {
            return;
        }
        LOGGER.info("[{}] {} — indices={} catalogSize={}", Not_another_guide_book.MODID, context, indices, catalogSize);
        for (int idx : indices) {
            LOGGER.info("[{}]   index {}", Not_another_guide_book.MODID, idx);
        }
    }

    /**
     * Not gated by debugLogging; null and empty stacks both give "<empty>", others the discovery
     * key plus " x" and the count.
     */
    public static String describeStack(final ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "<empty>";
        }
        return NagGuideDiscovery.stackKey(stack) + " x" + stack.getCount();
    }

    private static Object[] prepend(final Object[] args) {
        // One slot longer than args so the mod id takes index 0 and every caller argument shifts
        // up by one; an empty args yields just the id.
        final Object[] out = new Object[args.length + 1];
        out[0] = Not_another_guide_book.MODID;
        System.arraycopy(args, 0, out, 1, args.length);
        return out;
    }
}
