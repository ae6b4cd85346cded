/*
 * Renders chat text with animated effects, one character at a time. drawAnimated takes a raw
 * string containing '&' or '§' codes and looks up, or builds with parseText and caches, a list of
 * styled segments. It then walks every character, sums a time-based position offset, picks a color
 * from the segment's flags, passes the glyph on for drawing and advances a cursor by its measured
 * width. parseText is a single-pass state machine: codes update a set of current flags, which are
 * copied into a segment when its first visible character arrives. The apply helpers, hsbToRgb and
 * interpolateColor are pure functions of the clock, the character index and the input color.
 */
package ignis.bubblechat.animations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_156;
import net.minecraft.class_327;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

public class AnimatedTextRendererV8 {

    private static final int PARSE_CACHE_MAX = 256;
    /**
     * Maps each raw string to its parsed segments. The lists are shared between draw calls and
     * threads, so they must not be modified after insertion.
     */
    private static final ConcurrentHashMap<String, List<TextSegment>> PARSE_CACHE = new ConcurrentHashMap<>(128);

    /**
     * Makes every string be parsed again on its next draw.
     */
    public static void clearCache() {
        PARSE_CACHE.clear();
    }

    /**
     * Pre-built one-character strings for ASCII, so drawing common text creates no new strings;
     * EXTENDED_CHAR_CACHE below fills in other characters on demand.
     */
    private static final String[] CHAR_CACHE = new String[128];
    /**
     * Gains one entry per distinct non-ASCII, non-surrogate character ever drawn, and nothing here
     * clears it.
     */
    private static final Map<Character, String> EXTENDED_CHAR_CACHE = new ConcurrentHashMap<>();

    static {
        for (int i = 0; i < 128; i++) {
            CHAR_CACHE[i] = String.valueOf((char) i);
        }
    }

    /**
     * One run of text with a single uniform style; parseText fills it and drawAnimated only reads
     * it. Several flags can be on together. Some flags only move characters, some only change
     * color, and sparkle, flame and glitch do both.
     */
    public static class TextSegment {
        public String text = "";
        /**
         * Used only while parsing; it is set to null once the segment list is complete, so later
         * code must read text instead.
         */
        private StringBuilder textBuilder = new StringBuilder(32);

        /**
         * null means drawAnimated uses its fallbackColor argument.
         */
        public Integer color = null;

        public boolean rainbow = false;
        public boolean pulse = false;
        public boolean wiggle = false;
        public boolean shimmer = false;
        public boolean vibrate = false;

        public boolean sparkle = false;
        public boolean flame = false;
        public boolean ice = false;
        public boolean magicGlow = false;
        public boolean divine = false;

        public boolean typewriter = false;
        public boolean fade = false;
        public boolean unravel = false;

        public boolean shake = false;
        public boolean glitch = false;

        public boolean drip = false;
        public boolean whisper = false;

        /**
         * A gradient applies only when this flag and both end colors are set, and rainbow still
         * takes precedence over it.
         */
        public boolean gradient = false;
        public Integer gradientStart = null;
        public Integer gradientEnd = null;

        @Override
        public String toString() {
            // Shows only the color and the first five effect flags; the other flags are not
            // printed.
            return String.format("Seg[text='%s', color=%s, r=%s, p=%s, w=%s, s=%s, v=%s, +new]",
                    text,
                    color != null ? String.format("#%06X", color) : "null",
                    rainbow, pulse, wiggle, shimmer, vibrate);
        }
    }

