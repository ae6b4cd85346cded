package ignis.bubblechat.renders;

import ignis.bubblechat.anim.GeckoBridge;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5250;
import net.minecraft.class_898;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Рендерер пузыря чата (3D-подпись над головой) с постранчным отображением.
 */

@SuppressWarnings("UnnecessaryUnicodeEscape")
public final class BubbleChatRender {

    /**
     * Текущий режим F1:
     * 0: текст включён (ваниль выключена).
     * 1: текст выключен (ваниль выключена).
     * 2: ванильный F1 включён (HUD скрыт, текст тоже скрывается).
     */
    private static int f1Mode = 0;

    /** Полный список строк пузыря; по мере завершения выбрасываем из головы. */
    @NotNull private final List<String> messages;

    /** Диспетчер рендера сущности — даёт дистанцию и кватернион камеры. */
    @NotNull private final class_898 dispatcher;

    /** Текст рендерер Minecraft — измеряет ширину строки и рисует текст. */
    @NotNull private final class_327 textRenderer;

    /** Видимость на момент создания/обновления (LOS + дистанция). */
    private boolean initiallyVisible = false;

    /** Полностью заблокирован/отключён (ему можно только исчезнуть). */
    private boolean renderBlocked = false;

    /** Порог «многоголовочности»: более 3 строк — показываем 3 и «...», затем ротация. */
    private final int maxLines = 3;

    /** Время старта отрисовки верхней группы (для печати и паузы). */
    private long startTime;

    // ==== Параметры анимации ====

    /** Скорость печати в буквах в секунду. */
    private static final int CHARS_PER_SECOND = 10;
    /** Пауза показа полностью напечатанной группы перед очисткой/ротацией. */
    private static final long HOLD_TIME_MS = 6000L;

    /** Дополнительная пауза после окончания анимации, когда в очереди больше 3 строк (перед сменой пачки). Если 3 или меньше — пауза не нужна. */
    private static final long GROUP_HOLD_TIME_MS = 6000L;

    // ==== LOS cache ====
    /** Время последнего пересчёта LOS. */
    private long losCachedAtMs = 0L;
    /** Последний вычисленный результат LOS. */
    private boolean losCached = true;
    /** Период пересчёта LOS в мс. */
    private static final long LOS_CACHE_MS = 250L;


    /**
     * Конструктор — сразу проверяет LOS/дистанцию. Даже если не видно, сообщения не копятся.
     *
     * @param messages     список строк (первая нередко уже "Имя: ...")
     * @param dispatcher   диспетчер сущностей (рендерер)
     * @param textRenderer рендерер текста
     * @param entity       автор сообщения
     */
    public BubbleChatRender(
            @NonNull List<String> messages,
            @NonNull class_898 dispatcher,
            @NonNull class_327 textRenderer,
            @NonNull class_1297 entity
    ) {
        // The caller's list is kept, not copied, and from here on is cleared and rewritten in
        // place, so it must be mutable.
        this.messages = messages;
        this.dispatcher = dispatcher;
        this.textRenderer = textRenderer;
        this.startTime = System.currentTimeMillis();

        // Первичная проверка видимости
        class_310 client = class_310.method_1551();
        // method_23168 is compared with 64 * 64, so this is a squared-distance check with a radius
        // of 64.
        boolean isVisible = hasLineOfSight(client.field_1719, entity)
                && this.dispatcher.method_23168(entity) <= 64 * 64;

        this.initiallyVisible = isVisible;
        // A bubble that starts out of sight is emptied and blocked; only updateMessages can
        // unblock it.
        this.renderBlocked = !isVisible;

        if (!isVisible) {
            this.messages.clear();
        } else {
            // Помечаем "..." на переносимых строках (i % 3 == 2, кроме последней)
            if (this.messages.size() > maxLines) {
                for (int i = 0; i < this.messages.size(); i++) {
                    // Marks the last line of every full group of three, except the final line.
                    // With 7 lines, indices 2 and 5 get "...". The dots count toward the typed
                    // length.
                    if ((i + 1) % maxLines == 0 && i + 1 < this.messages.size()) {
                        String msg = this.messages.get(i);
                        this.messages.set(i, msg + "...");
                    }
                }
            }
            // Runs after the dots are appended, so carried color codes sit in front of the final
            // text.
            applyColorCarryOver();
        }
    }

