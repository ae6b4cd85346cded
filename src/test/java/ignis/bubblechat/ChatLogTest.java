/*
 * Sends chat lines through ChatHudMixin's handler and AdvancedChat's MessageDispatcher, then reads
 * the day's file under target/test-run. Lines that open with two ZWSP markers are logged as
 * "[hh:mm:ss] text" with colour codes removed. The returned text keeps its codes and loses only
 * the markers, and unmarked lines are shown but not logged. Each test joins first, since the log
 * takes nothing after a disconnect, and flushes before reading.
 */
package ignis.bubblechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.BubbleChatExample;

import ignis.bubblechat.logger.ChatLogger;
import ignis.bubblechat.logger.ZwspStripper;
import ignis.bubblechat.mixins.ChatHudMixin;

import io.github.darkkronicle.advancedchatcore.chat.MessageDispatcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2583;

import org.junit.jupiter.api.Test;

/** Chat lines reach the day log and are shown without their zero-width markers. */
class ChatLogTest {

    @Test
    void rpLinesAreLoggedAndShownWithoutMarkersInVanillaAndAdvancedChat() throws Exception {
        Host.join();
        final ChatHudMixin chatHud = new ChatHudMixin();

        final class_2561 vanilla = (class_2561) BubbleChatExample.call(ChatHudMixin.class, chatHud, "votiveChat$logAndStrip",
                class_2561.method_43470("\u200b\u200b&aГрим: привет"));
        final class_2561 plain = (class_2561) BubbleChatExample.call(ChatHudMixin.class, chatHud, "votiveChat$logAndStrip",
                class_2561.method_43470("Сервер: рестарт"));
        // AdvancedChat's dispatcher removes the markers just as the vanilla handler does, and its
        // RP line reaches the log too.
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
        // Unmarked server lines appear on screen but never in the file.
        assertFalse(log.contains("Сервер"), log);
    }

    @Test
    void loggerSkipsEmptyLinesAndStripsSectionAndAmpersandCodes() throws Exception {
        Host.join();
        // A line made only of markers, a code, spaces and a ZWNJ is empty once stripped, so no
        // entry is written. The next line loses both its § and & codes.
        ChatLogger.logMessage("\u200b\u200b&a \u200c ");
        ChatLogger.logMessage("\u200b\u200b§6Гном:&l сила");
        ChatLogger.flush();

        final String log = Files.readString(Path.of("target/test-run/Логи для СС", LocalDate.now() + ".txt"));
        assertTrue(log.matches("(?s).*\\] Гном: сила\n.*"), log);
        // An entry ending in "] " right after its timestamp would mean an empty line had been
        // written.
        assertFalse(Pattern.compile("\\] $", Pattern.MULTILINE).matcher(log).find(), "no empty entry");
    }

    @Test
    void stripperKeepsEachFragmentsStyle() {
        final class_2561 text = class_2561.method_43470("\u200bКрас").method_10862(class_2583.field_24360.method_36139(0xFF0000))
                .method_10852(class_2561.method_43470("ный\u200c синий").method_10862(class_2583.field_24360.method_36139(0x0000FF)));
        final List<String> fragments = new ArrayList<>();
        ZwspStripper.strip(text).method_27658((style, fragment) -> {
            // toHexString drops leading zeros, so blue 0x0000FF prints as ff; returning
            // Optional.empty keeps the visit going.
            if (!fragment.isEmpty()) fragments.add(fragment + " #" + Integer.toHexString(style.method_10973().method_27716()));
            return Optional.empty();
        }, class_2583.field_24360);
        // The markers vanish from inside each fragment, while the red and blue styles stay on
        // their own text.
        assertEquals(List.of("Крас #ff0000", "ный синий #ff"), fragments);
    }
}