    /**
     * Returns 0 for null or empty input without touching the cache or the guard. Otherwise each
     * code point is drawn at the cursor plus its animation offset, and the result is the total
     * horizontal advance. charIndex counts code points across all segments, so effects with a
     * phase per index keep flowing across segment boundaries.
     */
    public static int drawAnimated(class_327 tr, Matrix4f matrix, class_4597 vertices,
                                   class_327.class_6415 layerType, int light, String raw,
                                   float x, float y, int fallbackColor, boolean shadow, int backgroundColor) {

        if (raw == null || raw.isEmpty()) {
            return 0;
        }

        // A cached list is the same instance on every call; the loop below only reads it.
        List<TextSegment> segments = PARSE_CACHE.get(raw);
        if (segments == null) {
            segments = parseText(raw);
            // Eviction is all-or-nothing: once 256 strings are stored, the whole map is emptied
            // before the new entry goes in. This bounds memory without tracking which entries were
            // used recently.
            if (PARSE_CACHE.size() >= PARSE_CACHE_MAX) {
                PARSE_CACHE.clear();
            }
            PARSE_CACHE.put(raw, segments);
        }

        // Read once per call, so every character in this draw shares one time value. All effects
        // treat it as milliseconds.
        long nowMs = class_156.method_658();
        float cursor = x;
        int charIndex = 0;

        // A guard is opened only when the caller has not already opened one, and the finally block
        // closes it only in that case. A nested call therefore never ends an outer caller's guard,
        // and the guard is still closed if drawing throws.
        boolean wasGuarded = GuardRuntime.isGuarded();
        if (!wasGuarded) {
            GuardRuntime.beginGuard();
        }

        try {
            for (TextSegment segment : segments) {
                if (segment.text.isEmpty()) continue;

                for (int i = 0; i < segment.text.length(); i++) {
                    char c = segment.text.charAt(i);
                    String charStr;

                    // ASCII comes from the fixed array, other BMP characters come from the lazily
                    // filled map, and surrogates are handled as code points.
                    if (c < 128) {
                        charStr = CHAR_CACHE[c];
                    } else if (Character.isSurrogate(c)) {
                        charStr = new String(Character.toChars(segment.text.codePointAt(i)));
                        i += charStr.length() - 1;
                    } else {
                        charStr = EXTENDED_CHAR_CACHE.computeIfAbsent(c, ch -> String.valueOf(ch));
                    }

                    // Offsets from every enabled motion effect are summed, so wiggle plus shake
                    // moves a character by both displacements.
                    float dx = 0f, dy = 0f;

                    if (segment.wiggle) {
                        // Milliseconds are reduced modulo 1,000,000 and turned into seconds (0 to
                        // 1000), which keeps the float arguments to sin and cos small. Each
                        // animation jumps once when this window wraps around.
                        float time = (nowMs % 1000000) / 1000.0f;
                        dy += (float) Math.sin(time * 8f + charIndex * 0.5f) * 1.5f;
                        dx += (float) Math.cos(time * 5.6f + charIndex * 0.3f) * 0.5f;
                    }

                    if (segment.vibrate) {
                        float time = (nowMs % 1000000) / 1000.0f;
                        dx += (float) Math.sin(time * 15f + charIndex * 1.7f) * 0.8f;
                        dy += (float) Math.cos(time * 15f + charIndex * 2.3f) * 0.5f;
                    }

                    if (segment.shake) {
                        float time = (nowMs % 1000000) / 1000.0f;
                        dx += (float) Math.sin(time * 25f + charIndex * 2.5f) * 2.0f;
                        dy += (float) Math.cos(time * 25f + charIndex * 3.1f) * 1.5f;
                    }

                    if (segment.flame) {
                        float time = (nowMs % 1000000) / 1000.0f;
                        // The constant -0.5 moves the centre of the vertical flicker by half a
                        // unit.
                        dy += (float) Math.sin(time * 10f + charIndex * 0.7f) * 2.0f - 0.5f;
                        dx += (float) Math.sin(time * 8f + charIndex * 0.9f) * 0.8f;
                    }

                    if (segment.sparkle) {
                        float time = (nowMs % 1000000) / 1000.0f;
                        // The product of two waves at different rates lies in -1..1 and twitches
                        // irregularly, moving a character up to 0.6 sideways and 0.4 vertically.
                        float sparkle = (float)(Math.sin(time * 20f + charIndex * 1.3f) *
                                Math.cos(time * 17f + charIndex * 0.8f));
                        dx += sparkle * 0.6f;
                        dy += sparkle * 0.4f;
                    }

                    if (segment.drip) {
                        // charIndex % 3 steps characters in a repeating 0, 1.5, 3.0 pattern, with
                        // a slow 0.2 sway on top. For example, index 5 gives level 2 and a 3.0
                        // offset.
                        int level = charIndex % 3;
                        dy += level * 1.5f;
                        float time = (nowMs % 1000000) / 1000.0f;
                        dy += (float) Math.sin(time * 2f + charIndex * 0.5f) * 0.2f;
                    }

                    if (segment.unravel) {
                        float time = (nowMs % 1000000) / 1000.0f;
                        // Each character starts 0.05 s after the previous one, and the cycle
                        // repeats every 2 s. While progress is below 0.5, the character is pushed
                        // sideways by an amount shrinking from 10 to 0. Example: time 0.3 s and
                        // charIndex 2 give progress 0.2, so dx = (1 - 0.4) * 10 = 6.
                        float unravelProgress = Math.min(1.0f, (time - charIndex * 0.05f) % 2.0f);
                        if (unravelProgress < 0.5f) {
                            dx += (1.0f - unravelProgress * 2.0f) * 10.0f;
                        }
                    }

                    if (segment.glitch) {
                        float time = (nowMs % 1000000) / 1000.0f;
                        float glitchChance = (float)Math.sin(time * 30f + charIndex * 5f);
                        if (glitchChance > 0.8f) {
                            // The seed changes every 50 ms and differs per character, so a jump
                            // holds still within each 50 ms window. Masking to 31 bits and
                            // dividing by Integer.MAX_VALUE gives rx and ry in 0..1, which map to
                            // a displacement of -2..2.
                            long seed = (nowMs / 50) * 31L + (charIndex * 17);
                            float rx = (float)((seed * 1103515245L + 12345L) & 0x7FFFFFFFL) / Integer.MAX_VALUE;
                            float ry = (float)((seed * 48271L + 65537L) & 0x7FFFFFFFL) / Integer.MAX_VALUE;
                            dx += (rx * 4f - 2f);
                            dy += (ry * 4f - 2f);
                        }
                    }

                    int color;

                    // Rainbow takes precedence over gradient. Both bypass the base color and every
                    // filter below, including typewriter and glitch; only the plain-color branch
                    // runs the filters.
                    if (segment.rainbow) {
                        float time = (nowMs % 1000000) / 1000.0f;
                        // The hue makes a full turn every 5 s, and each character sits 0.1 ahead
                        // of the previous one, so ten consecutive characters span the whole wheel.
                        float hue = ((time * 0.2f + charIndex * 0.1f) % 1.0f);
                        color = hsbToRgb(hue, 1.0f, 1.0f);
                    } else if (segment.gradient && segment.gradientStart != null && segment.gradientEnd != null) {
                        // Uses the position i within this segment rather than charIndex, so each
                        // segment starts again at its start color. For "abc", i = 0, 1, 2 gives
                        // progress 0, 0.5, 1. A single character gives 0 / 1 = 0 and shows only
                        // the start color.
                        float progress = (float)i / Math.max(1, segment.text.length() - 1);
                        color = interpolateColor(segment.gradientStart, segment.gradientEnd, progress);
                    } else {
                        color = segment.color != null ? segment.color : fallbackColor;
                        // Alpha is forced to 0xFF, so even black becomes 0xFF000000 and is never
                        // confused with the hidden value 0 checked below.
                        color = color & 0xFFFFFF | 0xFF000000;

                        // Filters run in a fixed order, each taking the previous result; for
                        // instance pulse dims the color before ice tints it. Changing the order
                        // changes the output whenever several flags are set.
                        if (segment.pulse) {
                            color = applyPulse(nowMs, color);
                        }
                        if (segment.shimmer) {
                            color = applyShimmer(nowMs, charIndex, color);
                        }
                        if (segment.ice) {
                            color = applyIce(nowMs, charIndex, color);
                        }
                        if (segment.magicGlow) {
                            color = applyMagicGlow(nowMs, charIndex, color);
                        }
                        if (segment.divine) {
                            color = applyDivine(nowMs, charIndex, color);
                        }
                        if (segment.sparkle) {
                            color = applySparkle(nowMs, charIndex, color);
                        }
                        if (segment.flame) {
                            color = applyFlame(nowMs, charIndex, color);
                        }
                        if (segment.fade) {
                            color = applyFade(nowMs, charIndex, color);
                        }
                        if (segment.whisper) {
                            color = applyWhisper(nowMs, color);
                        }

                        // Typewriter runs after the brightness filters, so a hidden character
                        // becomes 0 whatever they produced. Glitch runs last and, when it
                        // triggers, replaces even that 0 with an opaque pseudo-random color.
                        if (segment.typewriter) {
                            color = applyTypewriter(nowMs, charIndex, color);
                        }

                        if (segment.glitch) {
                            color = applyGlitch(nowMs, charIndex, color);
                        }
                    }

                    // The width is measured from the plain glyph string, so dx and dy never change
                    // the spacing or the returned width.
                    int charWidth = tr.method_1727(charStr);

                    if (color != 0) { // 0 - невидимый (typewriter), рендерер сделал бы его чёрным
                        tr.method_27521(charStr, cursor + dx, y + dy, color, shadow,
                                matrix, vertices, layerType, backgroundColor, light);
                    }

                    // The cursor moves on by the full width even for hidden characters, so
                    // typewriter text keeps its final layout while it is revealed.
                    cursor += charWidth;
                    charIndex++;
                }
            }

            // The result is the sum of the measured widths; animation offsets do not contribute.
            return (int)(cursor - x);
        } finally {
            if (!wasGuarded) {
                GuardRuntime.endGuard(false);
            }
        }
    }

