// Stand-in for Minecraft's class_1297 (Entity): a standing, visible entity 1.8 blocks tall, placed by the host.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private final class_1937 world;
    private final UUID uuid = UUID.randomUUID();
    private class_243 pos = new class_243(0, 0, 0);
    private final float height = 1.8F;

    protected class_1297(final class_1937 world) {
        this.world = world;
    }

    /** Host side. */
    public void setPosition(final double x, final double y, final double z) {
        this.pos = new class_243(x, y, z);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_243 method_19538() {
        return pos;
    }

    public double method_23317() {
        return pos.field_1352;
    }

    public double method_23318() {
        return pos.field_1351;
    }

    public double method_23321() {
        return pos.field_1350;
    }

    public double method_23323(final double heightScale) {
        return pos.field_1351 + height * heightScale;
    }

    public float method_17682() {
        return height;
    }

    public boolean method_5767() {
        return false;
    }

    public boolean method_21751() {
        return false;
    }

    public boolean method_21752() {
        return false;
    }

    /**
     * Here tickDelta is ignored and the eye is always 0.85 of the fixed 1.8 height. Minecraft
     * interpolates between the previous and current position.
     */
    public class_243 method_5836(final float tickDelta) {
        return new class_243(pos.field_1352, pos.field_1351 + height * 0.85, pos.field_1350);
    }

    public class_1937 method_37908() {
        return world;
    }
}
