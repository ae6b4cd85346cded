package ignis.bubblechat.animations;

/**
 * Утилита определения токенов анимаций в raw-тексте сообщения.
 *
 * <p>Единый предикат {@link #shouldAnimate(String)} отвечает на вопрос
 * «содержит ли сообщение токены анимации?».
 *
 * <p>Распознаются два формата токенов:
 * <ul>
 *   <li>{@code &<code>} / {@code §<code>} — однобуквенные коды анимаций (см. {@link #isAnimationCode(char)});</li>
 *   <li>{@code <tag>} — XML-теги (см. {@link #isKnownTag(String)}).</li>
 * </ul>
 *
 * <p>Thread-safe: класс stateless, все методы static, не модифицирует переданные аргументы.
 */
public final class AnimationTokens {

    private AnimationTokens() {
        // Утилита - не инстанцируется.
    }

    /**
     * Определяет по сырому тексту, содержит ли сообщение токены анимации
     * (XML-теги или коды анимаций).
     *
     * <p>Не модифицирует {@code text}.
     *
     * <p>Быстрый путь: сообщение без {@code &}/{@code §} и {@code <} → {@code false}.
     *
     * @param text сырой текст сообщения; может быть {@code null}
     * @return {@code true} если в тексте присутствует хотя бы один токен анимации
     */
    public static boolean shouldAnimate(String text) {
        // Every token needs at least two characters ("&w" or "<x>"), so shorter text can never
        // match. Null counts as no animation.
        if (text == null || text.length() < 2) {
            return false;
        }

        // Однопроходный скан: ищем признаки кода форматирования и XML-тега.
        boolean hasFormatChar = false; // '&' или '§'
        boolean hasXmlChar = false;    // '<'
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '&' || c == '§') {
                hasFormatChar = true;
            } else if (c == '<') {
                hasXmlChar = true;
            }
            // Once both markers have been seen, the remaining characters cannot change either
            // flag.
            if (hasFormatChar && hasXmlChar) {
                break; // достаточно для вывода
            }
        }
        if (!hasFormatChar && !hasXmlChar) {
            return false;
        }

        // 1) код анимации ('&' или '§' + допустимый код).
        if (hasFormatChar) {
            // Stops at len - 1 so the code character at i + 1 always exists. A lone trailing '&'
            // or '§' never matches.
            for (int i = 0; i < len - 1; i++) {
                char c = text.charAt(i);
                if (c == '&' || c == '§') {
                    // Lowercased so that "&W" and "&w" are treated alike.
                    char code = Character.toLowerCase(text.charAt(i + 1));
                    if (isAnimationCode(code)) {
                        return true;
                    }
                }
            }
        }

        // 2) XML-тег <name> или <name:args>.
        if (hasXmlChar) {
            int close;
            // Each pass resumes after the previous '>', so in "<a><rainbow>" the second tag is
            // still checked.
            for (int i = 0; (i = text.indexOf('<', i)) >= 0; i = close + 1) {
                close = text.indexOf('>', i + 1);
                if (close < 0) {
                    // If this '<' has no '>' after it, no later '<' can have one either.
                    break; // нет закрывающего — дальше искать бессмысленно
                }
                String inside = text.substring(i + 1, close).trim();
                boolean isClose = inside.startsWith("/");
                // Closing tags count as well: "</rainbow>" on its own makes the message animate.
                String namePayload = isClose ? inside.substring(1).trim() : inside;
                // Only the part before the first ':' is the name, so "<gradient:red:blue>" checks
                // "gradient".
                int colon = namePayload.indexOf(':');
                String name = (colon >= 0 ? namePayload.substring(0, colon) : namePayload)
                        .trim()
                        .toLowerCase();
                if (isKnownTag(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Проверяет, является ли символ допустимым кодом анимации
     * (символ после {@code &} / {@code §}).
     */
    public static boolean isAnimationCode(char code) {
        return code == 'j' || code == 'h' || code == 'p' || code == 'w'
                || code == 'g' || code == 'z' || code == 'v' || code == 's'
                || code == 'y' || code == 'q' || code == '+' || code == 'i'
                || code == 't' || code == '=' || code == 'u' || code == '!'
                || code == '*' || code == 'x' || code == '-';
    }

    /**
     * Проверяет, является ли имя тега поддерживаемой анимацией.
     */
    private static boolean isKnownTag(String name) {
        // Names are compared exactly. The caller passes them already trimmed and lowercased.
        return name.equals("rainbow") || name.equals("pulse") || name.equals("highlight")
                || name.equals("gradient") || name.equals("shimmer") || name.equals("vibrate")
                || name.equals("wiggle") || name.equals("bounce") || name.equals("sparkle")
                || name.equals("flame") || name.equals("ice") || name.equals("magic_glow")
                || name.equals("divine") || name.equals("typewriter") || name.equals("fade")
                || name.equals("unravel") || name.equals("shake") || name.equals("glitch")
                || name.equals("drip") || name.equals("whisper");
    }
}
