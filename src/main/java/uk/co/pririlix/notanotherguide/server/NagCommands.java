/*
 * Registers the /nag command with two subcommands. "open" (permission level 0) sends the running
 * player an open-UI packet in library mode, carrying their Dead Air flags. "reset" (level 2)
 * clears that player's Dead Air progress flags. Both need a player as the source entity and return
 * 1 on success, or 0 with a failure message.
 */
package uk.co.pririlix.notanotherguide.server;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import uk.co.pririlix.notanotherguide.network.NagNetwork;
import uk.co.pririlix.notanotherguide.storage.NagPlayerData;

@EventBusSubscriber(modid = "not_another_guide_book")
public class NagCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("nag")
                .requires(s -> s.hasPermission(0));

        root.then(Commands.literal("open").executes(ctx -> {
            if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
                // The first flag is false, so the UI opens as the library view, not the first-join
                // selection.
                NagNetwork.sendToPlayer(sp, new NagNetwork.S2COpenNagUiPacket(
                        false,
                        NagPlayerData.isDeadAirFieldGuideResolved(sp),
                        NagPlayerData.tookDeadAirFieldGuide(sp)));
                // Passing true also relays the success message to operators, as vanilla commands
                // do.
                ctx.getSource().sendSuccess(() -> Component.literal("Opening NAG library."), true);
                return 1;
            }
            ctx.getSource().sendFailure(Component.literal("Players only."));
            return 0;
        }));

        root.then(
                Commands.literal("reset")
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> {
                            if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
                                // Clears the executing player's own flags only; there is no
                                // target-player argument.
                                NagPlayerData.clearDeadAirProgressForDebug(sp);
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        "NAG / Dead Air field guide flags cleared (debug)."), true);
                                return 1;
                            }
                            ctx.getSource().sendFailure(Component.literal("Players only."));
                            return 0;
                        }));

        event.getDispatcher().register(root);
    }
}
