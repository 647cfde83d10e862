package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stand-in for NeoForge's packet sending between the host's one client and its server: the payload is
 * encoded with its registered codec, and decoded and handled on the receiving side's next tick.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Only the host's client has a connection; a payload for another player goes nowhere. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player == player) {
            send(PayloadRegistrar.TO_CLIENT, payload, player, mc::execute);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = Minecraft.getInstance().player;
        send(PayloadRegistrar.TO_SERVER, payload, sender, sender.server::execute);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> side,
            T payload, Player player, Consumer<Runnable> receiverQueue) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) side.get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        IPayloadContext context = new IPayloadContext() {
            @Override
            public void enqueueWork(Runnable work) {
                receiverQueue.accept(work);
            }

            @Override
            public Player player() {
                return player;
            }
        };
        receiverQueue.accept(() -> registration.handler().accept(registration.codec().decode(buffer), context));
    }
}
