/*
 * Caches the result of method_6057 for each target UUID for 200 ms, so repeated visibility checks
 * within that window skip the recomputation.
 */
package ignis.bubblechat.util;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

/**
 * Line-of-Sight Cache — кэширует результат {@code canSee()} на 200мс.
 */
public final class LosCache {

    private static final long CACHE_MS = 200L;

    private static final class Entry {
        long ts;
        boolean visible;
    }

    private static final ConcurrentHashMap<UUID, Entry> CACHE = new ConcurrentHashMap<>();

    private LosCache() { }

    /** Видит ли {@code viewer} {@code target}, с кэшированием 200мс на UUID target-а. */
    public static boolean canSee(class_1657 viewer, class_1297 target) {
        if (viewer == null || target == null) return false;
        var uuid = target.method_5667();
        var now = System.currentTimeMillis();
        var e = CACHE.get(uuid);
        // Example: an entry stamped at 1000 is reused at 1150 and recomputed at 1200. The key is
        // the target alone, so different viewers share one cached result.
        if (e != null && (now - e.ts) < CACHE_MS) return e.visible;
        var visible = viewer.method_6057(target);
        // An existing stale entry is updated in place; entries remain until clear() is called.
        if (e == null) {
            e = new Entry();
            CACHE.put(uuid, e);
        }
        e.ts = now;
        e.visible = visible;
        return visible;
    }

    /** Сброс кэша. */
    public static void clear() { CACHE.clear(); }
}