    /**
     * Scans raw once: codes update the current flags, and each segment copies those flags when its
     * first character is appended. Any code that changes style first closes the segment in
     * progress if it has text. Each segment is therefore uniform and never empty, and codes placed
     * before any text simply accumulate.
     */
    private static List<TextSegment> parseText(String raw) {
        List<TextSegment> segments = new ArrayList<>();
        TextSegment current = new TextSegment();
        Integer currentColor = null;
        boolean currentRainbow = false;
        boolean currentPulse = false;
        boolean currentWiggle = false;
        boolean currentShimmer = false;
        boolean currentVibrate = false;
        boolean currentSparkle = false;
        boolean currentFlame = false;
        boolean currentIce = false;
        boolean currentMagicGlow = false;
        boolean currentDivine = false;
        boolean currentTypewriter = false;
        boolean currentFade = false;
        boolean currentUnravel = false;
        boolean currentShake = false;
        boolean currentGlitch = false;
        boolean currentDrip = false;
        boolean currentWhisper = false;
        boolean currentGradient = false;
        Integer currentGradientStart = null;
        Integer currentGradientEnd = null;

        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);

            // The pair U+200B U+200C acts as a full reset like &r; both chars are consumed by the
            // extra i++ plus the loop step.
            if (ch == '\u200B' && i + 1 < raw.length() && raw.charAt(i + 1) == '\u200C') {
                if (current.textBuilder.length() > 0) {
                    current.text = current.textBuilder.toString();
                    segments.add(current);
                    current = new TextSegment();
                }
                currentColor = null;
                currentRainbow = false;
                currentPulse = false;
                currentWiggle = false;
                currentShimmer = false;
                currentVibrate = false;
                currentSparkle = false;
                currentFlame = false;
                currentIce = false;
                currentMagicGlow = false;
                currentDivine = false;
                currentTypewriter = false;
                currentFade = false;
                currentUnravel = false;
                currentShake = false;
                currentGlitch = false;
                currentDrip = false;
                currentWhisper = false;
                currentGradient = false;
                currentGradientStart = null;
                currentGradientEnd = null;
                i++;
                continue;
            }

