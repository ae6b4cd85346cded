// Stand-in for Minecraft's class_5250 (MutableText): a literal with a style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(final String content) {
        this.content = content;
    }

    public class_5250 method_10852(final class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_10862(final class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public <T> Optional<T> method_27658(final class_5246<T> visitor, final class_2583 parent) {
        // The parent is used only without a colour; Minecraft fills each unset field from it.
        final class_2583 own = style.method_10973() != null ? style : parent;
        final Optional<T> result = visitor.accept(own, content);
        if (result.isPresent()) return result;
        for (final class_2561 sibling : siblings) {
            final Optional<T> found = sibling.method_27658(visitor, own);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }
}
