// The host's part, played through the stand-ins in stubs/: Fabric Loader starts the mod, the game ticks and renders,
// the server sends payloads. Not part of the mod jar.
//   args[0]: the bubble JSON's lines, as a JSON array (default: four sample lines)
//   args[1]: the text typed in the chat screen (default: "Привет всем")
package host;

import com.google.gson.JsonParser;

import ignis.bubblechat.mixins.ChatHudMixin;
import ignis.bubblechat.mixins.ChatScreenAccessor;
import ignis.bubblechat.mixins.LivingEntityRendererMixin;
import ignis.bubblechat.network.BubbleChatPayload;
import ignis.bubblechat.network.TypingPayload;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives the mod end to end from main: loader start, join, server payloads, frames, the typing
 * packet, key presses and the chat log. Each step relies on state left by the steps before it.
 */
public class BubbleChatExample {

    /** A chat screen as Mixin makes it: ChatScreenAccessor merged into class_408. */
    public static class ChatScreen extends class_408 implements ChatScreenAccessor {
        public ChatScreen(final String text) {
            super(text);
        }

        /**
         * Returns the screen's own field, so text cleared through the accessor in step 5 is the
         * same text the screen holds.
         */
        @Override
        public class_342 getChatField() {
            return field_2382;
        }
    }

