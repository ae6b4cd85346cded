// Stand-in for Minecraft's class_1297 (Entity): uuid, position, height, sneaking and invisibility, set by the host.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private final class_1937 world;
    private final UUID uuid = UUID.randomUUID();
    private class_243 pos = new class_243(0, 0, 0);
    private float height = 1.8F;
    private boolean sneaking;
    private boolean invisible;

    protected class_1297(final class_1937 world) {
        this.world = world;
    }

    /** Host side. */
    public void setPosition(final double x, final double y, final double z) {
        this.pos = new class_243(x, y, z);
    }

    /** Host side. */
    public void setHeight(final float height) {
        this.height = height;
    }

    /** Host side. */
    public void setSneaking(final boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** Host side. */
    public void setInvisible(final boolean invisible) {
        this.invisible = invisible;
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
        return invisible;
    }

    public boolean method_21751() {
        return sneaking;
    }

    public boolean method_21752() {
        return sneaking;
    }

    public class_243 method_5836(final float tickDelta) {
        return new class_243(pos.field_1352, pos.field_1351 + height * 0.85, pos.field_1350);
    }

    public class_1937 method_37908() {
        return world;
    }
}
