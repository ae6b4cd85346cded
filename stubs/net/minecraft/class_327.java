// Stand-in for Minecraft's class_327 (TextRenderer): 6 px a visible character (§ codes not counted); each draw is kept for the host to read.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_327 {
    /** Host side: one drawn string, with the translation of the matrix it was drawn with. */
    public record Draw(String text, float x, float y, int color, class_6415 layer, int background, Vector3f translation) {}

    /** Host side: every draw since the host last cleared the list. */
    public final List<Draw> draws = new CopyOnWriteArrayList<>();

    /**
     * Every character is 6 px here; Minecraft uses each glyph's own advance, so widths differ.
     */
    public int method_1727(final String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else width += 6;
        }
        return width;
    }

    public int method_27525(final class_5348 text) {
        return method_1727(text.getString());
    }

    public int method_27521(final String text, final float x, final float y, final int color, final boolean shadow,
                            final Matrix4f matrix, final class_4597 vertexConsumers, final class_6415 layerType,
                            final int backgroundColor, final int light) {
        draws.add(new Draw(text, x, y, color, layerType, backgroundColor, matrix.getTranslation(new Vector3f())));
        return (int) x + method_1727(text);
    }

    public int method_30882(final class_2561 text, final float x, final float y, final int color, final boolean shadow,
                            final Matrix4f matrix, final class_4597 vertexConsumers, final class_6415 layerType,
                            final int backgroundColor, final int light) {
        return method_27521(text.getString(), x, y, color, shadow, matrix, vertexConsumers, layerType, backgroundColor, light);
    }

    public enum class_6415 {
        field_33993,
        field_33994
    }
}
