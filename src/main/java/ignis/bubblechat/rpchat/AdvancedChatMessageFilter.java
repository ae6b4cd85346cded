/*
 * Pre-filter for incoming chat text: logs each message through ChatLogger, then hands back
 * ZwspStripper's result, so a null result becomes an empty Optional.
 */
package ignis.bubblechat.rpchat;

import ignis.bubblechat.logger.ChatLogger;
import ignis.bubblechat.logger.ZwspStripper;

import io.github.darkkronicle.advancedchatcore.interfaces.IMessageFilter;

import java.util.Optional;

import net.minecraft.class_2561;

public class AdvancedChatMessageFilter implements IMessageFilter {

    @Override
    public Optional<class_2561> filter(class_2561 text) {
        ChatLogger.logMessage(text);
        return Optional.ofNullable(ZwspStripper.strip(text));
    }
}
