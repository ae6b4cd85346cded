/*
 * Drives bubbles through Host. JSON payloads arrive on the BubbleChatPayload channel, the renderer
 * mixin draws them over a spawned speaker, and the tests read back the font's draw log or query
 * BubbleChatRender directly. They check typing out over time, vertical offsets from player
 * animations and Gecko models, the HUD preview, the receiver's limits, line marking and colour
 * carry-over, and when a bubble counts as rendered. The packet map is static and shared by all
 * tests, so the receiver test removes the entry it adds.
 */
package ignis.bubblechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.votive.geckomythicclient.api.GeckoModelAPI;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import ignis.bubblechat.network.BubbleChatPayload;
import ignis.bubblechat.renders.BubbleChatRender;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

/** Bubbles over players' heads: from the payload to the drawn, self-typing lines. */
class BubbleTest {

    /**
     * Sends only uuid and messages, with no voice, chat type or radius. Lines go between quotes
     * unescaped, so they must hold no quote or backslash.
     */
    static void send(final class_1297 speaker, final String... lines) {
        Host.receive(BubbleChatPayload.ID.comp_2242(),
                "{\"uuid\":\"" + speaker.method_5667() + "\",\"messages\":[\"" + String.join("\",\"", lines) + "\"]}");
    }

    /**
     * Builds a render directly, skipping the network. The constructor rewrites the list in place,
     * as the marking test shows, so callers pass a mutable ArrayList.
     */
    static BubbleChatRender bubble(final class_1309 speaker, final List<String> lines) {
        return new BubbleChatRender(lines, Host.client.method_1561(), Host.client.field_1772, speaker);
    }

    @Test
    void payloadBecomesABubbleThatTypesItselfOut() throws Exception {
        final class_742 alex = Host.spawn(new class_742(Host.world) {}, 3, 4);
        send(alex, "Алекс: Привет, путник");
        // Right after receipt only the speaker's name and the cursor bar show. 450 ms later the
        // text has passed "Пр" but is still shorter than the whole line plus bar.
        assertEquals(List.of("Алекс:|"), Host.texts(Host.render(alex)));

        Thread.sleep(450);
        final String later = Host.texts(Host.render(alex)).get(0);
        assertTrue(later.startsWith("Алекс: Пр") && later.endsWith("|") && later.length() < "Алекс: Привет, путник|".length(), later);
    }

    @Test
    void animationAndGeckoHeadOffsetsMoveTheBubble() {
        final class_742 dancer = Host.spawn(new class_742(Host.world) {}, 4, 3);
        send(dancer, "Танцор: Смотри!");
        final float plain = Host.render(dancer).get(0).translation().y;

        PlayerAnimationAccess.getPlayerAnimLayer(dancer).setTransform("head", TransformType.POSITION, new Vec3f(0, -8, 0));
        final float animated = Host.render(dancer).get(0).translation().y;
        // A head POSITION shift of -8 lifts the bubble by 8/16 = 0.5 block.
        assertEquals(0.5F, animated - plain, 1e-4, "8 px of head movement is half a block");

        GeckoModelAPI.setModel(dancer, new class_243(0, 3.0, 0), 2.0F);
        final float gecko = Host.render(dancer).get(0).translation().y;
        // The Gecko head bone at y 3.0 replaces the entity height plus 0.4 as the base, so the
        // lift equals 3.0 minus (height + 0.4).
        assertEquals(3.0F - (dancer.method_17682() + 0.4F), gecko - animated, 1e-4, "the Gecko head bone replaces the entity height");
    }

    @Test
    void hudPeekReturnsTheTypedPartOfTheGroupWithTheCursor() throws Exception {
        final class_742 alex = Host.spawn(new class_742(Host.world) {}, 2, 5);
        final BubbleChatRender render = bubble(alex, new ArrayList<>(List.of("Алекс: Привет", "Алекс: Пока, до встречи")));
        // At first the preview holds a single entry. After a second the first line is complete and
        // the second one carries the cursor.
        assertEquals(List.of("Алекс:|"), render.peekMessagesForHud());

        Thread.sleep(1000);
        final List<String> peek = render.peekMessagesForHud();
        assertEquals("Алекс: Привет", peek.get(0), "the first line is typed out");
        assertTrue(peek.get(1).startsWith("Алекс: П") && peek.get(1).endsWith("|"), peek.toString());
    }