    /**
     * Снаружи можно «перезалить» список сообщений.
     * Логика идентична конструктору: читаем LOS + дистанцию и чистим копилку, если не видно.
     */
    public void updateMessages(@NonNull List<String> newMessages, @NonNull class_1297 entity) {
        // Clearing first means that passing this bubble's own list as newMessages leaves it empty.
        this.messages.clear();
        this.messages.addAll(newMessages);
        this.startTime = System.currentTimeMillis();

        // Первичная проверка видимости/дистанции
        class_310 client = class_310.method_1551();
        boolean isVisible = hasLineOfSight(client.field_1719, entity)
                && this.dispatcher.method_23168(entity) <= 64 * 64;

        this.initiallyVisible = isVisible;
        this.renderBlocked = !isVisible;

        if (!isVisible) {
            this.messages.clear();
        } else {
            // То же самое, что и в ctor — добавляем "..." и перенос цветов
            if (this.messages.size() > maxLines) {
                for (int i = 0; i < this.messages.size(); i++) {
                    if ((i + 1) % maxLines == 0 && i + 1 < this.messages.size()) {
                        String msg = this.messages.get(i);
                        this.messages.set(i, msg + "...");
                    }
                }
            }
            applyColorCarryOver();
        }
    }


    /**
     * Сообщения закончились — пузырь можно удалить из мира.
     */
    public boolean isRendered() {
        // True once nothing is left to show, which is when the owner can drop the bubble.
        return this.messages.isEmpty();
    }

    // ================================
    // HUD-TICKER API
    // ================================
    /**
     * Возвращает список строк, которые нужно вывести в HUD.
     * Управляет пачками: анимированно печатает до 3 строк, ждёт паузу,
     * затем удаляет эти строки и переходит к следующим.
     *
     * @return до 3 строк; текущая строка может содержать курсор '|' в конце; пусто, если рендер запрещён.
     */
    public List<String> peekMessagesForHud() {
        // Despite the name, this call advances state: it can clear everything or drop the shown
        // group.
        List<String> out = new ArrayList<>();
        if (this.messages.isEmpty() || this.renderBlocked) return out;

        // Сняли/обновили состояние
        AnimationState state = calculateAnimationState();

        if (state.shouldClear) {
            this.messages.clear();
            return out;
        }

        // calculateAnimationState never sets shouldClear and shouldRemoveGroup together, so
        // checking clear first loses nothing.
        if (state.shouldRemoveGroup) {
            // удаляем первые 3 строки
            ArrayList<String> remaining = new ArrayList<>();
            for (int i = maxLines; i < this.messages.size(); i++) remaining.add(this.messages.get(i));
            this.messages.clear();
            this.messages.addAll(remaining);
            // Restarting the clock makes the new top group type from its first character.
            this.startTime = System.currentTimeMillis();
            // Reapplied because the new first line now seeds the color carried to the rest.
            applyColorCarryOver();
            // пересчёт после удаления
            state = calculateAnimationState();
        }

        // Сколько уже «всплыло» в текущей пачке
        int linesToShow = Math.min(state.currentLine + 1, this.messages.size());
        for (int i = 0; i < linesToShow; i++) {
            String full = this.messages.get(i);
            if (i < state.currentLine) {
                out.add(full);
            } else {
                // Текущая строка — анимируем с курсором
                int colon = full.indexOf(':');
                if (colon >= 0) {
                    String prefix = full.substring(0, colon + 1);
                    String suffix = colon + 1 < full.length() ? full.substring(colon + 1) : "";
                    // Число напечатанных символов после префикса
                    int typed = Math.min(Math.max(state.currentChar, 0), suffix.length());
                    boolean inProgress = typed < suffix.length();
                    out.add(prefix + suffix.substring(0, typed) + (inProgress ? "|" : ""));
                } else {
                    int typed = Math.min(state.currentChar, full.length());
                    boolean inProgress = typed < full.length();
                    out.add(full.substring(0, typed) + (inProgress ? "|" : ""));
                }
            }
        }

        return out;
    }

    /** Тик HUD; ничего не делает. */
    public void tickHud() {
        // no-op: печать идёт по системному времени, отдельный счётчик не нужен
    }

