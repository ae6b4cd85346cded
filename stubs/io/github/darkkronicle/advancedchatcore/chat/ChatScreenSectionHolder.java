// Stand-in for AdvancedChatCore's ChatScreenSectionHolder: the section suppliers every AdvancedChatScreen builds its sections from.
package io.github.darkkronicle.advancedchatcore.chat;

import io.github.darkkronicle.advancedchatcore.interfaces.AdvancedChatScreenSection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class ChatScreenSectionHolder {
    private static final ChatScreenSectionHolder INSTANCE = new ChatScreenSectionHolder();

    final List<Function<AdvancedChatScreen, AdvancedChatScreenSection>> sectionSuppliers = new CopyOnWriteArrayList<>();

    public static ChatScreenSectionHolder getInstance() {
        return INSTANCE;
    }

    public void addSectionSupplier(final Function<AdvancedChatScreen, AdvancedChatScreenSection> sectionSupplier) {
        sectionSuppliers.add(sectionSupplier);
    }
}