            // A prefix starts a code only when another character follows it, so a trailing '&' or
            // '§' stays as text. The code is lowercased, so &R and &r behave the same.
            if ((ch == '&' || ch == '§') && i + 1 < raw.length()) {
                char code = Character.toLowerCase(raw.charAt(i + 1));

                // Reset turns off every effect and the color, so the text that follows uses
                // fallbackColor with no animation.
                if (code == 'r') {
                    if (current.textBuilder.length() > 0) {
                        current.text = current.textBuilder.toString();
                        segments.add(current);
                        current = new TextSegment();
                    }
                    currentColor = null;
                    currentRainbow = false;
                    currentPulse = false;
                    currentWiggle = false;
                    currentShimmer = false;
                    currentVibrate = false;

                    currentSparkle = false;
                    currentFlame = false;
                    currentIce = false;
                    currentMagicGlow = false;
                    currentDivine = false;
                    currentTypewriter = false;
                    currentFade = false;
                    currentUnravel = false;
                    currentShake = false;
                    currentGlitch = false;
                    currentDrip = false;
                    currentWhisper = false;
                    currentGradient = false;
                    currentGradientStart = null;
                    currentGradientEnd = null;

                    i++;
                    continue;
                }

                // A color code sets the base color and cancels gradient and rainbow, but leaves
                // motion and other effects on. For example, "&w&chi" draws "hi" wiggling in
                // 0xFF5555.
                if (VANILLA_COLORS.containsKey(code)) {
                    if (current.textBuilder.length() > 0) {
                        current.text = current.textBuilder.toString();
                        segments.add(current);
                        current = new TextSegment();
                    }
                    currentColor = VANILLA_COLORS.get(code);
                    currentGradient = false;
                    currentGradientStart = null;
                    currentGradientEnd = null;
                    currentRainbow = false;
                    i++;
                    continue;
                }

                // Two gradient forms are accepted. The compact "&gcf" reads the codes at i+2 and
                // i+3 and consumes four chars, giving 0xFF5555 to 0xFFFFFF. The long form "&g&c&f"
                // reads the codes at i+3 and i+5 and consumes six chars. If neither form matches,
                // 'g' reaches the switch and is not handled.
                if (code == 'g' && i + 3 < raw.length()) {
                    char nextChar1 = raw.charAt(i + 2);
                    char nextChar2 = raw.charAt(i + 3);

                    if ((nextChar1 == '&' || nextChar1 == '§') && i + 4 < raw.length() &&
                            (raw.charAt(i + 4) == '&' || raw.charAt(i + 4) == '§') && i + 5 < raw.length()) {

                        char colorCode1 = Character.toLowerCase(raw.charAt(i + 3));
                        char colorCode2 = Character.toLowerCase(raw.charAt(i + 5));

                        if (VANILLA_COLORS.containsKey(colorCode1) && VANILLA_COLORS.containsKey(colorCode2)) {
                            if (current.textBuilder.length() > 0) {
                                current.text = current.textBuilder.toString();
                                segments.add(current);
                                current = new TextSegment();
                            }
                            currentGradient = true;
                            currentGradientStart = VANILLA_COLORS.get(colorCode1);
                            currentGradientEnd = VANILLA_COLORS.get(colorCode2);
                            currentRainbow = false;
                            i += 5;
                            continue;
                        }
                    } else if (VANILLA_COLORS.containsKey(nextChar1) && VANILLA_COLORS.containsKey(nextChar2)) {
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentGradient = true;
                        currentGradientStart = VANILLA_COLORS.get(nextChar1);
                        currentGradientEnd = VANILLA_COLORS.get(nextChar2);
                        currentRainbow = false;
                        i += 3;
                        continue;
                    }
                }

                // Each effect code closes the current segment and switches its flag on. Effects
                // stay on until a reset. Rainbow turns off pulse and shimmer, and pulse or shimmer
                // turn off rainbow, but pulse and shimmer can be on together.
                boolean handled = true;
                switch (code) {
                    case 'j':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentRainbow = true;
                        currentPulse = false;
                        currentShimmer = false;
                        break;
                    case 'h':
                    case 'p':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentPulse = true;
                        currentRainbow = false;
                        break;
                    case 'w':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentWiggle = true;
                        break;
                    case 'v':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentVibrate = true;
                        break;
                    case 'z':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentShimmer = true;
                        currentRainbow = false;
                        break;
                    case 's':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentSparkle = true;
                        break;
                    case 'y':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentFlame = true;
                        break;
                    case 'q':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentIce = true;
                        break;
                    case '+':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentMagicGlow = true;
                        break;
                    case 'i':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentDivine = true;
                        break;
                    case 't':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentTypewriter = true;
                        break;
                    case '=':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentFade = true;
                        break;
                    case 'u':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentUnravel = true;
                        break;
                    case '!':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentShake = true;
                        break;
                    case '*':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentGlitch = true;
                        break;

                    case 'x':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentDrip = true;
                        break;
                    case '-':
                        if (current.textBuilder.length() > 0) {
                            current.text = current.textBuilder.toString();
                            segments.add(current);
                            current = new TextSegment();
                        }
                        currentWhisper = true;
                        break;
                    // An unrecognized code, including a failed &g, is not consumed. The prefix
                    // falls through and is appended as text, and the following char is handled on
                    // the next iteration.
                    default:
                        handled = false;
                        break;
                }
                if (handled) {
                    i++;
                    continue;
                }
            }