    /**
     * Считает анимационное состояние ТОП-группы (до 3 строк):
     * понимает, когда нужно чистить (истёк интервал и в очереди ≤ 3),
     * когда нужно «дыхание» для следующей пачки, и кто сейчас печатается.
     */
    private AnimationState calculateAnimationState() {
        long elapsedMs = System.currentTimeMillis() - startTime;

        if (messages.isEmpty()) {
            return new AnimationState(true, 0, 0, false);
        }

        // Пачка = первые 3 строки
        int linesToShow = Math.min(messages.size(), maxLines);

        // Все символы суффиксов "после двоеточия" (анимируемая часть)
        int totalCharsInGroup = 0;
        for (int i = 0; i < linesToShow; i++) {
            totalCharsInGroup += getSuffixLength(messages.get(i));
        }

        // 100 ms per character at 10 chars per second.
        int msPerChar = 1000 / CHARS_PER_SECOND;
        long animationTime = (long) totalCharsInGroup * msPerChar;

        // Timeline example, with suffixes of 5 and 3 chars: typing ends at 800 ms. With at most 3
        // lines the bubble clears at 6800 ms. With more, the group stays until 12800 ms and is
        // then removed.
        if (elapsedMs >= animationTime) {
            // Печать закончена — стоим в HoldTime или удаляем пачку
            if (elapsedMs >= animationTime + HOLD_TIME_MS) {
                // Если в очереди > 3 — удаляем первые 3; иначе просто чистим всё
                if (messages.size() > maxLines) {
                    // Для больших очередей — дополнительная пауза, затем удаление пачки
                    if (elapsedMs >= animationTime + HOLD_TIME_MS + GROUP_HOLD_TIME_MS) {
                        // Integer.MAX_VALUE as currentChar means every visible line is fully
                        // typed.
                        return new AnimationState(false, linesToShow - 1, Integer.MAX_VALUE, true);
                    }
                    // Показываем пачку полностью напечатанной
                    return new AnimationState(false, linesToShow - 1, Integer.MAX_VALUE, false);
                }
                return new AnimationState(true, 0, 0, false);
            }
            return new AnimationState(false, linesToShow - 1, Integer.MAX_VALUE, false);
        }

        // Мы между началом и концом печати — находим текущую строку/символ
        int totalCharsToPrint = (int)(elapsedMs / msPerChar);
        int currentLine = 0;
        int currentChar = totalCharsToPrint;

        for (int i = 0; i < linesToShow; i++) {
            String msg = messages.get(i);
            int lineLength = getSuffixLength(msg);

            if (currentChar < lineLength) {
                currentLine = i;
                break;
            } else if (currentChar == lineLength) {
                // Осталось ровно на перескок на следующую строку
                if (i + 1 < linesToShow) {
                    currentLine = i + 1;
                    currentChar = 0;
                } else {
                    // Это была последняя строка
                    currentLine = i;
                    currentChar = lineLength;
                }
                break;
            }

            currentChar -= lineLength;
        }

        return new AnimationState(false, currentLine, currentChar, false);
    }

    // ================================
    // WORLD RENDERER
    // ================================
    /** Для совместимости: вызывает основной оверлоад со значением 1. */
    public void render(
            @NonNull class_1297 entity,
            @NonNull class_4587 matrices,
            @NonNull class_4597 vertexConsumers,
            int light
    ) {
        render(entity, matrices, vertexConsumers, light, 1);
    }

