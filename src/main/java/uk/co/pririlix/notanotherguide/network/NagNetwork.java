/*
 * Registers four custom payloads and routes them: two server-to-client packets that open the guide
 * UI or push the player's guide state, and two client-to-server packets that submit a guide
 * selection or ask for that state. Each handler defers its work with enqueueWork. Client-bound
 * packets are passed by reflection to a client-side class, while server-bound packets go to
 * NagGuideActions for the sending ServerPlayer. Each payload record pairs a Type id with a
 * StreamCodec whose write order must match its read order field for field.
 */
package uk.co.pririlix.notanotherguide.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import uk.co.pririlix.notanotherguide.server.NagGuideActions;

@EventBusSubscriber(modid = "not_another_guide_book")
public final class NagNetwork {
    /**
     * Version string given to the registrar for every payload below; both sides register with it,
     * so it should change whenever any codec's wire layout changes.
     */
    private static final String PROTOCOL = "2";

    private NagNetwork() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        // playToClient handlers run on the receiving client, and playToServer handlers run on the
        // server; the direction must match where each packet is actually sent from.
        registrar.playToClient(S2COpenNagUiPacket.TYPE, S2COpenNagUiPacket.STREAM_CODEC, NagNetwork::handleOpenUi);
        registrar.playToClient(S2CNagStatePacket.TYPE, S2CNagStatePacket.STREAM_CODEC, NagNetwork::handleState);
        registrar.playToServer(C2SGuideSelectionPacket.TYPE, C2SGuideSelectionPacket.STREAM_CODEC, NagNetwork::handleSelection);
        registrar.playToServer(C2SRequestNagStatePacket.TYPE, C2SRequestNagStatePacket.STREAM_CODEC, NagNetwork::handleStateRequest);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    private static void handleOpenUi(S2COpenNagUiPacket msg, IPayloadContext context) {
        // The handler itself is called off the main thread, so the client call is queued onto the
        // main thread before it touches any game or UI state.
        context.enqueueWork(() -> invokeClient("handleOpenUi", S2COpenNagUiPacket.class, msg));
    }

    private static void handleState(S2CNagStatePacket msg, IPayloadContext context) {
        context.enqueueWork(() -> invokeClient("handleState", S2CNagStatePacket.class, msg));
    }

    private static void handleSelection(C2SGuideSelectionPacket msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The sender is checked to be a ServerPlayer; for any other player type the packet is
            // quietly ignored.
            Player player = context.player();
            if (player instanceof ServerPlayer sp) {
                // The submit flag and key list reach NagGuideActions exactly as the client encoded
                // them.
                NagGuideActions.handleGuideSelection(sp, msg.firstJoinSubmit(), msg.selectedStackKeys());
            }
        });
    }

    private static void handleStateRequest(C2SRequestNagStatePacket msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer sp) {
                NagGuideActions.sendStateTo(sp);
            }
        });
    }

    /** Calls the client-side handler reflectively so this class stays loadable on dedicated servers. */
    private static void invokeClient(String method, Class<?> paramType, Object arg) {
        try {
            // The client class is looked up by name at call time, so this class holds no direct
            // reference to it.
            Class<?> clientClass = Class.forName("uk.co.pririlix.notanotherguide.client.NagClientNetwork");
            // The target must be a public static method with exactly this name and single
            // parameter type, because it is invoked with a null receiver.
            clientClass.getMethod(method, paramType).invoke(null, arg);
        } catch (ReflectiveOperationException e) {
            // A missing class or method becomes an unchecked exception thrown inside the queued
            // main-thread task.
            throw new RuntimeException(e);
        }
    }

    /**
     * Record component order is also the wire order used by the codec below.
     */
    public record S2COpenNagUiPacket(boolean firstJoinMode, boolean deadAirResolved, boolean deadAirTook)
            implements CustomPacketPayload {
        public static final Type<S2COpenNagUiPacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("not_another_guide_book", "open_nag_ui"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenNagUiPacket> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> {
                    // Three booleans are written in the same order the decoder reads them back
                    // into the constructor; reordering either side silently swaps the flags.
                    buf.writeBoolean(msg.firstJoinMode());
                    buf.writeBoolean(msg.deadAirResolved());
                    buf.writeBoolean(msg.deadAirTook());
                },
                buf -> new S2COpenNagUiPacket(buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Same three-boolean layout as the open packet, but the first flag reports whether first join
     * is finished rather than asking for first-join mode.
     */
    public record S2CNagStatePacket(boolean firstJoinDone, boolean deadAirResolved, boolean deadAirTook)
            implements CustomPacketPayload {
        public static final Type<S2CNagStatePacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("not_another_guide_book", "nag_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CNagStatePacket> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> {
                    buf.writeBoolean(msg.firstJoinDone());
                    buf.writeBoolean(msg.deadAirResolved());
                    buf.writeBoolean(msg.deadAirTook());
                },
                buf -> new S2CNagStatePacket(buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record C2SGuideSelectionPacket(boolean firstJoinSubmit, List<String> selectedStackKeys)
            implements CustomPacketPayload {
        public static final Type<C2SGuideSelectionPacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("not_another_guide_book", "guide_selection"));
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SGuideSelectionPacket> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> {
                    buf.writeBoolean(msg.firstJoinSubmit());
                    // A VarInt count goes before the keys; for example a submit of true with keys
                    // ["a:b"] encodes as true, then 1, then the UTF string "a:b".
                    buf.writeVarInt(msg.selectedStackKeys().size());
                    for (String key : msg.selectedStackKeys()) {
                        buf.writeUtf(key);
                    }
                },
                buf -> {
                    boolean firstJoin = buf.readBoolean();
                    // The count read here controls how many strings are decoded, so encoder and
                    // decoder must agree on the count-then-strings layout.
                    int n = buf.readVarInt();
                    // Decoding always builds a fresh mutable ArrayList, whatever list type the
                    // sender used.
                    List<String> keys = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        keys.add(buf.readUtf());
                    }
                    return new C2SGuideSelectionPacket(firstJoin, keys);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record C2SRequestNagStatePacket() implements CustomPacketPayload {
        public static final Type<C2SRequestNagStatePacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("not_another_guide_book", "request_nag_state"));
        /**
         * A unit codec writes no bytes, and decoding always yields this one shared instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestNagStatePacket> STREAM_CODEC =
                StreamCodec.unit(new C2SRequestNagStatePacket());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
