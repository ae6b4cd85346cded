// Stand-in for Minecraft's class_315 (GameOptions): hudHidden and the text background opacity.
package net.minecraft;

public class class_315 {
    public boolean field_1842;

    /**
     * Always the fallback here; Minecraft uses the set opacity unless backgrounds are chat-only.
     */
    public float method_19343(final float fallback) {
        return fallback;
    }
}
