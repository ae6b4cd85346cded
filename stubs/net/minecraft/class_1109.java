// Stand-in for Minecraft's class_1109 (PositionedSoundInstance): what is played, how loud and where.
package net.minecraft;

public class class_1109 implements class_1113 {
    public final class_3414 sound;
    public final class_3419 category;
    public final float volume;
    public final float pitch;
    public final double x;
    public final double y;
    public final double z;

    /**
     * The random argument is ignored here; Minecraft's sound instance keeps it for choosing among
     * a sound's variants.
     */
    public class_1109(final class_3414 sound, final class_3419 category, final float volume, final float pitch,
                      final class_5819 random, final double x, final double y, final double z) {
        this.sound = sound;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