    /**
     * Рендерит пузырь над головой entity.
     *
     * Поведение:
     *   — Если рендер заблокирован при создании — ничего не делаем.
     *   — Если нет прямой видимости или дистанция > 64 — очищаем все сообщения.
     *   — Показывается до 3 строк; текущая строка печатается с анимированным курсором '|'.
     *   — После завершения пачки и паузы: если в очереди > 3 — после дополнительной паузы
     *     переходим к следующей пачке, иначе очищаем всё.
     *   — В режиме F1 = 1 или при скрытом HUD (окно в фокусе) сообщения очищаются.
     *
     * @param entity          автор (источник позиции над головой)
     * @param matrices        матрицы рендера
     * @param vertexConsumers источник вершинных буферов для текста
     * @param light           упакованное значение света
     * @param tickDelta       (частичный тик)
     */
    public void render(@NonNull class_1297 entity, @NonNull class_4587 matrices, @NonNull class_4597 vertexConsumers, int light, float tickDelta) {
        class_310 client = class_310.method_1551();
        // Set only by the constructor or updateMessages; a blocked bubble draws nothing.
        if (renderBlocked) return;

        // LOS cache refresh
        long nowMs = System.currentTimeMillis();
        boolean los;
        // The raycast runs at most once per 250 ms per bubble, while distance is still checked
        // every frame. Since losCachedAtMs starts at 0, the first call always raycasts.
        if (nowMs - losCachedAtMs < LOS_CACHE_MS) {
            los = losCached;
        } else {
            los = hasLineOfSight(client.field_1719, entity);
            losCached = los;
            losCachedAtMs = nowMs;
        }
        double distSq = this.dispatcher.method_23168(entity);
        boolean isVisible = los && distSq <= 64 * 64;

        // Leaving view discards the rest of the queue rather than pausing it, so the bubble ends.
        if (!isVisible) {
            // Вне видимости — очищаем всё
            messages.clear();
            return;
        }

        // Состояние анимации (если нужно, сдвигаем пачки)
        AnimationState state = calculateAnimationState();
        // The group shift happens before the clear check, so the recomputed state is the one acted
        // on.
        if (state.shouldRemoveGroup) {
            ArrayList<String> remaining = new ArrayList<>();
            // всегда удаляем первые 3 строки
            for (int i = maxLines; i < messages.size(); i++) remaining.add(messages.get(i));
            messages.clear();
            messages.addAll(remaining);
            startTime = System.currentTimeMillis();
            applyColorCarryOver();
            // К пересчёту после переноса
            state = calculateAnimationState();
        }

        if (state.shouldClear) {
            messages.clear();
            return;
        }

        // Скрытие текста при F1
        if (f1Mode == 1 || (client.field_1690.field_1842 && client.method_1569())) {
            messages.clear();
            return;
        }

        if (isRendered()) return;

        int linesToShow = Math.min(state.currentLine + 1, messages.size());
        boolean stand = !entity.method_21751();
        double msgOffset = 0.25;
        double headOffsetY = entity.method_17682() + 0.4;
        float modelScale = 1F;

        if (GeckoBridge.hasModel(entity)) {
            class_243 headOffset = GeckoBridge.headOffset(entity);
            if (headOffset != null) headOffsetY = headOffset.field_1351;
            modelScale = GeckoBridge.modelScale(entity);
        }

        // Lines stack downward from the top. With 3 lines and head height h, they sit at h + 0.5,
        // h + 0.25 and h.
        double offset = headOffsetY + (linesToShow - 1) * msgOffset;

        for (int i = 0; i < linesToShow; i++) {
            String fullLine = messages.get(i);

            // Push and pop per line, so each translation starts from the same origin instead of
            // accumulating.
            matrices.method_22903();
            matrices.method_22904(0, offset - (i * msgOffset), 0);
            matrices.method_22907(this.dispatcher.field_4686.method_23767()); // ориентация камера-плоскости
            float textScale = 0.025f * modelScale;
            // The negative Y scale flips text, whose Y axis grows downward, so it reads upright in
            // the world.
            matrices.method_22905(textScale, -textScale, textScale);

            // Lines after currentLine are never reached, because linesToShow stops at currentLine
            // + 1.
            if (i < state.currentLine) {
                // Полностью напечатана
                class_5250 text = class_2561.method_43470(fullLine);
                drawText(text, matrices, vertexConsumers, stand, light);
            } else if (i == state.currentLine) {
                // На печати
                int colonPos = fullLine.indexOf(':');
                if (colonPos >= 0) {
                    class_5250 text = getTextWithAnimation(fullLine, colonPos, state.currentChar);
                    drawText(text, matrices, vertexConsumers, stand, light);
                } else {
                    int typedLen = Math.min(state.currentChar, fullLine.length());
                    boolean notComplete = typedLen < fullLine.length();
                    String typedPart = fullLine.substring(0, typedLen) + (notComplete ? "|" : "");
                    class_5250 text = class_2561.method_43470(typedPart);
                    drawText(text, matrices, vertexConsumers, stand, light);
                }
            }

            matrices.method_22909();
        }
    }

    /**
     * Возвращает компонент с анимацией печати:
     *  — всё до ':' (вкл.) выводится целиком,
     *  — после ':' выводится напечатанная часть и курсор '|', пока печать не закончена.
     */
    @NotNull
    private class_5250 getTextWithAnimation(String fullLine, int colonPos, int currentChar) {
        String prefix = fullLine.substring(0, colonPos + 1);
        String suffix = colonPos + 1 < fullLine.length() ? fullLine.substring(colonPos + 1) : "";

        int typedLen = currentChar;
        // Clamps so that substring never gets a negative or too-long end.
        if (typedLen < 0) typedLen = 0;
        if (typedLen > suffix.length()) typedLen = suffix.length();

        String typedSub = suffix.substring(0, typedLen);
        boolean notComplete = typedLen < suffix.length();
        String lineToRender = prefix + typedSub + (notComplete ? "|" : "");

        return class_2561.method_43470(lineToRender);
    }

