// Stand-in for AdvancedChatCore's AdvancedChatScreen: makes its sections from the holder's suppliers and tells them when its chat field changes.
package io.github.darkkronicle.advancedchatcore.chat;

import io.github.darkkronicle.advancedchatcore.interfaces.AdvancedChatScreenSection;

import java.util.List;

import net.minecraft.class_437;

public class AdvancedChatScreen extends class_437 {
    private final List<AdvancedChatScreenSection> sections;

    public AdvancedChatScreen() {
        this.sections = ChatScreenSectionHolder.getInstance().sectionSuppliers.stream()
                .map(supplier -> supplier.apply(this))
                .toList();
    }

    /** The player changed the chat field's text. */
    public void onChatFieldUpdate(final String text) {
        for (final AdvancedChatScreenSection section : sections) {
            section.onChatFieldUpdate(text, text);
        }
    }
}
