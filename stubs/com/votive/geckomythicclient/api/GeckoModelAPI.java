// Stand-in for gecko-mythic-client's GeckoModelAPI (reached by reflection from GeckoBridge): the models the host gave to players.
package com.votive.geckomythicclient.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_243;

public class GeckoModelAPI {
    private record Model(class_243 headOffset, float scale) {}

    private static final Map<class_1657, Model> MODELS = new ConcurrentHashMap<>();

    /** Host side: the player wears a Gecko model. */
    public static void setModel(final class_1657 player, final class_243 headOffset, final float scale) {
        MODELS.put(player, new Model(headOffset, scale));
    }

    public static boolean hasModel(final class_1657 player) {
        return MODELS.containsKey(player);
    }

    public static class_243 getHeadOffset(final class_1657 player) {
        final Model model = MODELS.get(player);
        return model == null ? null : model.headOffset();
    }

    public static float getModelScale(final class_1657 player) {
        final Model model = MODELS.get(player);
        return model == null ? 1.0F : model.scale();
    }
}
