// Stand-in for Minecraft's class_3959 (RaycastContext): the segment to test.
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;

    /**
     * Shape type, fluid handling and entity are dropped here; Minecraft's raycast uses them to
     * choose shapes.
     */
    public class_3959(final class_243 start, final class_243 end, final class_3960 shapeType,
                      final class_242 fluidHandling, final class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    public enum class_3960 {
        field_23142
    }

    public enum class_242 {
        field_1348
    }
}
