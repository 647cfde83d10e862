package uk.co.pririlix.dead_air.events;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Stand-in for Dead Air's login handler: on login it hands out the field guide once, with a chat message, remembered by the
 * persistent flag {@code dead_air.field_guide_granted}. It is registered only when dead_air is loaded.
 */
@EventBusSubscriber(modid = "dead_air")
public class ModEvents {
    private static final String GRANTED = "dead_air.field_guide_granted";

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            grantFieldGuideIfFirstJoin(player);
        }
    }

    private static void grantFieldGuideIfFirstJoin(ServerPlayer player) {
        if (player.getPersistentData().getBoolean(GRANTED)) {
            return;
        }
        Item guide = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("dead_air", "dead_air_field_guide"));
        if (guide == null) {
            return;
        }
        ItemStack stack = new ItemStack(guide);
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        player.getPersistentData().putBoolean(GRANTED, true);
        player.sendSystemMessage(Component.translatable("message.dead_air.field_guide_received"));
    }
}
