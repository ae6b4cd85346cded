// Stand-in for PlayerAnimator's AnimationStack: passes a value through unchanged unless the host gave a transform for that part.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnimationStack {
    private final Map<String, Vec3f> transforms = new ConcurrentHashMap<>();

    /** Host side: the animation moves this part by the offset. */
    public void setTransform(final String modelName, final TransformType type, final Vec3f offset) {
        transforms.put(modelName + "/" + type, offset);
    }

    /**
     * tickDelta is ignored here, unlike PlayerAnimator's animations.
     */
    public Vec3f get3DTransform(final String modelName, final TransformType type, final float tickDelta, final Vec3f value0) {
        final Vec3f offset = transforms.get(modelName + "/" + type);
        return offset == null ? value0 : value0.add(offset);
    }
}
