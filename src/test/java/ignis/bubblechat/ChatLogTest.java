package ignis.bubblechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ignis.bubblechat.logger.ChatLogger;
import ignis.bubblechat.mixins.ChatHudMixin;

import io.github.darkkronicle.advancedchatcore.chat.MessageDispatcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

/** Chat lines reach the day log and are shown without their zero-width markers. */
class ChatLogTest {

    @Test
    void rpLinesAreLoggedAndShownWithoutMarkersInVanillaAndAdvancedChat() throws Exception {
        Host.join();
        final ChatHudMixin chatHud = new ChatHudMixin();

        final class_2561 vanilla = (class_2561) Host.handler(ChatHudMixin.class, chatHud, "votiveChat$logAndStrip",
                class_2561.method_43470("\u200b\u200b&aГрим: привет"));
        final class_2561 plain = (class_2561) Host.handler(ChatHudMixin.class, chatHud, "votiveChat$logAndStrip",
                class_2561.method_43470("Сервер: рестарт"));
        final class_2561 advanced = MessageDispatcher.getInstance()
                .handleText(class_2561.method_43470("\u200b\u200b§bЛира: ответ"));
        final class_2561 advancedPlain = MessageDispatcher.getInstance()
                .handleText(class_2561.method_43470("Сервер: тишина"));
        ChatLogger.flush();

        assertEquals("&aГрим: привет", vanilla.getString());
        assertEquals("Сервер: рестарт", plain.getString());
        assertEquals("§bЛира: ответ", advanced.getString());
        assertEquals("Сервер: тишина", advancedPlain.getString());

        final String log = Files.readString(Path.of("target/test-run/Логи для СС", LocalDate.now() + ".txt"));
        assertTrue(log.matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d] Грим: привет\n.*"), log);
        assertTrue(log.matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d] Лира: ответ\n.*"), log);
        assertFalse(log.contains("Сервер"), log);
    }
}
