package ignis.bubblechat.mixins;

import ignis.bubblechat.animations.AnimationTokens;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Вставляет анимационные коды (напр. &amp;w) в каждую продолженную строку
 * (line 1+ после wrap) ChatMessage.
 *
 * <p>Аналог {@link ChatMessagesWrapMixin} для ванильного чата, но для
 * {@code io.github.darkkronicle.advancedchatcore.chat.ChatMessage} - отдельной
 * wrapping системы.</p>
 *
 * <p>Использует reflection для доступа к private полям {@code displayText} и {@code lines}
 * и методам {@code getText()}/{@code setText()} у строк. Все reflection-хэндлы
 * кэшируются в static-полях - повторные вызовы {@link #afterFormatChildren(int, CallbackInfo)}
 * не повторяют поиск.</p>
 *
 * <p><b>Безопасность:</b> @Inject с {@code require = 0} - если целевой метод не найден,
 * инъекция просто пропускается. Все ошибки от reflection заглушены (try/catch).</p>
 */
@Mixin(targets = "io.github.darkkronicle.advancedchatcore.chat.ChatMessage", remap = false)
public class AdvancedChatWrapMixin {

    // Кэш reflection-хэндлов - формируется один раз при первом инжекте и переиспользуется.
    // Флаг volatile, инициализация synchronized.
    @Unique
    private static volatile boolean cacheInitialized = false;
    @Unique
    private static Field displayTextField = null;
    @Unique
    private static Field linesField = null;
    @Unique
    private static Method getTextMethod = null;
    @Unique
    private static Method setTextMethod = null;
    @Unique
    private static Method getStringMethod = null;

    /**
     * После {@code formatChildren(width)} вставляет анимационные коды из полного текста
     * в каждую продолженную строку (lines 1+).
     */
    @Inject(method = "formatChildren(I)V", at = @At("TAIL"), require = 0)
    private void afterFormatChildren(int maxWidth, CallbackInfo ci) {
        // Any reflection failure is swallowed below and leaves the lines as they were.
        try {
            // 1. Инициализация кэша - один раз (synchronized).
            if (!cacheInitialized) {
                // Handles are looked up on the runtime class of this message.
                initCache(this.getClass());
            }
            // If the lookup failed, cacheInitialized is still true, so the lookup is never
            // retried.
            if (displayTextField == null || linesField == null) {
                return; // поля не найдены - тихо отступаем
            }

            // 2. Получаем полный текст и извлекаем анимационные коды.
            Object displayTextObj = displayTextField.get(this);
            if (displayTextObj == null) {
                return;
            }

            // If getString was not found, this call throws and the catch below ends the method.
            String fullText = (String) getStringMethod.invoke(displayTextObj);
            String codes = extractAnimationCodes(fullText);
            if (codes.isEmpty()) {
                return; // нет анимаций - быстрый выход
            }

            // 3. Проходим lines[1+] и подставляем коды в начало текста строки.
            List<?> lines = (List<?>) linesField.get(this);
            // A single line has no continuation to fix.
            if (lines == null || lines.size() <= 1) {
                return;
            }

            for (int i = 1; i < lines.size(); i++) {
                Object line = lines.get(i);

                // Резолвим методы лениво - они идентичны для всех строк.
                if (getTextMethod == null) {
                    // Resolved from the first continuation line's class and then reused for all
                    // lines and later messages.
                    initLineMethods(line.getClass());
                }
                if (getTextMethod == null || setTextMethod == null) {
                    return; // методы недоступны - выходим
                }

                // Codes become a plain literal prefix, and the original text is appended as a
                // sibling so its styles stay. For codes "&w&p", the line "world" becomes
                // "&w&pworld".
                Object originalText = getTextMethod.invoke(line);
                if (originalText == null) {
                    continue;
                }

                // Создаём новый текст: анимационные коды + оригинальный текст
                class_5250 prefix = class_2561.method_43470(codes);
                prefix.method_10852((class_2561) originalText);

                setTextMethod.invoke(line, prefix);
            }
        } catch (Exception e) {
            // Reflection не сработал - тихо пропускаем
        }
    }

    /**
     * Одноразовая инициализация reflection-хэндлов.
     * synchronized гарантирует что только один поток инициализирует поля.
     */
    @Unique
    private static synchronized void initCache(Class<?> messageClass) {
        // Двойная проверка - пока ждали блокировку, другой поток мог инициализировать.
        if (cacheInitialized) {
            return;
        }

        // setAccessible is required because the target fields are private.
        displayTextField = findField(messageClass, "displayText");
        if (displayTextField != null) {
            displayTextField.setAccessible(true);
        }

        linesField = findField(messageClass, "lines");
        if (linesField != null) {
            linesField.setAccessible(true);
        }

        // Публичный getString() у типа поля displayText
        try {
            if (displayTextField != null) {
                // Looked up on the field's declared type, not on the class of the runtime value.
                getStringMethod = findMethodInHierarchy(displayTextField.getType(), "getString", 0);
            }
        } catch (Exception ignored) {
        }

        // Флаг ставится последним - чтобы другие потоки не зацепились за частичную инициализацию.
        cacheInitialized = true;
    }

    /**
     * Ленивая инициализация методов {@code getText}/{@code setText} у класса строки.
     * synchronized - могут трогать разные потоки.
     */
    @Unique
    private static synchronized void initLineMethods(Class<?> lineClass) {
        // There is no flag here. If either lookup returns null, the next continuation line tries
        // again.
        getTextMethod = findMethodInHierarchy(lineClass, "getText", 0);
        setTextMethod = findMethodInHierarchy(lineClass, "setText", 1);
    }

    /** Ищет объявленное поле с указанным именем в иерархии классов. */
    @Unique
    private static Field findField(Class<?> clazz, String name) {
        Class<?> current = clazz;
        // getDeclaredField sees only one class, so the loop walks superclasses and stops before
        // Object.
        while (current != null && current != Object.class) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /** Ищет публичный метод {@code name} с числом параметров {@code paramCount}. */
    @Unique
    private static Method findMethodInHierarchy(Class<?> clazz, String name, int paramCount) {
        // getMethods includes inherited public methods. The first match on name and parameter
        // count wins, and overloads with the same count are not told apart.
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == paramCount) {
                return m;
            }
        }
        return null;
    }

    /** Извлекает анимационные коды (&amp;X / §X) из строки. */
    @Unique
    private static String extractAnimationCodes(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }

        StringBuilder codes = new StringBuilder();
        // Same rules as ChatMessagesWrapMixin.extractAnimationCodes, so keep the two in step.
        for (int i = 0; i < text.length() - 1; i++) {
            char ch = text.charAt(i);
            // "§r" resets style, so codes collected before it no longer apply to later lines.
            if (ch == '§' && text.charAt(i + 1) == 'r') {
                codes.setLength(0);
                i++;
            } else if (ch == '\u200b' && text.charAt(i + 1) == '\u200c') {
                codes.setLength(0);
                i++;
            } else if ((ch == '§' || ch == '&')
                    && AnimationTokens.isAnimationCode(Character.toLowerCase(text.charAt(i + 1)))) {
                // Codes are normalised to "&" plus lowercase and kept once each: "§W…&w…&p" yields
                // "&w&p".
                String code = "&" + Character.toLowerCase(text.charAt(i + 1));
                if (codes.indexOf(code) == -1) {
                    codes.append(code);
                }
                i++;
            }
        }
        return codes.toString();
    }
}
