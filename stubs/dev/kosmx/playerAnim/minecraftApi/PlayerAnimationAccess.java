// Stand-in for PlayerAnimator's PlayerAnimationAccess: one animation stack a player.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_742;

public final class PlayerAnimationAccess {
    private static final Map<class_742, AnimationStack> STACKS = new ConcurrentHashMap<>();

    public static AnimationStack getPlayerAnimLayer(final class_742 player) {
        return STACKS.computeIfAbsent(player, p -> new AnimationStack());
    }
}
