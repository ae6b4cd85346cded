package ignis.bubblechat.mixins;

import ignis.bubblechat.animations.AnimationTokens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_341;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Вмешивается в {@code class_341.breakRenderedChatMessageLines}
 * и вставляет анимационные коды (&p, &w…) перед каждой
 * продолженной строкой, чтобы анимация не исчезала на wrapped-строках.
 *
 * <p>Каждая wrapped-строка приходит как отдельное {@link class_5481}. Миксин
 * получает полный текст сообщения, извлекает из него активные
 * коды анимаций и добавляет их в начало каждой продолженной строки.</p>
 */
@Mixin(class_341.class)
public class ChatMessagesWrapMixin {

    /**
     * Возвращает список визуальных строк с активными анимационными кодами
     * в начале каждой продолженной строки.
     */
    @Inject(
            method = "breakRenderedChatMessageLines",
            at = @At("RETURN"),
            cancellable = true
    )
    private static void onBreakLines(
            class_5348 message,
            int wrappingWidth,
            class_327 textRenderer,
            CallbackInfoReturnable<List<class_5481>> cir
    ) {
        // Null or a single line means nothing was wrapped, so there is nothing to add.
        List<class_5481> lines = cir.getReturnValue();
        if (lines == null || lines.size() <= 1) {
            return; // no wrap / nothing to fix
        }

        // Only codes after the last reset survive: "&w…§r…&p" gives "&p".
        String fullText = message.getString();
        String codes = extractAnimationCodes(fullText);
        if (codes.isEmpty()) {
            return; // no animation codes - nothing to fix
        }

        // line 0 stays untouched; all continuation lines get codes prepended
        List<class_5481> result = new ArrayList<>(lines.size());
        // The first line already contains the codes in its own text.
        result.add(lines.get(0));
        for (int i = 1; i < lines.size(); i++) {
            result.add(prependAnimationCodes(lines.get(i), codes));
        }

        // Replaces the return value with a new list and leaves the original list unmodified.
        cir.setReturnValue(result);
    }

    /**
     * Извлекает активные коды анимации из полного текста сообщения.
     *
     * <p>Маркеры сброса стиля (§r и ZWSP+ZWNJ) сбрасывают набранные до них коды.</p>
     */
    @Unique
    private static String extractAnimationCodes(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }

        StringBuilder codes = new StringBuilder();
        // Stops at length - 1 because the last character has no follower to form a code.
        for (int i = 0; i < text.length() - 1; i++) {
            char ch = text.charAt(i);

            if (ch == '§' && text.charAt(i + 1) == 'r') {
                codes.setLength(0);
                i++;
            } else if (ch == '\u200b' && text.charAt(i + 1) == '\u200c') {
                codes.setLength(0);
                i++;
            } else if ((ch == '§' || ch == '&')
                    && AnimationTokens.isAnimationCode(Character.toLowerCase(text.charAt(i + 1)))) {
                String code = "&" + Character.toLowerCase(text.charAt(i + 1));
                if (codes.indexOf(code) == -1) {
                    codes.append(code);
                }
                i++;
            }
        }

        return codes.toString();
    }

    /**
     * Оборачивает оригинальный class_5481 так, чтобы анимационные коды
     * шли ПЕРЕД текстом строки.
     */
    @Unique
    private static class_5481 prependAnimationCodes(class_5481 original, String codes) {
        // The code characters go out first at index 0 with the empty style. If the visitor stops
        // early, the original line is never visited.
        return visitor -> {
            for (int i = 0; i < codes.length(); i++) {
                if (!visitor.accept(0, class_2583.field_24360, codes.charAt(i))) {
                    return false;
                }
            }
            return original.accept(visitor);
        };
    }
}
