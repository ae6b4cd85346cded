// Stand-in for AdvancedChatCore's AdvancedChatScreenSection: a part of the AdvancedChat screen.
package io.github.darkkronicle.advancedchatcore.interfaces;

import io.github.darkkronicle.advancedchatcore.chat.AdvancedChatScreen;

import net.minecraft.class_332;
import net.minecraft.class_4068;

public abstract class AdvancedChatScreenSection implements class_4068 {
    /**
     * The screen argument is ignored here; AdvancedChatCore keeps it for getScreen.
     */
    public AdvancedChatScreenSection(final AdvancedChatScreen screen) {
    }

    public void onChatFieldUpdate(final String chatText, final String text) {
    }

    @Override
    public void method_25394(final class_332 context, final int mouseX, final int mouseY, final float delta) {
    }
}
