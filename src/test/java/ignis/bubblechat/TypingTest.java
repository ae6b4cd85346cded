/*
 * Exercises the typing indicator through the shared Host, sending side first and receiving side
 * second. A chat screen is set on the client, two ticks run, and the last packet recorded in
 * ClientPlayNetworking.SENT is decoded with TypingPayload's codec back into JSON. Incoming state
 * is injected as raw JSON on the payload's channel, and Host.render shows what is drawn over an
 * entity. The timeout and line-of-sight cache tests use real sleeps, so they depend on wall-clock
 * time.
 */
package ignis.bubblechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.BubbleChatExample;

import ignis.bubblechat.network.TypingPayload;
import ignis.bubblechat.rpchat.RPChat;
import ignis.bubblechat.util.LosCache;

import io.github.darkkronicle.advancedchatcore.chat.AdvancedChatScreen;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

/** The typing indicator: sent while the player types, shown as dots over others. */
class TypingTest {

    /** Ticks twice and returns the typing packet sent, decoded as the receiving side does, or null. */
    static JsonObject tickAndReadSent() {
        // Clearing first means a null result says nothing was sent during these two ticks, not
        // that typing stopped.
        ClientPlayNetworking.SENT.clear();
        Host.tick();
        Host.tick();
        final var sent = ClientPlayNetworking.SENT;
        // Only the newest packet is read, since a tick may send more than once.
        return sent.isEmpty() ? null : JsonParser.parseString(TypingPayload.CODEC.decode(sent.get(sent.size() - 1)).json()).getAsJsonObject();
    }

    static void typing(final class_1297 entity, final boolean opened) {
        // The JSON is built by hand, so the uuid goes out exactly as method_5667 prints it.
        Host.receive(TypingPayload.ID.comp_2242(), "{\"uuid\":\"" + entity.method_5667() + "\",\"chatOpened\":" + opened + "}");
    }

    @Test
    void textInVanillaAndAdvancedChatSendsTypingAndEmptyTextStopsIt() {
        final BubbleChatExample.ChatScreen vanilla = new BubbleChatExample.ChatScreen("привет");
        Host.client.field_1755 = vanilla;
        final JsonObject opened = tickAndReadSent();
        assertEquals(Host.player.method_5667().toString(), opened.get("uuid").getAsString());
        assertTrue(opened.get("chatOpened").getAsBoolean());
        // Three spaces must count as no text, so blank input is treated the same as empty.
        vanilla.getChatField().method_1852("   ");
        assertFalse(tickAndReadSent().get("chatOpened").getAsBoolean());

        final AdvancedChatScreen advanced = new AdvancedChatScreen();
        Host.client.field_1755 = advanced;
        advanced.onChatFieldUpdate("привет");
        assertTrue(tickAndReadSent().get("chatOpened").getAsBoolean());
        advanced.onChatFieldUpdate("");
        assertFalse(tickAndReadSent().get("chatOpened").getAsBoolean());
        // The client is shared across tests, so the screen is reset to leave no chat open for the
        // next one.
        Host.client.field_1755 = null;
    }

    @Test
    void typingPayloadDrawsDotsOverPlayersAndMobsInSightOnly() {
        final class_742 writer = Host.spawn(new class_742(Host.world) {}, 5, -3);
        final class_1309 mob = Host.spawn(new class_1309(Host.world) {}, -5, -2);
        final class_1309 walled = Host.spawn(new class_1309(Host.world) {}, -6, -6);
        // The block must stand between the player and walled but not mob, as the assertions below
        // require.
        Host.world.placeBlock(-3, 1, -3);
        for (final class_1297 entity : List.of(writer, mob, walled)) typing(entity, true);

        assertEquals(List.of("§7 . "), Host.render(writer).stream().map(draw -> draw.text()).toList());
        assertEquals(List.of("§7 . "), Host.texts(Host.render(mob)));
        assertTrue(Host.render(walled).isEmpty(), "a wall hides the dots");

        // A false payload removes the dots at once, with no timeout involved.
        typing(writer, false);
        assertTrue(Host.render(writer).isEmpty());
    }

    @Test
    void badUuidIsIgnoredAndTypingStopsAfterTwoSecondsWithoutChange() throws Exception {
        final int opened = RPChat.getChatsOpened().size();
        // The chat count stays unchanged, so a uuid that does not parse is dropped without
        // throwing.
        Host.receive(TypingPayload.ID.comp_2242(), "{\"uuid\":\"не-uuid\",\"chatOpened\":true}");
        assertEquals(opened, RPChat.getChatsOpened().size());

        RPChat.onTextChanged(true);
        assertTrue(tickAndReadSent().get("chatOpened").getAsBoolean());
        // At 1000 ms nothing is sent; after 2100 ms in all, the stop is sent, so the timeout lies
        // between the two.
        Thread.sleep(1000);
        assertEquals(null, tickAndReadSent(), "still typing before 2 s");
        Thread.sleep(1100);
        assertFalse(tickAndReadSent().get("chatOpened").getAsBoolean());
    }

    @Test
    void lineOfSightIsAnsweredFromTheCacheFor200Ms() throws Exception {
        final class_1309 target = Host.spawn(new class_1309(Host.world) {}, 2, -7);
        assertTrue(LosCache.canSee(Host.player, target));
        Host.world.placeBlock(1, 1, -4);
        // The block now blocks sight, but the cached answer from the first call is still returned.
        assertTrue(LosCache.canSee(Host.player, target), "cached");
        // A 220 ms wait exceeds the 200 ms cache life, so the next call recomputes and sees the
        // block.
        Thread.sleep(220);
        assertFalse(LosCache.canSee(Host.player, target));
    }
}
