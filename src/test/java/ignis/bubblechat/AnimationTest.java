/*
 * Checks animated chat text against the test font, which the width test shows draws every
 * character 6 px wide. The helpers clear the font's draw log, run AnimatedTextRendererV8 with the
 * default colour 0x123456 and read back each drawn character's text, colour and x. The tests cover
 * code and tag detection, colour resets, gradients, the typewriter limit, wrapping through
 * ChatMessagesWrapMixin and nested GuardRuntime guards.
 */
package ignis.bubblechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.BubbleChatExample;

import ignis.bubblechat.animations.AnimatedTextRendererV8;
import ignis.bubblechat.animations.AnimationTokens;
import ignis.bubblechat.animations.GuardRuntime;
import ignis.bubblechat.mixins.ChatMessagesWrapMixin;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_341;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Animated chat text: codes, tags, the per-character renderer and wrapped lines. */
class AnimationTest {

    private final class_327 textRenderer = new class_327();

    /**
     * Clears the log first because draws keeps growing across calls within a test; returns a copy
     * so later draws cannot change it.
     */
    private List<class_327.Draw> draw(final String raw) {
        textRenderer.draws.clear();
        AnimatedTextRendererV8.drawAnimated(textRenderer, new Matrix4f(), null, class_327.class_6415.field_33993, 0,
                raw, 0, 0, 0x123456, false, 0);
        return List.copyOf(textRenderer.draws);
    }

    private List<Integer> colours(final String raw) {
        return draw(raw).stream().map(class_327.Draw::color).toList();
    }

    /**
     * Rebuilds a wrapped line's text by visiting its code points in order; the visitor returns
     * true to keep going.
     */
    private static String string(final class_5481 line) {
        final StringBuilder text = new StringBuilder();
        line.accept((index, style, codePoint) -> {
            text.appendCodePoint(codePoint);
            return true;
        });
        return text.toString();
    }

    @Test
    void drawAnimatedDrawsEachCharacterInItsCodesColourAndReturnsTheWidth() {
        final int width = AnimatedTextRendererV8.drawAnimated(textRenderer, new Matrix4f(), null,
                class_327.class_6415.field_33993, 0, "&cred &jrainbow", 0, 0, 0xFFFFFF, false, 0);
        final List<class_327.Draw> draws = List.copyOf(textRenderer.draws);
        assertEquals("red rainbow", String.join("", draws.stream().map(class_327.Draw::text).toList()));
        // 66 is 11 visible characters times 6 px, since &c and &j add no width; the four
        // characters of "red " sit at x 0, 6, 12 and 18.
        assertEquals(66, width);
        for (int i = 0; i < 4; i++) {
            assertEquals(0xFFFF5555, draws.get(i).color());
            assertEquals(i * 6, draws.get(i).x());
        }
        assertNotEquals(draws.get(4).color(), draws.get(5).color(), "rainbow changes hue from letter to letter");
    }

    @Test
    void wrappedChatLinesKeepTheirAnimationCodes() {
        final class_5250 message = class_2561.method_43470("&wволна идёт по всему чату");
        final List<class_5481> lines = class_341.method_1850(message, 60, textRenderer);
        final CallbackInfoReturnable<List<class_5481>> cir = new CallbackInfoReturnable<>("breakRenderedChatMessageLines", true, lines);
        // The handler is invoked with a null target, so it is static. Width 60 fits ten 6 px
        // characters, and the first line "&wволна ид" counts its own code. The handler then puts
        // &w back before each continuation line.
        BubbleChatExample.call(ChatMessagesWrapMixin.class, null, "onBreakLines", message, 60, textRenderer, cir);
        assertEquals(List.of("&wволна ид", "&wёт по всем", "&wу чату"), cir.getReturnValue().stream().map(AnimationTest::string).toList());
    }

    @Test
    void shouldAnimateOnCodesAndTagsOnly() {
        for (final String animated : List.of("&jрадуга", "§Wволна", "<rainbow>ура", "конец</wiggle>", "<gradient:#f00>x")) {
            assertTrue(AnimationTokens.shouldAnimate(animated), animated);
        }
        for (final String plain : List.of("&cкрасный", "<b>жирный</b>", "просто текст", "<rainbow без конца")) {
            assertFalse(AnimationTokens.shouldAnimate(plain), plain);
        }
        assertFalse(AnimationTokens.shouldAnimate(null));
    }

    @Test
    void rendererResetsOnAmpersandRAndZwspZwnjAndReadsBothGradientForms() {
        // Both &r and the ZWSP+ZWNJ pair drop &c's 0xFFFF5555 back to the default 0x123456 with
        // full alpha, and the pair itself is not drawn.
        final List<Integer> reset = List.of(0xFFFF5555, 0xFFFF5555, 0xFF123456, 0xFF123456);
        assertEquals(reset, colours("&cab&rcd"));
        assertEquals(reset, colours("&cab\u200b\u200ccd"));
        assertEquals("abcd", String.join("", draw("&cab\u200b\u200ccd").stream().map(class_327.Draw::text).toList()));

        // The middle letter of three lies halfway between the two colours: green (0x55+0xAA)/2 =
        // 127 = 0x7F and blue 0x55/2 = 42 = 0x2A, rounded down. &gc6 is the short form without the
        // inner ampersands.
        final List<Integer> gradient = List.of(0xFFFF5555, 0xFFFF7F2A, 0xFFFFAA00);
        assertEquals(gradient, colours("&g&c&6abc"));
        assertEquals(gradient, colours("&gc6abc"));
        assertEquals(gradient, colours("xy&g&c&6abc").subList(2, 5), "a gradient after other text still starts at its first colour");
    }

    @Test
    void typewriterDrawsNoLetterItHasNotReached() {
        // typing progress stays under 30 letters: the last ten are never reached
        assertTrue(draw("&t" + "a".repeat(40)).size() <= 30);
    }

    @Test
    void nestedGuardRestoresTheOuterState() {
        assertFalse(GuardRuntime.isGuarded());
        final boolean outer = GuardRuntime.beginGuard();
        // The inner begin returns the state it found, true, so ending it leaves the guard on until
        // the outer one, which found false, ends.
        final boolean inner = GuardRuntime.beginGuard();
        GuardRuntime.endGuard(inner);
        assertTrue(GuardRuntime.isGuarded());
        GuardRuntime.endGuard(outer);
        assertFalse(GuardRuntime.isGuarded());
    }
}
