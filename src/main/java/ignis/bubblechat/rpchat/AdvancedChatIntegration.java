/*
 * Hooks the mod into the AdvancedChat library by adding a VotiveChatSection supplier to the chat
 * screen and a message pre-filter with priority 1000.
 */
package ignis.bubblechat.rpchat;

import io.github.darkkronicle.advancedchatcore.chat.ChatScreenSectionHolder;
import io.github.darkkronicle.advancedchatcore.chat.MessageDispatcher;

public class AdvancedChatIntegration {

    public static void register() {
        ChatScreenSectionHolder.getInstance().addSectionSupplier(VotiveChatSection::new);
        MessageDispatcher.getInstance().registerPreFilter(new AdvancedChatMessageFilter(), 1000);
    }
}
