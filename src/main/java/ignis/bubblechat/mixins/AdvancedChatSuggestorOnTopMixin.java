package ignis.bubblechat.mixins;

import io.github.darkkronicle.advancedchatcore.chat.DefaultChatSuggestor;
import io.github.darkkronicle.advancedchatcore.interfaces.AdvancedChatScreenSection;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Повышает Z-order рендера {@link DefaultChatSuggestor} в экране AdvancedChat, чтобы
 * выпадающий список подсказок рисовался поверх остальных секций.
 *
 * <p><b>Что делает миксин:</b> заворачивает вызов {@code section.method_25394(context, ...)}
 * внутри {@code AdvancedChatScreen.method_25394()} в push/pop стека матриц с явным
 * {@code translate(0,0,1000)} — но только если секция конкретно
 * {@link DefaultChatSuggestor}. Остальные секции рендерятся без изменений.
 */
@Mixin(targets = "io.github.darkkronicle.advancedchatcore.chat.AdvancedChatScreen",
        remap = false)
public class AdvancedChatSuggestorOnTopMixin {

    @Redirect(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/github/darkkronicle/advancedchatcore/interfaces/AdvancedChatScreenSection;method_25394(Lnet/minecraft/class_332;IIF)V"
            )
    )
    private void votiveChat$redirectSectionRender(
            AdvancedChatScreenSection section, class_332 ctx, int mouseX, int mouseY, float delta) {
        // Only the suggestion list is lifted. Every other section keeps its usual depth.
        if (section instanceof DefaultChatSuggestor) {
            // Each push must be matched by the pop below, or later sections inherit the offset.
            ctx.method_51448().method_22903(); // push стека матриц
            // A Z offset of 1000 puts the list in front of anything drawn at lower depth in this
            // frame.
            ctx.method_51448().method_46416(0, 0, 1000); // поднимаем следующий render на 1000
            section.method_25394(ctx, mouseX, mouseY, delta);
            ctx.method_51448().method_22909(); // pop - не отравляем стек для следующего section
        } else {
            section.method_25394(ctx, mouseX, mouseY, delta);
        }
    }
}
