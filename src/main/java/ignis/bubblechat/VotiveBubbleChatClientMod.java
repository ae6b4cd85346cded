/*
 * Client entry point that wires up every part of the mod in a fixed order. It registers payload
 * codecs before the receivers that decode them, then adds three end-of-tick listeners: a
 * chat-field poller, a key toggle and a periodic cleanup. It also opens and closes the chat logger
 * on connect and disconnect. Two optional mods are reached only through reflection, so nothing
 * from them is loaded unless they are present. Static maps owned by BubbleChat, RPChat and
 * MixinDataHolder are shared with these listeners, and disconnect empties all of them.
 */
package ignis.bubblechat;

import ignis.bubblechat.animations.AnimatedTextRendererV8;
import ignis.bubblechat.data.MixinDataHolder;
import ignis.bubblechat.logger.ChatLogger;
import ignis.bubblechat.mixins.ChatScreenAccessor;
import ignis.bubblechat.network.BubbleChatPayload;
import ignis.bubblechat.network.TypingPayload;
import ignis.bubblechat.rpchat.RPChat;
import ignis.bubblechat.util.LosCache;

import java.lang.reflect.Method;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;

public class VotiveBubbleChatClientMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Runs before any registration and only adjusts another mod's settings.
        checkImmediatelyFastCompatibility();

        // ── PayloadTypes ─────────────────────────────────────────────────────
        PayloadTypeRegistry.playS2C().register(BubbleChatPayload.ID, BubbleChatPayload.CODEC);
        // TypingPayload is registered in both directions because it is received and also sent;
        // BubbleChatPayload is only received.
        PayloadTypeRegistry.playS2C().register(TypingPayload.ID, TypingPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TypingPayload.ID, TypingPayload.CODEC);

        // ── Registers ─────────────────────────────────────────────────────────
        BubbleChat.register();
        RPChat.register();

        registerChatFieldPoller();
        KeyBindings.register();
        registerChatLogger();
        registerCleanupTask();

        // Reflection keeps the integration class from being loaded when advancedchatcore is
        // missing.
        if (FabricLoader.getInstance().isModLoaded("advancedchatcore")) {
            try {
                final Class<?> integrationClass = Class.forName(
                        "ignis.bubblechat.rpchat.AdvancedChatIntegration");
                final Method registerMethod =
                        integrationClass.getMethod("register");
                // Null receiver: register is invoked as a static method.
                registerMethod.invoke(null);
            } catch (final Exception e) {
                // A failed integration is only logged; client startup continues.
                System.err.println("[VotiveBubbleChat] Failed to register AdvancedChat integration: "
                        + e.getMessage());
            }
        }
    }

    /**
     * Holds the chat field text seen on the previous tick.
     */
    private static String lastChatFieldText = "";

    private void registerChatFieldPoller() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            final class_437 screen = client.field_1755;
            // Text is polled only while the chat screen is open.
            if (screen instanceof class_408 chatScreen) {
                try {
                    final class_342 field =
                            ((ChatScreenAccessor) chatScreen).getChatField();
                    if (field == null) return;
                    String text = field.method_1882();
                    if (text == null) text = "";
                    // RPChat is notified only on change, with whether the text is non-blank. For
                    // example "a" then "ab" gives two true calls, and "  " gives false.
                    if (!text.equals(lastChatFieldText)) {
                        lastChatFieldText = text;
                        RPChat.onTextChanged(!text.trim().isEmpty());
                    }
                } catch (final Throwable ignored) {}
            } else {
                // Clearing on close means reopening the chat with non-empty text counts as a
                // change again.
                if (!lastChatFieldText.isEmpty()) {
                    lastChatFieldText = "";
                }
            }
        });
    }

    private static int cleanupCounter = 0;

    private void registerCleanupTask() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The counter climbs each tick and the body runs on every 200th tick, then it resets
            // to zero.
            if (++cleanupCounter < 200) return;
            cleanupCounter = 0;

            // Bubbles whose renderer reports rendered are discarded.
            BubbleChat.getBubbleChatRenders().entrySet().removeIf(e -> e.getValue().isRendered());
            // Typing counters are kept only for UUIDs still present in RPChat's open-chat map.
            MixinDataHolder.getTypingTicksMap()
                    .keySet()
                    .removeIf(uuid -> !RPChat.getChatsOpened().containsKey(uuid));

            // Периодически сбрасываем буфер логов
            ChatLogger.flush();
        });
    }

    private void checkImmediatelyFastCompatibility() {
        if (!FabricLoader.getInstance().isModLoaded("immediatelyfast")) {
            return;
        }

        System.out.println("[VotiveBubbleChat] Обнаружен ImmediatelyFast!");

        try {
            final Class<?> apiClass = Class.forName(
                    "net.raphimc.immediatelyfastapi.ImmediatelyFastApi");

            // Calls getInstance, then getConfig on the result, then setHudBatching(false).
            final Object apiInstance = apiClass.getMethod("getInstance").invoke(null);
            final Object config      = apiClass.getMethod("getConfig").invoke(apiInstance);
            final Method setMethod =
                    config.getClass().getMethod("setHudBatching", boolean.class);
            setMethod.invoke(config, false);

            System.out.println("[VotiveBubbleChat] hud_batching отключен автоматически.");

        } catch (final Exception e) {
            // On any reflection failure, manual steps for turning off hud_batching are printed
            // instead.
            System.out.println("[VotiveBubbleChat] Для корректной работы анимаций:");
            System.out.println("  1. Откройте .minecraft/config/immediatelyfast.json");
            System.out.println("  2. Установите \"hud_batching\": false");
            System.out.println("  3. Перезапустите Minecraft");
        }
    }

    private void registerChatLogger() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            ChatLogger.initialize();
        });

        // Closes the logger and empties every shared cache, so no state carries over to the next
        // server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ChatLogger.close();

            BubbleChat.getChatPackets().clear();
            BubbleChat.getBubbleChatRenders().clear();
            RPChat.getChatsOpened().clear();
            MixinDataHolder.clearAll();
            AnimatedTextRendererV8.clearCache();
            LosCache.clear();
        });
    }
}
