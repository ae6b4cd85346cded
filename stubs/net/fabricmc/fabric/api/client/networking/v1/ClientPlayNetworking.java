// Stand-in for Fabric API's ClientPlayNetworking: the host delivers a server payload as bytes (decoded with the S2C codec of its id
// and handed to the receiver); send encodes with the C2S codec and keeps the bytes for the host to read.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    /** Host side: what the client sent, oldest first. */
    public static final List<class_2540> SENT = new CopyOnWriteArrayList<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(final class_8710.class_9154<T> type,
                                                                        final PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    @SuppressWarnings("unchecked")
    public static void send(final class_8710 payload) {
        // Sending while not connected works here; Fabric API throws.
        final var type = PayloadTypeRegistry.playC2S().get(payload.method_56479().comp_2242());
        if (type == null) throw new IllegalArgumentException("Payload " + payload.method_56479().comp_2242() + " is not registered for C2S");
        final class_9129 buf = new class_9129(new byte[0]);
        ((class_9139<class_9129, class_8710>) type.comp_2244()).encode(buf, payload);
        SENT.add(buf);
    }

    /** Host side: a payload arrives from the server on this channel. */
    @SuppressWarnings("unchecked")
    public static void receive(final class_2960 channel, final byte[] bytes) {
        final var type = PayloadTypeRegistry.playS2C().get(channel);
        final PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        if (type == null || handler == null) return;
        final class_8710 payload = type.comp_2244().decode(new class_9129(bytes));
        // The handler runs on the caller's thread here; Fabric API runs it on the client thread.
        handler.receive(payload, new Context() {
            @Override
            public class_310 client() {
                return class_310.method_1551();
            }

            @Override
            public class_746 player() {
                return class_310.method_1551().field_1724;
            }

            @Override
            public PacketSender responseSender() {
                return new PacketSender() {};
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
