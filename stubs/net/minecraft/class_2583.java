// Stand-in for Minecraft's class_2583 (Style): only the colour.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);

    private final class_5251 color;

    private class_2583(final class_5251 color) {
        this.color = color;
    }

    /** withColor(int rgb). */
    public class_2583 method_36139(final int rgb) {
        return new class_2583(class_5251.method_27717(rgb));
    }

    public class_5251 method_10973() {
        return color;
    }
}
