package ignis.bubblechat.mixins;

import ignis.bubblechat.logger.ChatLogger;
import ignis.bubblechat.logger.ZwspStripper;

import net.minecraft.class_2561;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Каждая строка чата приходит в {@code class_338.addMessage}: пишем RP-строку в лог
 * и показываем её уже без zero-width маркеров.
 */
@Mixin(class_338.class)
public class ChatHudMixin {

    /**
     * The log must see the message before the markers are stripped, because only marked lines are
     * logged. At HEAD with argsOnly, the returned text replaces the argument the chat then shows.
     */
    @ModifyVariable(
            method = "addMessage(Lnet/minecraft/text/Text;Lnet/minecraft/network/message/MessageSignatureData;Lnet/minecraft/client/gui/hud/MessageIndicator;)V",
            at = @At("HEAD"),
            argsOnly = true
    )
    private class_2561 votiveChat$logAndStrip(class_2561 message) {
        ChatLogger.logMessage(message);
        return ZwspStripper.strip(message);
    }
}
