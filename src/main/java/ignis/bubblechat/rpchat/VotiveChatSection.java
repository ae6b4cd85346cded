package ignis.bubblechat.rpchat;

import io.github.darkkronicle.advancedchatcore.chat.AdvancedChatScreen;
import io.github.darkkronicle.advancedchatcore.interfaces.AdvancedChatScreenSection;

/**
 * Секция экрана AdvancedChat: его поле ввода не {@code class_408},
 * поэтому поллер в {@link ignis.bubblechat.VotiveBubbleChatClientMod} его не видит.
 */
public class VotiveChatSection extends AdvancedChatScreenSection {

    public VotiveChatSection(final AdvancedChatScreen screen) {
        super(screen);
    }

    @Override
    public void onChatFieldUpdate(final String chatText, final String text) {
        // A whitespace-only field counts as empty, so typing spaces alone never reports the chat
        // as opened. chatText is not used.
        RPChat.onTextChanged(!text.trim().isEmpty());
    }
}
