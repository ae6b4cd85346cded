/*
 * Exercises client behaviour around the bubbles through Host's shared client. The key registered
 * first cycles the overhead text and the hidden HUD, and a redirect lifts only AdvancedChat's
 * suggestor. Ticks expire finished bubbles and stale typing state, disconnect clears every map and
 * closes the log, and startup turns off ImmediatelyFast's HUD batching. The maps are static, so
 * state one test leaves behind is visible to the next.
 */
package ignis.bubblechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.BubbleChatExample;

import ignis.bubblechat.data.MixinDataHolder;
import ignis.bubblechat.logger.ChatLogger;
import ignis.bubblechat.mixins.AdvancedChatSuggestorOnTopMixin;
import ignis.bubblechat.rpchat.RPChat;
import ignis.bubblechat.rpchat.data.PlayerRenderData;

import io.github.darkkronicle.advancedchatcore.chat.AdvancedChatScreen;
import io.github.darkkronicle.advancedchatcore.chat.DefaultChatSuggestor;
import io.github.darkkronicle.advancedchatcore.interfaces.AdvancedChatScreenSection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_742;
import net.raphimc.immediatelyfastapi.ImmediatelyFastApi;

import org.junit.jupiter.api.Test;

/** What the client does around the bubbles: the V key, AdvancedChat's screen, cleanup, other mods. */
class ClientTest {

    @Test
    void keyVCyclesTextOffHudHiddenAndTextOnAgain() {
        final class_304 key = KeyBindingHelper.REGISTERED.get(0);
        final List<String> seen = new ArrayList<>();
        for (int press = 0; press < 3; press++) {
            // Messages are cleared on each press so only that press's action-bar text is recorded.
            // The key is held over two ticks, then released for one.
            Host.player.receivedMessages.clear();
            key.method_23481(true);
            Host.tick();
            Host.tick();
            key.method_23481(false);
            Host.tick();
            seen.add(Host.player.receivedMessages + " hudHidden=" + Host.client.field_1690.field_1842);
        }
        // Three presses give text off with the HUD shown, then the HUD hidden with no message,
        // then text on with the HUD back.
        assertEquals(List.of(
                "[[action bar] §7Текст над головой:§c выключен] hudHidden=false",
                "[] hudHidden=true",
                "[[action bar] §7Текст над головой:§a включен] hudHidden=false"), seen);
    }

    @Test
    void onlyTheChatSuggestorIsLiftedBy1000() {
        final AdvancedChatScreen screen = new AdvancedChatScreen();
        final class_332 context = new class_332();
        final List<Float> depths = new ArrayList<>();
        // m32 is the matrix's z translation. It is read once inside each section's draw and once
        // after both.
        final Runnable depth = () -> depths.add(context.method_51448().method_23760().method_23761().m32());
        final AdvancedChatScreenSection suggestor = new DefaultChatSuggestor(screen) {
            @Override
            public void method_25394(final class_332 ctx, final int mouseX, final int mouseY, final float delta) {
                depth.run();
            }
        };
        final AdvancedChatScreenSection other = new AdvancedChatScreenSection(screen) {
            @Override
            public void method_25394(final class_332 ctx, final int mouseX, final int mouseY, final float delta) {
                depth.run();
            }
        };
        final AdvancedChatSuggestorOnTopMixin mixin = new AdvancedChatSuggestorOnTopMixin();
        for (final AdvancedChatScreenSection section : List.of(suggestor, other)) {
            BubbleChatExample.call(AdvancedChatSuggestorOnTopMixin.class, mixin, "votiveChat$redirectSectionRender", section, context, 0, 0, 0F);
        }
        depth.run();
        // The suggestor draws at z 1000 and the other section at 0. The final 0 shows the redirect
        // undoes its lift.
        assertEquals(List.of(1000F, 0F, 0F), depths);
    }

    @Test
    void finishedBubblesAndStaleTypingGoAfter200TicksAndDisconnectClearsAll() throws Exception {
        // At (0, 0, 80) the speaker is 80 blocks away; at (3, 0, 3) it is about 4.2 blocks away.
        final class_742 gone = Host.spawn(new class_742(Host.world) {}, 0, 80);
        final class_742 talking = Host.spawn(new class_742(Host.world) {}, 3, 3);
        final var renders = BubbleChat.getBubbleChatRenders();
        renders.put(gone.method_5667(), BubbleTest.bubble(gone, new ArrayList<>(List.of("Ушёл: пока"))));
        renders.put(talking.method_5667(), BubbleTest.bubble(talking, new ArrayList<>(List.of("Тут: привет"))));
        final UUID stale = UUID.randomUUID();
        final UUID active = UUID.randomUUID();
        MixinDataHolder.getTypingTicksMap().put(stale, 5);
        MixinDataHolder.getTypingTicksMap().put(active, 5);
        // Typing ticks for a player with chat open survive the 200 ticks. The other entry, with no
        // open chat, is dropped.
        RPChat.getChatsOpened().put(active, true);
        for (int i = 0; i < 200; i++) Host.tick();
        assertFalse(renders.containsKey(gone.method_5667()));
        assertTrue(renders.containsKey(talking.method_5667()));
        assertEquals(List.of(active), List.copyOf(MixinDataHolder.getTypingTicksMap().keySet()));

        // Joins again so the log is open and the disconnect has data to clear: a received packet,
        // renders, an open chat, typing ticks and render data.
        Host.join();
        BubbleTest.send(talking, "Тут: ещё");
        MixinDataHolder.getPlayersRenderData().put(active, new PlayerRenderData(active));
        Host.disconnect();
        assertTrue(BubbleChat.getChatPackets().isEmpty() && renders.isEmpty() && RPChat.getChatsOpened().isEmpty()
                && MixinDataHolder.getTypingTicksMap().isEmpty() && MixinDataHolder.getPlayersRenderData().isEmpty());
        ChatLogger.logMessage("\u200b\u200bПосле: выхода");
        ChatLogger.flush();
        // After the disconnect the logger writes nothing, even on flush.
        assertFalse(Files.readString(Path.of("target/test-run/Логи для СС", LocalDate.now() + ".txt")).contains("После"), "log closed");
    }

    @Test
    void immediatelyFastHudBatchingIsOffAfterTheStart() {
        // Reading Host.client runs Host's static setup, which starts the mod, before the config is
        // checked.
        assertTrue(Host.client != null);
        assertFalse(ImmediatelyFastApi.getInstance().getConfig().isHudBatching());
    }
}