    // ================================
    // MISC / UTILS
    // ================================

    /**
     * Переключить режим отображения текста над головой (F1).
     * Цикл: 0 → 1 → 2 → 0.
     *  — 0: текст включён, ваниль выключена.
     *  — 1: текст выключен, ваниль выключена.
     *  — 2: ванильный F1 включён (HUD скрыт).
     */
    public static void toggleF1Mode() {
        class_310 client = class_310.method_1551();
        // The mode is static, so it applies to every bubble at once. It advances even with no
        // player, but then the hide flag and message are left unchanged.
        f1Mode = (f1Mode + 1) % 3;

        if (client.field_1724 != null) {
            switch (f1Mode) {
                case 0 -> {
                    client.field_1690.field_1842 = false;
                    client.field_1724.method_7353(class_2561.method_43470("§7Текст над головой:§a включен"), true);
                }
                case 1 -> {
                    client.field_1690.field_1842 = false;
                    client.field_1724.method_7353(class_2561.method_43470("§7Текст над головой:§c выключен"), true);
                }
                // Mode 2 only sets the flag; render then clears bubbles whenever method_1569 is
                // also true.
                case 2 -> {
                    client.field_1690.field_1842 = true;
                }
            }
        }
    }

    /**
     * Возвращает длину суффикса после первого ':',
     * если двоеточие отсутствует — берёт длину всей строки.
     *
     * Нужно для подсчёта суммарного количества символов по пачке, чтобы
     * рассчитать два таймлайна: анимацию печати и паузу показа 100% до перехода.
     */
    private int getSuffixLength(@NonNull String fullLine) {
        // Must split on the first ':' exactly as the renderer does, or the timeline and the typed
        // text drift apart.
        int colonPos = fullLine.indexOf(':');
        if (colonPos >= 0) {
            int suffixLen = fullLine.length() - (colonPos + 1);
            return Math.max(0, suffixLen);
        }
        return fullLine.length();
    }

