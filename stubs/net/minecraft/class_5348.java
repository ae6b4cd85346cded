// Stand-in for Minecraft's class_5348 (StringVisitable): visiting by fragment, with or without style.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    default <T> Optional<T> method_27657(final class_5245<T> visitor) {
        return method_27658((style, text) -> visitor.accept(text), class_2583.field_24360);
    }

    default String getString() {
        final StringBuilder builder = new StringBuilder();
        method_27657(text -> {
            builder.append(text);
            return Optional.empty();
        });
        return builder.toString();
    }

    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }

    @FunctionalInterface
    interface class_5245<T> {
        Optional<T> accept(String text);
    }
}
