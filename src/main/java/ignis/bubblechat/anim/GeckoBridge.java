package ignis.bubblechat.anim;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;

/**
 * Доступ к {@code GeckoModelAPI} мода gecko-mythic-client.
 * Все вызовы — через MethodHandle, никакого прямого reference, поэтому
 * если Gecko не установлен, класс всё равно инициализируется.
 */
public final class GeckoBridge {

    /**
     * The handles are resolved once. On any failure, AVAILABLE is false and all handles stay null,
     * so every method returns its default.
     */
    private static final boolean AVAILABLE;
    private static final MethodHandle HAS_MODEL;
    private static final MethodHandle GET_HEAD_OFFSET;
    private static final MethodHandle GET_MODEL_SCALE;

    static {
        boolean available = false;
        MethodHandle hasModel = null;
        MethodHandle getHead = null;
        MethodHandle getScale = null;

        try {
            final Class<?> api = Class.forName("com.votive.geckomythicclient.api.GeckoModelAPI");
            // publicLookup finds only public members of a public class. Non-public API methods
            // leave the feature disabled.
            final MethodHandles.Lookup lookup = MethodHandles.publicLookup();

            hasModel = lookup.findStatic(api, "hasModel",
                    MethodType.methodType(boolean.class, class_1657.class));
            getHead = lookup.findStatic(api, "getHeadOffset",
                    MethodType.methodType(class_243.class, class_1657.class));
            getScale = lookup.findStatic(api, "getModelScale",
                    MethodType.methodType(float.class, class_1657.class));
            available = true;
        } catch (final Throwable ignored) {
            // API отсутствует или сигнатуры не совпадают —
            // фича просто отключается (AVAILABLE = false).
        }

        AVAILABLE = available;
        HAS_MODEL = hasModel;
        GET_HEAD_OFFSET = getHead;
        GET_MODEL_SCALE = getScale;
    }

    private GeckoBridge() {}

    /** Есть ли Gecko-интеграция и установлен ли у игрока кастомный Gecko-скин? */
    public static boolean hasModel(final class_1297 entity) {
        // Non-players always get the default.
        if (!AVAILABLE || !(entity instanceof class_1657 player)) return false;

        try {
            // invokeExact needs the call site to match (class_1657)boolean exactly. Widening the
            // argument type or casting to Boolean throws, and the catch turns that into false.
            return (boolean) HAS_MODEL.invokeExact(player);
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /**
     * Смещение головы Gecko-модели,
     * либо {@code null} если смещения нет/недоступно.
     */
    public static class_243 headOffset(final class_1297 entity) {
        if (!AVAILABLE || !(entity instanceof class_1657 player)) return null;

        try {
            // The API may itself return null, which is passed through.
            return (class_243) GET_HEAD_OFFSET.invokeExact(player);
        } catch (final Throwable ignored) {
            return null;
        }
    }

    /** Текущий масштаб Gecko-модели, либо 1.0f если нет данных. */
    public static float modelScale(final class_1297 entity) {
        if (!AVAILABLE || !(entity instanceof class_1657 player)) return 1.0f;

        try {
            // Same exact-type rule: the argument must be class_1657 and the cast must be to a
            // primitive float.
            return (float) GET_MODEL_SCALE.invokeExact(player);
        } catch (final Throwable ignored) {
            return 1.0f;
        }
    }
}
