// Stand-in for AdvancedChatCore's MessageDispatcher: each chat line goes through the pre-filters, highest priority first.
package io.github.darkkronicle.advancedchatcore.chat;

import io.github.darkkronicle.advancedchatcore.interfaces.IMessageFilter;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2561;

public class MessageDispatcher {
    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    private final List<Map.Entry<Integer, IMessageFilter>> preFilters = new CopyOnWriteArrayList<>();

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void registerPreFilter(final IMessageFilter filter, final int priority) {
        preFilters.add(Map.entry(priority, filter));
        preFilters.sort(Map.Entry.<Integer, IMessageFilter>comparingByKey(Comparator.reverseOrder()));
    }

    /** A chat line arrives: the text that is shown after the pre-filters. */
    public class_2561 handleText(class_2561 text) {
        for (final Map.Entry<Integer, IMessageFilter> entry : preFilters) {
            text = entry.getValue().filter(text).orElse(text);
        }
        return text;
    }
}
