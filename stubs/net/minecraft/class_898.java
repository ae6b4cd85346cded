// Stand-in for Minecraft's class_898 (EntityRenderDispatcher): the camera, its rotation and the squared distance to it.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
    public final class_4184 field_4686 = new class_4184();

    public double method_23168(final class_1297 entity) {
        final double dx = entity.method_23317() - field_4686.pos.field_1352;
        final double dy = entity.method_23318() - field_4686.pos.field_1351;
        final double dz = entity.method_23321() - field_4686.pos.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public Quaternionf method_24197() {
        return field_4686.method_23767();
    }
}