    @Test
    void receiverDropsEmptyOversizeAndBrokenJsonAndKeepsFiftyLines() {
        final var packets = BubbleChat.getChatPackets();
        final int before = packets.size();
        // Empty and cut-off JSON both leave the map unchanged.
        Host.receive(BubbleChatPayload.ID.comp_2242(), "");
        Host.receive(BubbleChatPayload.ID.comp_2242(), "{\"uuid\":");
        assertEquals(before, packets.size());

        final UUID huge = UUID.randomUUID();
        // 64 Ki Cyrillic letters take two UTF-8 bytes each, 128 KiB in all, and the receiver
        // refuses the payload.
        Host.receive(BubbleChatPayload.ID.comp_2242(),
                "{\"uuid\":\"" + huge + "\",\"messages\":[\"" + "а".repeat(64 * 1024) + "\"]}");
        assertFalse(packets.containsKey(huge), "oversize");

        final UUID chatty = UUID.randomUUID();
        // Sixty lines arrive and fifty are kept; the entry is removed afterwards because the map
        // outlives the test.
        Host.receive(BubbleChatPayload.ID.comp_2242(),
                "{\"uuid\":\"" + chatty + "\",\"messages\":[" + "\"Болтун: ещё\",".repeat(59) + "\"Болтун: всё\"]}");
        assertEquals(50, packets.get(chatty).getMessages().size());
        packets.remove(chatty);
    }

    @Test
    void longBubblesMarkEveryThirdLineAndCarryColoursOn() {
        final class_742 alex = Host.spawn(new class_742(Host.world) {}, 5, 2);
        final List<String> lines = new ArrayList<>(List.of("§cА: раз", "А: два", "А: три", "А: четыре", "&9А: пять", "А: шесть", "А: семь"));
        bubble(alex, lines);
        // Every third line gets "...". A colour code carries on to the following lines as a § code
        // until a new code appears, and the line that brings the new code keeps its own & form.
        assertEquals(List.of("§cА: раз", "§cА: два", "§cА: три...", "§cА: четыре", "&9А: пять", "§9А: шесть...", "§9А: семь"), lines);
    }

    @Test
    void bubbleClearsOutOfSightPastSixtyFourBlocksAndInF1ModeOne() {
        final class_742 far = Host.spawn(new class_742(Host.world) {}, 0, 70);
        // The speaker at (0, 0, 70) is 70 blocks from the local player at the origin.
        assertTrue(bubble(far, new ArrayList<>(List.of("Далеко: эй"))).isRendered(), "past 64 blocks");

        final class_742 hidden = Host.spawn(new class_742(Host.world) {}, -6, 6);
        // This block stands between the local player at the origin and the speaker at (-6, 0, 6).
        Host.world.placeBlock(-3, 1, 2);
        assertTrue(bubble(hidden, new ArrayList<>(List.of("За стеной: эй"))).isRendered(), "behind a wall");

        final class_742 near = Host.spawn(new class_742(Host.world) {}, 1, 6);
        final BubbleChatRender render = bubble(near, new ArrayList<>(List.of("Рядом: эй")));
        BubbleChatRender.toggleF1Mode();
        try {
            render.render(near, new net.minecraft.class_4587(), new net.minecraft.class_4597() {}, 0);
            assertTrue(render.isRendered(), "F1 mode 1 hides the text");
        } finally {
            // Two more toggles bring the F1 state back to where it began, so later tests start
            // from the same mode.
            BubbleChatRender.toggleF1Mode();
            BubbleChatRender.toggleF1Mode();
        }
    }
}
