// Stand-in for AdvancedChatCore's IMessageFilter: a filter returns the replacement text, or empty to keep it.
package io.github.darkkronicle.advancedchatcore.interfaces;

import java.util.Optional;

import net.minecraft.class_2561;

public interface IMessageFilter {
    Optional<class_2561> filter(class_2561 text);
}
