// Stand-in for Minecraft's class_3532 (MathHelper).
package net.minecraft;

public class class_3532 {
    public static float method_17821(final float delta, final float start, final float end) {
        float difference = (end - start) % 360.0F;
        if (difference >= 180.0F) difference -= 360.0F;
        if (difference < -180.0F) difference += 360.0F;
        return start + delta * difference;
    }
}
