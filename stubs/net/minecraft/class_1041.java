// Stand-in for Minecraft's class_1041 (Window): a fixed scaled height.
package net.minecraft;

public class class_1041 {
    /**
     * Fixed at 270 here; Minecraft derives it from the window size and GUI scale.
     */
    public int method_4502() {
        return 270;
    }
}
