// Stand-in for Minecraft's class_269 (Scoreboard): objectives by display slot, set by the host.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_269 {
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);

    /** Host side: shows an objective in a slot. */
    public void setObjectiveSlot(final class_8646 slot, final class_266 objective) {
        slots.put(slot, objective);
    }

    public class_266 method_1189(final class_8646 slot) {
        return slots.get(slot);
    }
}
