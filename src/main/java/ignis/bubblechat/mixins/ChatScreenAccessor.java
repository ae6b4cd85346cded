package ignis.bubblechat.mixins;

import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor для доступа к приватному полю chatField класса ChatScreen.
 */
@Mixin(class_408.class)
public interface ChatScreenAccessor {
    /**
     * Возвращает ссылку на поле ввода чата (TextFieldWidget).
     *
     * @return Объект TextFieldWidget.
     */
    @Accessor("chatField")
    class_342 getChatField();
}
