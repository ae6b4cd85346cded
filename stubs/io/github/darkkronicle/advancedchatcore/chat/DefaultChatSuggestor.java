// Stand-in for AdvancedChatCore's DefaultChatSuggestor: the command suggestion section.
package io.github.darkkronicle.advancedchatcore.chat;

import io.github.darkkronicle.advancedchatcore.interfaces.AdvancedChatScreenSection;

public class DefaultChatSuggestor extends AdvancedChatScreenSection {
    public DefaultChatSuggestor(final AdvancedChatScreen screen) {
        super(screen);
    }
}
