/*
 * Injected after the living-entity render, this draws chat bubbles and typing dots above entities.
 * It reads three shared maps keyed by entity UUID: pending chat packets, live bubble renders, and
 * a chat-opened flag. A pending packet is consumed into a new or updated bubble. The bubble is
 * drawn shifted by the head offset and dropped from its map once it reports it is rendered. Typing
 * indicators use per-player render data for players, or a cycling dot label drawn here for other
 * mobs.
 */
package ignis.bubblechat.mixins;

import ignis.bubblechat.BubbleChat;
import ignis.bubblechat.anim.AnimHeadOffset;
import ignis.bubblechat.data.MixinDataHolder;
import ignis.bubblechat.packets.ChatPacket;
import ignis.bubblechat.renders.BubbleChatRender;
import ignis.bubblechat.rpchat.RPChat;
import ignis.bubblechat.rpchat.data.PlayerRenderData;
import ignis.bubblechat.util.LosCache;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin<T extends class_1309, M extends class_583<T>> {

    @Inject(method = "render(Lnet/minecraft/entity/LivingEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At("RETURN"))
    private void votiveBubble$renderTail(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vcp, int light, CallbackInfo ci) {
        final UUID uuid = entity.method_5667();
        final var packets = BubbleChat.getChatPackets();
        final var bubbles = BubbleChat.getBubbleChatRenders();
        ChatPacket packet = packets.get(uuid);
        BubbleChatRender existing = bubbles.get(uuid);
        boolean typingFlag = RPChat.getChatsOpened().getOrDefault(uuid, false);

        // Returning early skips client lookups and matrix work for entities with nothing to show.
        if (packet == null && existing == null && !typingFlag) return;

        class_310 client = class_310.method_1551();
        class_327 tr = client.field_1772;

        double animDx = 0.0, animDy = 0.0, animDz = 0.0;
        // Only class_742 entities get a head offset; all others keep a zero translation.
        if (entity instanceof class_742 acp) {
            double[] off = AnimHeadOffset.compute(acp, tickDelta);
            animDx = off[0]; animDy = off[1]; animDz = off[2];
        }

        if (packet != null) {
            if (existing == null) {
                existing = new BubbleChatRender(packet.getMessages(), client.method_1561(), tr, entity);
                bubbles.put(uuid, existing);
            } else {
                existing.updateMessages(packet.getMessages(), entity);
            }
            // Removing the packet means its messages are applied once; later frames leave the
            // bubble alone until a new packet arrives.
            packets.remove(uuid);
        }

        if (existing != null) {
            // The push/pop pair keeps the offset local, so the caller's matrix stack stays
            // balanced.
            matrices.method_22903();
            matrices.method_22904(animDx, animDy, animDz);
            existing.render(entity, matrices, vcp, light, tickDelta);
            matrices.method_22909();
            // Removal comes after drawing, so a finished bubble still appears on its last frame.
            if (existing.isRendered()) bubbles.remove(uuid);
        }

        // The flag alone is not enough: a client option must be off, the entity must pass a
        // visibility check, and the line-of-sight cache must report it seen by the local player.
        boolean isTyping = typingFlag
                && !client.field_1690.field_1842
                && !entity.method_5767()
                && client.field_1724 != null
                && LosCache.canSee(client.field_1724, entity);

        if (isTyping) {
            if (entity instanceof class_1657 player) {
                var renderData = MixinDataHolder.getPlayersRenderData();
                // The per-player render state is created on first use and reused on later frames.
                PlayerRenderData prd = renderData.computeIfAbsent(uuid, PlayerRenderData::new);
                double dist = client.method_1561().method_23168(entity);
                matrices.method_22903();
                matrices.method_22904(animDx, animDy, animDz);
                prd.render(dist, matrices, true, vcp, light,
                        client.method_1561(), tr, player);
                matrices.method_22909();
            } else {
                renderMobTypingDots(matrices, vcp, entity, uuid, light, tr);
            }
        }
    }

    private static void renderMobTypingDots(class_4587 matrices, class_4597 vcp,
                                              class_1309 entity, UUID uuid, int light, class_327 tr) {
        var typingTicks = MixinDataHolder.getTypingTicksMap();
        // The counter rises once per call for this entity. Calls 1–30 show one dot, 31–60 two,
        // 61–90 three. At 91 it resets to 0 and shows one dot, so the cycle is 91 calls long.
        int tick = typingTicks.getOrDefault(uuid, 0) + 1;
        typingTicks.put(uuid, tick);

        String message;
        if (tick <= 30) message = "§7 . ";
        else if (tick <= 60) message = "§7 . . ";
        else if (tick <= 90) message = "§7 . . . ";
        else { typingTicks.put(uuid, 0); message = "§7 . "; }

        class_310 client = class_310.method_1551();
        matrices.method_22903();
        // The label sits half a block above the entity's height.
        matrices.method_22904(0.0, entity.method_17682() + 0.5, 0.0);
        matrices.method_22907(client.method_1561().method_24197());
        // Negative x and y scale flips the glyphs upright toward the camera, at 0.025 units per
        // pixel.
        matrices.method_22905(-0.025F, -0.025F, 0.025F);
        Matrix4f mat = matrices.method_23760().method_23761();

        class_2561 text = class_2561.method_43470(message);
        int width = tr.method_27525(text);
        float opacity = client.field_1690.method_19343(0.25F);
        // With opacity 0.25 this gives 63 << 24, or 0x3F000000: a translucent black backdrop.
        int bg = (int)(opacity * 255.0F) << 24;

        // The first pass draws the text with the backdrop on one layer type. The second draws
        // opaque white (-1) with no background on the other, so the dots show over the backdrop.
        tr.method_30882(text, -width / 2, 0.0F, 0xFFFFFF, false, mat, vcp,
                class_327.class_6415.field_33994, bg, light);
        tr.method_30882(text, -width / 2, 0.0F, -1, false, mat, vcp,
                class_327.class_6415.field_33993, 0, light);
        matrices.method_22909();
    }
}
