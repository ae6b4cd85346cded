package ignis.bubblechat;

import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

public class VotiveBubbleChatMod {
    public static final String MOD_ID = "votivebubblechat";

    /**
     * Создаёт идентификатор в пространстве имён {@code "votiverp"}.
     *
     * @param path путь канала, например {@code "chat"}
     */
    @NotNull
    public static class_2960 createIdentifier(@NotNull final String path) {
        // The namespace is "votiverp", not MOD_ID. For example, "chat" gives votiverp:chat.
        return class_2960.method_60655("votiverp", path);
    }
}
