package ignis.bubblechat.animations;

/**
 * Runtime-guard, отмечающий, что текущий поток находится в guarded-режиме.
 *
 * <p>Thread-safe: через {@link ThreadLocal}, поэтому состояние в разных потоках
 * не пересекается.
 */
public final class GuardRuntime {

    /**
     * Starts false in every thread, so a thread that never entered a guard reports not guarded.
     */
    private static final ThreadLocal<Boolean> GUARD = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private GuardRuntime() {
        // Utility class.
    }

    /**
     * Возвращает {@code true} если текущий поток в guarded-режиме.
     */
    public static boolean isGuarded() {
        return Boolean.TRUE.equals(GUARD.get());
    }

    /**
     * Переход в guarded-режим. Возвращает предыдущее значение guard-а - вызывающий код
     * должен передать его в {@link #endGuard(boolean)} при выходе из блока, даже если
     * блок завершается исключением (используй {@code try/finally}).
     *
     * @return предыдущее значение guard-а (nested-safe).
     */
    public static boolean beginGuard() {
        // The previous value is returned so that an inner block restores true and does not clear
        // the outer guard.
        boolean prev = isGuarded();
        GUARD.set(Boolean.TRUE);
        return prev;
    }

    /**
     * Возврат из guarded-режима. Восстанавливает состояние guard-а, полученное из
     * {@link #beginGuard()}.
     *
     * @param prev значение, возвращённое из {@link #beginGuard()}.
     */
    public static void endGuard(boolean prev) {
        // Restores the saved value rather than false, which keeps an enclosing guard active.
        GUARD.set(prev);
    }
}
