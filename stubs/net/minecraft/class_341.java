// Stand-in for Minecraft's class_341 (ChatMessages): breaks a message into lines no wider than the width, keeping each character's style.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_341 {
    public static List<class_5481> method_1850(final class_5348 message, final int width, final class_327 textRenderer) {
        final List<class_5481> lines = new ArrayList<>();
        final List<class_2583> styles = new ArrayList<>();
        final List<Integer> codePoints = new ArrayList<>();
        final int[] lineWidth = {0};
        message.method_27658((style, text) -> {
            text.codePoints().forEach(codePoint -> {
                final int charWidth = textRenderer.method_1727(Character.toString(codePoint));
                // This stub wraps at any character once the next one would pass the width, where
                // Minecraft wraps at spaces. A character wider than the width still gets a line of
                // its own.
                if (lineWidth[0] + charWidth > width && !codePoints.isEmpty()) {
                    lines.add(line(styles, codePoints));
                    styles.clear();
                    codePoints.clear();
                    lineWidth[0] = 0;
                }
                styles.add(style);
                codePoints.add(codePoint);
                lineWidth[0] += charWidth;
            });
            return Optional.empty();
        }, class_2583.field_24360);
        if (!codePoints.isEmpty()) lines.add(line(styles, codePoints));
        return lines;
    }

    private static class_5481 line(final List<class_2583> styles, final List<Integer> codePoints) {
        final List<class_2583> lineStyles = List.copyOf(styles);
        final List<Integer> lineCodePoints = List.copyOf(codePoints);
        return visitor -> {
            for (int i = 0; i < lineCodePoints.size(); i++) {
                if (!visitor.accept(i, lineStyles.get(i), lineCodePoints.get(i))) return false;
            }
            return true;
        };
    }
}
