// Stand-in for PlayerAnimator's Vec3f.
package dev.kosmx.playerAnim.core.util;

public class Vec3f {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);

    private final float x;
    private final float y;
    private final float z;

    public Vec3f(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }

    public Float getZ() {
        return z;
    }

    public Vec3f add(final Vec3f other) {
        return new Vec3f(x + other.x, y + other.y, z + other.z);
    }
}
