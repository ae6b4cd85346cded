package ignis.bubblechat.logger;

import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/**
 * Удаляет zero-width маркеры ZWSP (U+200B) и ZWNJ (U+200C) из компонента
 * сообщения перед показом игроку.
 *
 * <p>Не зависит от глобального состояния и может вызываться напрямую из mixin.</p>
 */
public final class ZwspStripper {

    private static final char ZWSP = '\u200b';
    private static final char ZWNJ = '\u200c';

    private ZwspStripper() {
        // Utility - не инстанцируется.
    }

    /**
     * Возвращает новый компонент без вхождений ZWSP/ZWNJ,
     * сохраняя style каждого фрагмента оригинального компонента.
     *
     * <p>Реализация через обход листовых фрагментов с их стилями и перестроением
     * {@link class_5250}.</p>
     */
    public static class_2561 strip(class_2561 text) {
        if (text == null) {
            return null;
        }
        String plain = text.getString();
        // Returns the same instance when there is nothing to remove.
        if (plain.indexOf(ZWSP) < 0 && plain.indexOf(ZWNJ) < 0) {
            return text; // быстрый выход - маркеров нет
        }

        class_5250 result = class_2561.method_43473();
        // Visits each leaf fragment with its resolved style, starting from the empty style. Each
        // cleaned fragment gets that style directly.
        text.method_27658((style, str) -> {
            if (!str.isEmpty()) {
                String cleaned = strip(str);
                // Fragments made only of markers are dropped instead of being added as empty
                // siblings.
                if (!cleaned.isEmpty()) {
                    result.method_10852(
                            class_2561.method_43470(cleaned).method_10862(style));
                }
            }
            // An empty result keeps the traversal going. A present value would stop it.
            return Optional.empty();
        }, class_2583.field_24360);
        return result;
    }

    /**
     * Удаляет ZWSP и ZWNJ из строки.
     */
    public static String strip(String s) {
        // null and "" are returned unchanged.
        if (s == null || s.isEmpty()) {
            return s;
        }
        if (s.indexOf(ZWSP) < 0 && s.indexOf(ZWNJ) < 0) {
            return s; // быстрый выход - маркера нет
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ZWSP || c == ZWNJ) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
