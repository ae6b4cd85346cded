/*
 * Receives chat payloads from the server, checks and parses their JSON into a ChatPacket, and
 * keeps the newest packet per sender UUID. The payload's JSON is checked for size on arrival;
 * parsing and storing are deferred to the client's executor. handle cleans each message line, sums
 * the cleaned lengths for VoicePlayer, and then stores the packet. A second concurrent map holds
 * one bubble renderer per sender, and isRendered reads it.
 */
package ignis.bubblechat;

import com.zeydie.sgson.SGsonBase;

import ignis.bubblechat.logger.ZwspStripper;
import ignis.bubblechat.network.BubbleChatPayload;
import ignis.bubblechat.packets.ChatPacket;
import ignis.bubblechat.renders.BubbleChatRender;
import ignis.bubblechat.voice.VoicePlayer;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.NonNull;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

/**
 * Управление чужими чат-пакетами (входящими от других игроков).
 */
public final class BubbleChat {

    // ─── Network ──────────────────────────────────────────────────────────────

    @NotNull
    private static final class_2960 channel =
            VotiveBubbleChatMod.createIdentifier("chat");

    /** UUID отправителя сообщения → пакет */
    @Getter
    @NotNull
    private static final Map<UUID, ChatPacket> chatPackets =
            new ConcurrentHashMap<>();

    /** UUID отправителя → рендерер пузыря */
    @Getter
    @NotNull
    private static final Map<UUID, BubbleChatRender> bubbleChatRenders =
            new ConcurrentHashMap<>();


    // ─── Регистрация ──────────────────────────────────────────────────────────

    /**
     * Регистрация входящих пакетов.
     * ПРИМЕЧАНИЕ: PayloadTypeRegistry.playS2C().register() вызывается в {@link VotiveBubbleChatClientMod}.
     */
    public static void register() {
        // Payloads whose type is not yet registered cannot be decoded, so this must run after the
        // payload registration.
        ClientPlayNetworking.registerGlobalReceiver(
                BubbleChatPayload.ID,
                (payload, context) -> {
                    final String json = payload.json();
                    // Empty or oversized bodies (over 64 * 1024 = 65,536 chars) are dropped before
                    // any work is queued.
                    if (json == null || json.isEmpty()) return;
                    if (json.length() > 64 * 1024) return;

                    // Parsing, trimming and handle all run inside this task, so the maps are
                    // changed only from the client's executor.
                    context.client().execute(() -> {
                        try {
                            final ChatPacket packet = SGsonBase.create().fromJsonToObject(json, new ChatPacket());
                            // A packet without a sender UUID or a message list cannot be keyed or
                            // shown, so it is silently dropped.
                            if (packet == null
                                    || packet.getUuid() == null
                                    || packet.getMessages() == null) {
                                return;
                            }
                            if (packet.getMessages().size() > 50) {
                                // Keeps only the first 50 lines. subList returns a view, so the
                                // set calls in handle write through it.
                                packet.setMessages(packet.getMessages().subList(0, 50));
                            }
                            // Any exception from parsing or handling is swallowed here, so one bad
                            // payload loses only that message.
                            BubbleChat.handle(packet);
                        } catch (final Exception ignored) {
                        }
                    });
                }
        );
    }

    // ─── Обработка входящих сообщений ─────────────────────────────────────────

    /**
     * Сохраняет чужой пакет.
     */
    public static void handle(@NonNull final ChatPacket packet) {
        final UUID uuid = packet.getUuid();

        // Убираем zero-width пробелы из каждой строки.
        final List<String> messages = packet.getMessages();
        // Total cleaned characters across all lines, e.g. ["hi", "abc"] gives 5. It is passed to
        // VoicePlayer.
        int messageLength = 0;
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                final String original = messages.get(i);
                final String cleaned = ZwspStripper.strip(original);
                // Reference comparison: the list is written only when strip returned a different
                // String instance.
                if (cleaned != original) {
                    messages.set(i, cleaned);
                }
                messageLength += cleaned.length();
            }
        }

        VoicePlayer.play(uuid, packet.getVoiceId(), packet.getChatType(), messageLength, packet.getVoiceRadius());

        // Replaces any earlier packet from the same sender, so only the latest message is kept per
        // UUID.
        chatPackets.put(uuid, packet);
    }

    // ─── Состояние рендера ────────────────────────────────────────────────────

    /**
     * @return {@code true} если рендерер ещё не создан
     *         или текущий рендерер уже отрисован.
     */
    public static boolean isRendered(@NonNull UUID uuid) {
        final BubbleChatRender bubbleChatRender = bubbleChatRenders.get(uuid);
        // A sender with no renderer counts as rendered, so callers treat it as having nothing
        // pending.
        return bubbleChatRender == null || bubbleChatRender.isRendered();
    }

}
