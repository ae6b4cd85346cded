package ignis.bubblechat;

import host.BubbleChatExample;

import ignis.bubblechat.mixins.LivingEntityRendererMixin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The stand-in game as the tests drive it: one client, one world, the mod started once per test JVM. */
final class Host {
    /**
     * Static fields are initialised in order before the static block, so the mod starts once per
     * JVM, only after client, world and player are wired together.
     */
    static final class_310 client = new class_310(new File("target/test-run"));
    static final class_638 world = new class_638();
    static final class_746 player = new class_746(world);

    private static final LivingEntityRendererMixin<class_1309, class_583<class_1309>> renderer =
            new LivingEntityRendererMixin<>() {};

    static {
        client.field_1687 = world;
        client.field_1724 = player;
        client.field_1719 = player;
        world.addEntity(player);
        client.method_1561().field_4686.pos = player.method_5836(1.0F);
        // Started directly, not through fabric.mod.json as the example host does.
        new VotiveBubbleChatClientMod().onInitializeClient();
    }

    private Host() {}

    /** The entity enters the world at (x, 0, z); the local player stands at the origin. */
    static <T extends class_1297> T spawn(final T entity, final double x, final double z) {
        // Entities are never removed, so those spawned by earlier tests stay in the shared world.
        // The tests therefore pick distinct positions.
        entity.setPosition(x, 0, z);
        world.addEntity(entity);
        return entity;
    }

    static void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    static void join() {
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), new PacketSender() {}, client);
    }

    static void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
    }

    /** The server sends this JSON on the channel. */
    static void receive(final class_2960 channel, final String json) {
        ClientPlayNetworking.receive(channel, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * LivingEntityRenderer.render has drawn the entity: LivingEntityRendererMixin's handler runs at its end.
     * Returns what it drew.
     */
    static List<class_327.Draw> render(final class_1309 entity) {
        // Cleared first so the result holds only this entity's draws. The copy stays fixed when
        // later renders add more.
        client.field_1772.draws.clear();
        BubbleChatExample.call(LivingEntityRendererMixin.class, renderer, "votiveBubble$renderTail",
                entity, 0.0F, 1.0F, new class_4587(), new class_4597() {}, 0xF000F0, new CallbackInfo("render", false));
        return List.copyOf(client.field_1772.draws);
    }

    /** The texts drawn on the normal layer (the see-through copies left out). */
    static List<String> texts(final List<class_327.Draw> draws) {
        // Only the normal layer is kept, so each line appears once instead of alongside its
        // see-through copy.
        return draws.stream().filter(draw -> draw.layer() == class_327.class_6415.field_33993).map(class_327.Draw::text).toList();
    }
}
