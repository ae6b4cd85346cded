/*
 * Shares typing indicators between clients over the votivemods:chat channel. The local side is
 * driven by onTextChanged, which sets the typing flag and timestamp. A per-tick handler clears the
 * flag after two seconds without changes and sends a ChatPacket only when the flag flips. Incoming
 * TypingPayload JSON is parsed on the client thread and passed to handle, which keeps chatsOpened
 * in step with what other players report.
 */
package ignis.bubblechat.rpchat;

import com.zeydie.sgson.SGsonBase;

import ignis.bubblechat.network.TypingPayload;
import ignis.bubblechat.rpchat.packets.ChatPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.NonNull;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

public final class RPChat {

    @Getter
    @NotNull
    private static final class_2960 channel = class_2960.method_60655("votivemods", "chat");

    @Getter
    @NotNull
    private static final Map<UUID, Boolean> chatsOpened = new ConcurrentHashMap<>();

    private static boolean isTyping = false;
    private static boolean wasTyping = false;
    private static long lastTextChangeTime = 0;
    private static final long TYPING_TIMEOUT_MS = 2000;


    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(TypingPayload.ID, (payload, context) -> {
            var jsonString = payload.json();

            // Null or empty payloads are dropped before any parsing work is queued.
            if (jsonString == null || jsonString.isEmpty())
                return;

            // Max payload size check
            if (jsonString.length() > 65536)
                return;

            // Parsing and the map update are deferred to the client thread; any parse exception is
            // swallowed, so a malformed packet is simply ignored.
            context.client().execute(() -> {
                try {
                    var chatPacket = SGsonBase.create().fromJsonToObject(jsonString, new ChatPacket());
                    if (chatPacket == null || chatPacket.getUuid() == null)
                        return;

                    handle(chatPacket);
                } catch (Exception ignored) {
                }
            });
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            var player = client.field_1724;
            if (player == null)
                return;

            // 2s timeout - автоматическая остановка через 2 секунды
            if (isTyping && lastTextChangeTime > 0) {
                var timeSinceLastChange = System.currentTimeMillis() - lastTextChangeTime;
                if (timeSinceLastChange > TYPING_TIMEOUT_MS) {
                    isTyping = false;
                }
            }

            // Sending only on a transition means repeated onTextChanged(true) calls just refresh
            // the timer and produce no extra packets.
            if (isTyping != wasTyping) {
                wasTyping = isTyping;
                sendChatPacket(player.method_5667(), isTyping);
            }
        });
    }

    /**
     * Обновляет состояние набора текста.
     * 
     * @param hasText новое состояние набора
     */
    public static void onTextChanged(boolean hasText) {
        // Both a true and a false call restart the timeout window; the tick handler decides
        // whether anything is sent.
        isTyping = hasText;
        // Обновляем timestamp для 2-секундного timeout
        lastTextChangeTime = System.currentTimeMillis();
    }

    /**
     * Ничего не делает.
     * 
     * @deprecated Используйте onTextChanged() вместо этого
     */
    @Deprecated
    public static void updateTypingState(boolean hasText) {
    }

    private static void sendChatPacket(
            @NonNull UUID uuid,
            boolean isOpened) {
        // Не даем упасть моду, если нужных классов нет
        try {
            // Only NoClassDefFoundError is caught here; other failures from serialization or
            // sending still propagate to the tick handler.
            var json = SGsonBase.create().fromObjectToJson(new ChatPacket(
                    uuid.toString(),
                    isOpened));

            ClientPlayNetworking.send(new TypingPayload(json));
        } catch (NoClassDefFoundError ignored) {
        }
    }

    public static void handle(@NonNull final ChatPacket packet) {
        UUID uuid;

        // Безопасный парсинг UUID
        try {
            // A packet whose uuid string is not a valid UUID is dropped without touching the map.
            uuid = UUID.fromString(packet.getUuid());
        } catch (IllegalArgumentException e) {
            return;
        }

        // A closed chat removes the entry instead of storing false, so the map only ever holds
        // true values and key presence is the real signal.
        if (!packet.isChatOpened()) {
            chatsOpened.remove(uuid);
        } else {
            chatsOpened.put(uuid, true);
        }

    }
}
