// Stand-in for Minecraft's class_5251 (TextColor).
package net.minecraft;

public final class class_5251 {
    private final int rgb;

    private class_5251(final int rgb) {
        // The int is stored whole; Minecraft masks it to the low 24 RGB bits.
        this.rgb = rgb;
    }

    /** fromRgb. */
    public static class_5251 method_27717(final int rgb) {
        return new class_5251(rgb);
    }

    public int method_27716() {
        return rgb;
    }
}
