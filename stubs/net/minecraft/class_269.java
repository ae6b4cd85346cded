// Stand-in for Minecraft's class_269 (Scoreboard): no objective is shown in any slot.
package net.minecraft;

public class class_269 {
    /**
     * Always null here; Minecraft returns the objective set for the slot.
     */
    public class_266 method_1189(final class_8646 slot) {
        return null;
    }
}