    /**
     * Простая LOS-проверка через raycast от глаз наблюдателя до «середины» сущности.
     * Если ничего не встало между — считаем цель видимой.
     */
    private boolean hasLineOfSight(@Nullable class_1297 viewer, @NonNull class_1297 target) {
        // With no camera entity there is nothing to check, so the target counts as visible.
        if (viewer == null) return true;

        // A viewer's own bubble is always visible.
        if (viewer == target) return true;

        class_243 startPos = viewer.method_5836(1.0F);
        class_243 endPos = new class_243(target.method_23317(), target.method_23323(0.5), target.method_23321());

        class_3959 context = new class_3959(startPos, endPos, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, viewer);
        class_3965 result = viewer.method_37908().method_17742(context);
        // Only a result of type field_1333 counts as a clear view; any other result blocks the
        // bubble.
        return result.method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Рендерит ровно один компонент:
     * 1) рисует полупрозрачную подложку, видимую сквозь стены,
     * 2) рисует сам текст.
     */
    private void drawText(@NonNull class_2561 text, @NonNull class_4587 matrices, @NonNull class_4597 vertexConsumers, boolean stand, int light) {
        Matrix4f matrix4f = matrices.method_23760().method_23761();
        float opacity = class_310.method_1551().field_1690.method_19343(0.25f);
        // Opacity goes into the alpha byte with black RGB: 0.25 gives 63 << 24 = 0x3F000000.
        int backgroundColor = ((int)(opacity * 255.0f)) << 24;

        // Half the width, negated, centers the line on the entity.
        int x = -this.textRenderer.method_27525(text) / 2;

        // фон (сквозь стену)
        this.textRenderer.method_30882(text, x, 0F, -1, false, matrix4f, vertexConsumers, class_327.class_6415.field_33994, backgroundColor, light);
        // собственно текст
        this.textRenderer.method_30882(text, x, 0F, -1, false, matrix4f, vertexConsumers, class_327.class_6415.field_33993, 0, light);
    }

    /**
     * Перенос цветов: если очередная строка начинается без цвета, а предыдущие оканчивались цветом,
     * автоматически подклеиваем «хвостовой» цветовой префикс к началу текущей строки.
     *
     * Поддерживает §- и &-коды: legacy (0-9a-fk-or) и дополнительные (j, h, p, w, g, z, v и др.).
     */
    private void applyColorCarryOver() {
        if (messages.isEmpty()) return;

        String first = messages.get(0);
        // The first line is never prefixed; it only seeds the running color.
        String lastColor = getLastColor(first);

        for (int i = 1; i < messages.size(); i++) {
            String line = messages.get(i);

            // если эта строка не начинается с цвета — приклеим предыдущий последний цвет
            if (getStartingColor(line) == null && lastColor != null && !line.startsWith(lastColor)) {
                line = lastColor + line;
            }

            // обновим "последний цвет" по данной строке
            String newLast = getLastColor(line);
            // The running color follows the last code seen, including one just carried in.
            if (newLast != null) lastColor = newLast;

            messages.set(i, line);

        }
    }

    /**
     * Ищет последний код цвета в строке:
     * legacy §/&-коды и дополнительные коды (j, h, p, w, g, z, v, s и др.).
     * Возвращает сам код (например, "§3") или null, если цвета нет.
     */
    private @Nullable String getLastColor(@NonNull String str) {
        // Only the final code is returned, lowercased and with '&' turned into '§'. For "&a&LHi"
        // that is "§l", so the color set before a format code is not carried.
        if (str.length() < 2) return null;

        String last = null;
        for (int i = 0; i < str.length() - 1; i++) {
            char prefix = str.charAt(i);
            if (prefix != '§' && prefix != '&') continue;

            char c = Character.toLowerCase(str.charAt(i + 1));

            // проверка на валидный код
            if ((c >= '0' && c <= '9') ||
                    (c >= 'a' && c <= 'f') ||
                    (c >= 'k' && c <= 'o') ||
                    c == 'r' || // сброс цвета
                    c == 'j' || c == 'h' ||
                    c == 'p' || c == 'w' ||
                    c == 'g' || c == 'z' ||
                    c == 'v' || c == 's' ||
                    c == 'y' || c == 'q' ||
                    c == '+' || c == 'i' ||
                    c == 't' || c == '=' ||
                    c == 'u' || c == '!' ||
                    c == '*' || c == 'x' ||
                    c == '-') {
                last = "§" + c;
                i++; // пропускаем символ кода
            }
        }
        return last;
    }

    /**
     * Возвращает первый (ведущий) цветовой код в строке, если строка начинается с легального префикса из §/&;
     * иначе — null.
     */
    private @Nullable String getStartingColor(@NonNull String str) {
        // Strings shorter than two chars get '\0', which matches neither prefix.
        char prefix = str.length() >= 2 ? str.charAt(0) : '\0';
        if ((prefix == '§' || prefix == '&')) {
            char c = Character.toLowerCase(str.charAt(1));

            // проверка на валидный цвет
            if ((c >= '0' && c <= '9') ||
                    (c >= 'a' && c <= 'f') ||
                    (c >= 'k' && c <= 'o') ||
                    c == 'r' ||
                    c == 'j' || c == 'h' ||
                    c == 'p' || c == 'w' ||
                    c == 'g' || c == 'z' ||
                    c == 'v') {
                // Returns the code as written, so "&a" stays "&a", unlike getLastColor.
                return str.substring(0, 2);
            }
        }
        return null;
    }

    /**
     * Состояние анимации в точке времени.
     *
     *  — shouldClear: очищаем всю копилку (осталось ≤ 3)
     *  — currentLine: индекс строки с курсором (0..2)
     *  — currentChar: индекс символа в анимируемом суффиксе (после ':')
     *  — shouldRemoveGroup: печать закончена + «дыхание» отыграно — чистим пачку и двигаем окно
     */
    private static class AnimationState {
        final boolean shouldClear;
        final int currentLine;
        /**
         * Integer.MAX_VALUE means fully typed; readers clamp this value to the line's length.
         */
        final int currentChar;
        final boolean shouldRemoveGroup;

        AnimationState(boolean shouldClear, int currentLine, int currentChar, boolean shouldRemoveGroup) {
            this.shouldClear = shouldClear;
            this.currentLine = currentLine;
            this.currentChar = currentChar;
            this.shouldRemoveGroup = shouldRemoveGroup;
        }
    }
}
