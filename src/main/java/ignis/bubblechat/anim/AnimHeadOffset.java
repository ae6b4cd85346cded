package ignis.bubblechat.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.class_3532;
import net.minecraft.class_742;

/**
 * Дополнительный вклад в смещение пузыря над головой игрока от активной
 * анимации. Использует публичный API play-animation-lib через
 * {@link PlayerAnimationAccess}.
 *
 * <p>Возвращает смещение в мировых координатах относительно позиции игрока.
 * Если библиотека недоступна, возвращается нулевое смещение.</p>
 */
public final class AnimHeadOffset {

    /**
     * One array per thread is reused. The next call on the same thread overwrites the returned
     * values, so callers that keep them must copy.
     */
    private static final ThreadLocal<double[]> RESULT =
            ThreadLocal.withInitial(() -> new double[3]);

    private static volatile boolean libAvailable = true;

    private AnimHeadOffset() {}

    /**
     * Считает смещение с учетом активной анимации.
     *
     * @param player игрок
     * @param tickDelta 0..1
     * @return массив {@code [dx, dy, dz]} в мировых координатах
     *         относительно позиции игрока
     */
    public static double[] compute(final class_742 player,
                                   final float tickDelta) {
        final double[] r = RESULT.get();
        r[0] = 0; r[1] = 0; r[2] = 0;
        // After one NoClassDefFoundError, the library is skipped for the rest of the session.
        // Other errors just leave the zeros.
        if (!libAvailable) return r;
        try {
            computeImpl(player, tickDelta, r);
        } catch (final NoClassDefFoundError e) {
            libAvailable = false;
        } catch (final Throwable ignored) {}
        return r;
    }

    private static void computeImpl(final class_742 player,
                                    final float tickDelta,
                                    final double[] r) {
        final AnimationStack stack = PlayerAnimationAccess.getPlayerAnimLayer(player);
        if (stack == null) return;

        // Берем 3D-трансформацию модели (сдвиг torso + head).
        final Vec3f torsoPos = stack.get3DTransform("torso", TransformType.POSITION, tickDelta, Vec3f.ZERO);
        // The head position is read with the torso result as its default.
        final Vec3f headPos  = stack.get3DTransform("head",  TransformType.POSITION, tickDelta, torsoPos);

        // Dividing by 16 scales model units to blocks, and Y is negated. For example, a head Y of
        // 8 gives dy -0.5.
        final double dxLocal = (headPos.getX() / 16D);
        final double dyLocal = -(headPos.getY() / 16D);
        final double dzLocal = (headPos.getZ() / 16D);

        // Поворот в мировые координаты по yaw тела игрока.
        final float bodyYaw = class_3532.method_17821(tickDelta, player.field_6220, player.field_6283);
        // The offset is rotated by the interpolated body yaw. At yaw 90, cos is 0 and sin is -1,
        // so local (1, 0, 0) becomes (0, 0, -1).
        final double yawRad = -Math.toRadians(bodyYaw);
        final double cos = Math.cos(yawRad);
        final double sin = Math.sin(yawRad);
        r[0] = dxLocal * cos - dzLocal * sin;
        r[1] = dyLocal;
        r[2] = dxLocal * sin + dzLocal * cos;
    }
}
