// Stand-in for Fabric API (not served by any registry here): only what the mod and the launcher call.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static Set<Identifier> serverChannels = Set.of();
    private static BiConsumer<Identifier, byte[]> server;

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return server != null && serverChannels.contains(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        if (server == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        Identifier id = payload.type().id();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new byte[0]);
        PayloadTypeRegistry.serverboundPlay().codec(id).encode(buf, payload);
        server.accept(id, buf.toByteArray());
    }

    /** Host: the connection to a server that declares the given channels and reads what the client sends. */
    public static void connect(Set<Identifier> channels, BiConsumer<Identifier, byte[]> connection) {
        serverChannels = channels;
        server = connection;
    }

    public static void disconnect() {
        serverChannels = Set.of();
        server = null;
    }

    /** Host: bytes the server sent on a channel, decoded with the clientbound codec and handed to the receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(Identifier channel, byte[] bytes) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(channel);
        if (handler != null) {
            CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().codec(channel).decode(new RegistryFriendlyByteBuf(bytes));
            // Runs the handler at once on the calling thread; Fabric runs play receivers on the
            // client thread.
            handler.receive(payload, Minecraft::getInstance);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}