    public static void main(final String[] args) throws Exception {
        // args[0] is pasted into the payload JSON as is, so it must already be a valid JSON array
        // of strings.
        final String lines = args.length > 0 ? args[0]
                : "[\"Алекс: &aПривет! Как дела?\",\"Алекс: Давно не виделись.\",\"Алекс: Пойдём в таверну?\",\"Алекс: Там сегодня бард.\"]";
        final String typed = args.length > 1 ? args[1] : "Привет всем";

        // 1. Fabric Loader: the client entrypoint named in fabric.mod.json
        try (var in = BubbleChatExample.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            // Only the first client entrypoint is started. A missing fabric.mod.json gives a null
            // stream, and a missing "entrypoints" or "client" key throws, before any game state
            // exists.
            final String entrypoint = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
            System.out.println("[loader] " + entrypoint + ".onInitializeClient()");
            ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
        }

        // 2. The game: a client, a local player, a second player a few blocks away and a mob; JOIN
        final class_310 client = new class_310(new File("target/example-run"));
        final class_638 world = new class_638();
        final class_746 player = new class_746(world);
        final class_742 alex = new class_742(world) {};
        final class_1309 mob = new class_1309(world) {};
        // Both are 5 blocks from the origin, where the local player stands: 3² + 4² = 5², as the
        // printed line says.
        alex.setPosition(3, 0, 4);
        mob.setPosition(-4, 0, 3);
        world.addEntity(player);
        world.addEntity(alex);
        world.addEntity(mob);
        // The world, player and camera entity are set before JOIN and before any payload arrives,
        // because the JOIN handlers and payload handlers receive this client.
        client.field_1687 = world;
        client.field_1724 = player;
        client.field_1719 = player;
        client.method_1561().field_4686.pos = player.method_5836(1.0F);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), new PacketSender() {}, client);
        System.out.println("[game] joined; second player 5 blocks away, mob 5 blocks away");

        // 3. The server: a bubble for the second player, typing for the mob, as bytes through the registered codecs
        final String bubble = "{\"uuid\":\"" + alex.method_5667() + "\",\"messages\":" + lines
                + ",\"voiceId\":\"eryk\",\"chatType\":\"normal\",\"voiceRadius\":16}";
        System.out.println("[server] votiverp:chat " + bubble);
        // The payload goes in as UTF-8 bytes through the registered codec, the same path a server
        // packet takes.
        ClientPlayNetworking.receive(BubbleChatPayload.ID.comp_2242(), bubble.getBytes(StandardCharsets.UTF_8));
        final String typing = "{\"uuid\":\"" + mob.method_5667() + "\",\"chatOpened\":true}";
        System.out.println("[server] votivemods:chat " + typing);
        ClientPlayNetworking.receive(TypingPayload.ID.comp_2242(), typing.getBytes(StandardCharsets.UTF_8));

        // 4. About two seconds of ticks and frames; LivingEntityRendererMixin runs at the end of each entity's render
        final LivingEntityRendererMixin<class_1309, class_583<class_1309>> renderer = new LivingEntityRendererMixin<>() {};
        final class_327 textRenderer = client.field_1772;
        // The bubble types by elapsed real time (the tests also wait with Thread.sleep). The 250
        // ms sleep is what lets the text grow between frames: 8 × 250 ms is about two seconds.
        for (int frame = 1; frame <= 8; frame++) {
            Thread.sleep(250);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            final StringBuilder shown = new StringBuilder("[frame " + frame + "]");
            for (final class_1297 entity : world.method_18112()) {
                // Cleared for each entity, so the collected texts belong to that entity only.
                textRenderer.draws.clear();
                // A fresh matrix stack for every call, so no transform carries over from one
                // entity to the next.
                call(LivingEntityRendererMixin.class, renderer, "votiveBubble$renderTail", entity, 0.0F, 1.0F,
                        new class_4587(), new class_4597() {}, 0xF000F0, new CallbackInfo("render", false));
                // Keeps draw order and collapses text drawn more than once, such as the
                // see-through copy of a line.
                final Set<String> texts = new LinkedHashSet<>();
                textRenderer.draws.forEach(draw -> texts.add('"' + draw.text() + '"'));
                // Any entity other than the second player is labelled as the mob. The local player
                // draws nothing here, so it adds nothing.
                if (!texts.isEmpty()) shown.append(entity == alex ? " над игроком " : " над мобом ").append(texts);
            }
            final Set<String> sounds = new LinkedHashSet<>();
            client.method_1483().playing.forEach(sound -> sounds.add(((class_1109) sound).sound.method_14833().toString()));
            System.out.println(shown + " звуки " + sounds);
        }

        // 5. A chat screen with text, then cleared: the typing packet the client sends
        final ChatScreen screen = new ChatScreen(typed);
        client.field_1755 = screen;
        // Counts the packets already sent, so each printSent shows only the ones the last ticks
        // produced.
        int printed = ClientPlayNetworking.SENT.size();
        tick(client, 2);
        printed = printSent(printed, "(chat field: \"" + typed + "\")");
        screen.getChatField().method_1852("");
        tick(client, 2);
        printSent(printed, "(chat field cleared)");
        // The screen is closed again so the later ticks no longer see a chat field.
        client.field_1755 = null;

        // 6. V pressed three times
        final class_304 key = KeyBindingHelper.REGISTERED.get(0);
        for (int press = 1; press <= 3; press++) {
            // Messages are cleared so each printed line shows only this press's action-bar text. A
            // press and a release get one tick each.
            player.receivedMessages.clear();
            key.method_23481(true);
            tick(client, 1);
            key.method_23481(false);
            tick(client, 1);
            System.out.println("[V " + press + "] " + player.receivedMessages + " hudHidden=" + client.field_1690.field_1842);
        }

        // 7. An RP chat line through ChatHud.addMessage, then DISCONNECT and the day log
        final Object shownLine = call(ChatHudMixin.class, new ChatHudMixin(), "votiveChat$logAndStrip",
                class_2561.method_43470("\u200b\u200b&aАлекс: Увидимся в таверне!"));
        System.out.println("[chat] " + ((class_2561) shownLine).getString());
        // DISCONNECT closes the day log. Lines logged after it are not written, so the file is
        // read only now.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
        // One log file per local date under the run directory.
        final Path log = Path.of("target/example-run/Логи для СС", LocalDate.now() + ".txt");
        System.out.println("[log] " + log);
        Files.readAllLines(log).forEach(line -> System.out.println("  " + line));
    }

    private static void tick(final class_310 client, final int ticks) {
        for (int i = 0; i < ticks; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** Prints each packet the client sent after the first {@code from}, decoded as the receiving side does; returns how many there are now. */
    private static int printSent(final int from, final String label) {
        final var sent = ClientPlayNetworking.SENT;
        if (sent.size() == from) System.out.println("[client → server] (nothing sent)   " + label);
        // Every sent packet is decoded as a typing packet. Any other packet type sent by the
        // client would not decode here.
        for (int i = from; i < sent.size(); i++) System.out.println("[client → server] " + TypingPayload.CODEC.decode(sent.get(i)).json() + "   " + label);
        return sent.size();
    }

    /** Calls a mixin's handler as Mixin does once it is merged into the target. */
    public static Object call(final Class<?> mixin, final Object target, final String name, final Object... args) {
        // The first declared method with that name wins. Overloads are not told apart, so args
        // must fit that method. For a static handler the target is ignored and may be null.
        for (final Method method : mixin.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (final ReflectiveOperationException e) {
                    // An exception thrown inside the handler arrives wrapped by invoke and leaves
                    // here as IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no handler " + name);
    }
}