            // A lone zero-width marker char is dropped rather than stored in the text.
            if (ch == '\u200B' || ch == '\u200C') {
                continue;
            }

            // Style is copied only when a segment gets its first char. Every later flag change
            // goes through a flush first, so this copy stays valid for the whole segment.
            if (current.textBuilder.length() == 0) {
                current.color = currentColor;
                current.rainbow = currentRainbow;
                current.pulse = currentPulse;
                current.wiggle = currentWiggle;
                current.shimmer = currentShimmer;
                current.vibrate = currentVibrate;
                current.sparkle = currentSparkle;
                current.flame = currentFlame;
                current.ice = currentIce;
                current.magicGlow = currentMagicGlow;
                current.divine = currentDivine;
                current.typewriter = currentTypewriter;
                current.fade = currentFade;
                current.unravel = currentUnravel;
                current.shake = currentShake;
                current.glitch = currentGlitch;
                current.drip = currentDrip;
                current.whisper = currentWhisper;
                current.gradient = currentGradient;
                current.gradientStart = currentGradientStart;
                current.gradientEnd = currentGradientEnd;
            }

            current.textBuilder.append(ch);
        }

        // Text after the last code forms the final segment.
        if (current.textBuilder.length() > 0) {
            current.text = current.textBuilder.toString();
            current.textBuilder = null;
            segments.add(current);
        }

        for (TextSegment seg : segments) {
            seg.textBuilder = null;  // буферы больше не нужны, текст уже собран
        }

        return segments;
    }

    /**
     * Keys are the digits and lowercase a to f; values are 24-bit RGB without alpha. drawAnimated
     * adds full alpha to them, and interpolateColor sets it on its result.
     */
    private static final Map<Character, Integer> VANILLA_COLORS = new HashMap<>();
    static {
        VANILLA_COLORS.put('0', 0x000000);
        VANILLA_COLORS.put('1', 0x0000AA);
        VANILLA_COLORS.put('2', 0x00AA00);
        VANILLA_COLORS.put('3', 0x00AAAA);
        VANILLA_COLORS.put('4', 0xAA0000);
        VANILLA_COLORS.put('5', 0xAA00AA);
        VANILLA_COLORS.put('6', 0xFFAA00);
        VANILLA_COLORS.put('7', 0xAAAAAA);
        VANILLA_COLORS.put('8', 0x555555);
        VANILLA_COLORS.put('9', 0x5555FF);
        VANILLA_COLORS.put('a', 0x55FF55);
        VANILLA_COLORS.put('b', 0x55FFFF);
        VANILLA_COLORS.put('c', 0xFF5555);
        VANILLA_COLORS.put('d', 0xFF55FF);
        VANILLA_COLORS.put('e', 0xFFFF55);
        VANILLA_COLORS.put('f', 0xFFFFFF);
    }

    /**
     * Scales RGB by 0.6 + 0.4·sin(2πt), a factor from 0.2 to 1.0 with a one-second period, the
     * same for every character. Alpha is kept from the input. Example: 0xFF5555 at factor 0.5
     * gives r 127, and g and b 42.
     */
    private static int applyPulse(long ms, int color) {
        float time = (ms % 1000000) / 1000.0f;
        float pulse = 0.6f + 0.4f * (float) Math.sin(time * Math.PI * 2);
        int r = (int) (((color >> 16) & 0xFF) * pulse);
        int g = (int) (((color >> 8) & 0xFF) * pulse);
        int b = (int) ((color & 0xFF) * pulse);
        int a = (color >> 24) & 0xFF;
        return (a << 24) | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /**
     * The factor 0.7 + 0.3·sin(3πt + 0.5·index) lies in 0.4..1.0 with a period of 2/3 s. The phase
     * per index makes the brightening travel along the text.
     */
    private static int applyShimmer(long ms, int index, int color) {
        float time = (ms % 1000000) / 1000.0f;
        float shimmer = 0.7f + 0.3f * (float) Math.sin(time * Math.PI * 3 + index * 0.5f);
        int r = (int) (((color >> 16) & 0xFF) * shimmer);
        int g = (int) (((color >> 8) & 0xFF) * shimmer);
        int b = (int) ((color & 0xFF) * shimmer);
        int a = (color >> 24) & 0xFF;
        return (a << 24) | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /**
     * Sector-based HSB conversion returning an opaque ARGB int. h is first wrapped into 0..1, so
     * negative or large hues are accepted. Example with s = b = 1 and h = 0.1: i = 0, f = 0.6 and
     * t = 0.6, giving r 255, g 153, b 0, that is 0xFFFF9900.
     */
    private static int hsbToRgb(float h, float s, float b) {
        h = h % 1.0f;
        if (h < 0) h += 1.0f;

        float r = 0, g = 0, bl = 0;
        int i = (int)(h * 6);
        float f = h * 6 - i;
        float p = b * (1 - s);
        float q = b * (1 - s * f);
        float t = b * (1 - s * (1 - f));

        switch (i % 6) {
            case 0: r = b; g = t; bl = p; break;
            case 1: r = q; g = b; bl = p; break;
            case 2: r = p; g = b; bl = t; break;
            case 3: r = p; g = q; bl = b; break;
            case 4: r = t; g = p; bl = b; break;
            case 5: r = b; g = p; bl = q; break;
        }

        return 0xFF000000 |
                ((int)(r * 255) << 16) |
                ((int)(g * 255) << 8) |
                (int)(bl * 255);
    }

    /**
     * Clamps progress to 0..1, blends each channel linearly with truncation, and ignores the input
     * alpha. Example: 0xFF5555 to 0xFFFFFF at 0.5 gives r 255, and g and b 85 + 170·0.5 = 170, so
     * the result is 0xFFFFAAAA.
     */
    private static int interpolateColor(int color1, int color2, float progress) {
        progress = Math.max(0.0f, Math.min(1.0f, progress));

        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        int r = (int)(r1 + (r2 - r1) * progress);
        int g = (int)(g1 + (g2 - g1) * progress);
        int b = (int)(b1 + (b2 - b1) * progress);

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * A factor of 0.6..1.0, then channel weights 0.9, 0.95 and 1.1, tint toward blue. White at
     * factor 1 becomes r 229 and g 242, while b 280 is clamped to 255.
     */
    private static int applyIce(long ms, int index, int color) {
        float time = (ms % 1000000) / 1000.0f;
        float shimmer = 0.8f + 0.2f * (float) Math.sin(time * 5 + index * 0.8f);

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        r = (int)(r * shimmer * 0.9f);
        g = (int)(g * shimmer * 0.95f);
        b = (int)(b * shimmer * 1.1f);

        return 0xFF000000 | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /**
     * A factor of 0.4..1.0 with weights 1.1, 0.9 and 1.15 raises red and blue over green; the
     * per-index phase staggers the glow.
     */
    private static int applyMagicGlow(long ms, int index, int color) {
        float time = (ms % 1000000) / 1000.0f;
        float glow = 0.7f + 0.3f * (float) Math.sin(time * 4 + index * 0.5f);

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        r = (int)(r * glow * 1.1f);
        g = (int)(g * glow * 0.9f);
        b = (int)(b * glow * 1.15f);

        return 0xFF000000 | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /**
     * A gentle factor of 0.7..1.0 with a period of about 3.1 s, and weights 1.2, 1.1 and 0.8, warm
     * the color by raising red and green and lowering blue.
     */
    private static int applyDivine(long ms, int index, int color) {
        float time = (ms % 1000000) / 1000.0f;
        float glow = 0.85f + 0.15f * (float) Math.sin(time * 2 + index * 0.3f);

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        r = (int)(r * glow * 1.2f);
        g = (int)(g * glow * 1.1f);
        b = (int)(b * glow * 0.8f);

        return 0xFF000000 | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /**
     * The product of two waves lies in -1..1 and exceeds 0.7 only briefly, giving short flashes
     * 30% brighter, clamped at 255. Otherwise only the alpha is set to full.
     */
    private static int applySparkle(long ms, int index, int color) {
        float time = (ms % 1000000) / 1000.0f;

        float sparkle = (float)(
                Math.sin(time * 15 + index * 2f) *
                        Math.cos(time * 12 + index * 1.5f)
        );

        float brightness = sparkle > 0.7f ? 1.3f : 1.0f;

        int r = (int)(((color >> 16) & 0xFF) * brightness);
        int g = (int)(((color >> 8) & 0xFF) * brightness);
        int b = (int)((color & 0xFF) * brightness);

        return 0xFF000000 | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /**
     * A factor of 0.4..1.0 with weights 1.2, 0.8 and 0.5 shifts the color toward red and cuts blue
     * hardest; the phase per index makes the flicker run along the text.
     */
    private static int applyFlame(long ms, int index, int color) {
        float time = (ms % 1000000) / 1000.0f;
        float flame = 0.7f + 0.3f * (float) Math.sin(time * 8 + index * 1.0f);

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        r = (int)(r * flame * 1.2f);
        g = (int)(g * flame * 0.8f);
        b = (int)(b * flame * 0.5f);

        return 0xFF000000 | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /**
     * abs(sin) keeps the factor between 0.3 and 1.0, and it rises and falls about every 2.1 s,
     * offset a little per character.
     */
    private static int applyFade(long ms, int index, int color) {
        float time = (ms % 1000000) / 1000.0f;
        float fade = 0.3f + 0.7f * (float) Math.abs(Math.sin(time * 1.5f + index * 0.2f));

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        r = (int)(r * fade);
        g = (int)(g * fade);
        b = (int)(b * fade);

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Dims to between 20% and 40% brightness, with a period of about 2.1 s, identically for all
     * characters because there is no index term.
     */
    private static int applyWhisper(long ms, int color) {
        float time = (ms % 1000000) / 1000.0f;
        float whisper = 0.3f + 0.1f * (float) Math.sin(time * 3);

        int r = (int)(((color >> 16) & 0xFF) * whisper);
        int g = (int)(((color >> 8) & 0xFF) * whisper);
        int b = (int)((color & 0xFF) * whisper);

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * (5t) mod 30 reveals five characters per second and starts again every 6 s. index counts from
     * the start of the whole string, so the reveal begins at the first character, not the segment.
     * Since progress stays below 30, an index of 30 or more is never revealed.
     */
    private static int applyTypewriter(long ms, int index, int color) {
        float time = (ms % 1000000) / 1000.0f;
        float typeProgress = (time * 5) % 30;

        // Returns 0, which drawAnimated skips while still advancing the cursor.
        if (index > typeProgress) {
            return 0; // невидимый
        }

        // The character being typed fades in, with alpha = progress - index in 0..1. Example:
        // progress 3.4 hides index 4, draws index 3 at 40% and indexes 0 to 2 at full color.
        if (index > typeProgress - 1) {
            float alpha = typeProgress - index;
            int r = (int)(((color >> 16) & 0xFF) * alpha);
            int g = (int)(((color >> 8) & 0xFF) * alpha);
            int b = (int)((color & 0xFF) * alpha);
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }

        return color;
    }

    /**
     * Uses the same trigger wave as the glitch offset in drawAnimated, so a character changes
     * color at the same moments it jumps. Each channel is the low 8 bits of a different mix of a
     * seed that changes every 50 ms, giving an opaque pseudo-random color.
     */
    private static int applyGlitch(long ms, int index, int color) {
        float time = (ms % 1000000) / 1000.0f;
        float glitchChance = (float)Math.sin(time * 30 + index * 5);

        if (glitchChance > 0.8f) {
            long seed = (ms / 50) * 31 + (index * 13);
            int r = (int)((seed * 1103515245L + 12345L) & 0xFFL);
            int g = (int)((seed * 48271L + 65537L) & 0xFFL);
            int b = (int)((seed * 16807L + 32749L) & 0xFFL);

            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }

        return color;
    }
}
