// Stand-in for Minecraft's class_4184 (Camera): a position set by the host and a rotation.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    /** Host side: where the camera is. */
    public class_243 pos = new class_243(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    public Quaternionf method_23767() {
        return rotation;
    }
}
