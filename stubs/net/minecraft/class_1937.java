// Stand-in for Minecraft's class_1937 (World): a scoreboard, a random, and solid blocks placed by the host that raycasts stop at.
package net.minecraft;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class class_1937 {
    private final class_269 scoreboard = new class_269();
    private final class_5819 random = new class_5819() {};
    private final Set<List<Integer>> solidBlocks = new HashSet<>();

    /** Host side: a solid block at these block coordinates. */
    public void placeBlock(final int x, final int y, final int z) {
        solidBlocks.add(List.of(x, y, z));
    }

    public class_269 method_8428() {
        return scoreboard;
    }

    public class_5819 method_8409() {
        return random;
    }

    /**
     * Samples every 0.05 block as full cubes; Minecraft steps voxel by voxel through block shapes.
     */
    public class_3965 method_17742(final class_3959 context) {
        final class_243 from = context.start, to = context.end;
        final double length = from.method_1022(to);
        for (double step = 0; step <= length; step += 0.05) {
            final double t = length == 0 ? 0 : step / length;
            final double x = from.field_1352 + (to.field_1352 - from.field_1352) * t;
            final double y = from.field_1351 + (to.field_1351 - from.field_1351) * t;
            final double z = from.field_1350 + (to.field_1350 - from.field_1350) * t;
            if (solidBlocks.contains(List.of((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)))) {
                return new class_3965(class_239.class_240.field_1332);
            }
        }
        return new class_3965(class_239.class_240.field_1333);
    }
}
