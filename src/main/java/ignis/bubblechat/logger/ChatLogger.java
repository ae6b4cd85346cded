package ignis.bubblechat.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Логгер RP-сообщений в файл.
 *
 * <p>Все сообщения идут в один день-файл в
 * {@code <папка игры>/Логи для СС/YYYY-MM-DD.txt}. При смене даты текущий файл
 * закрывается, новый открывается. Таким образом каждый день - отдельный файл,
 * в файле все сессии того дня подряд.</p>
 *
 * <p>Сообщение попадает в лог только если начинается с маркера RP-сообщения
 * ({@link #RP_MARK} = двойной ZWSP).</p>
 *
 * <p>Все вызовы потокобезопасны (synchronized). Shutdown hook гарантирует
 * закрытие файла при выходе из игры.</p>
 */
public class ChatLogger {

    /**
     * Маркер RP-сообщения: два zero-width space (U+200B U+200B) подряд.
     */
    public static final String RP_MARK = "\u200b\u200b";

    private static final DateTimeFormatter FILE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");

    private static File logsDir = null;
    private static File logFile = null;
    private static BufferedWriter writer = null;
    private static LocalDate currentDate = null;
    private static volatile boolean initialized = false;
    private static Thread shutdownHook = null;

    /** Флаг «есть несброшенные данные» - чтобы флашить только когда действительно что-то добавили. */
    private static volatile boolean dirty = false;

    /**
     * Инициализация логгера: создаёт папку логов и открывает файл сегодняшнего дня.
     *
     * <p>Идемпотентно: повторный вызов пропускается (хотя перепроверяет дату
     * на случай долгого процесса через полночь).</p>
     */
    public static synchronized void initialize() {
        if (initialized) {
            // Already set up, so this only checks the date. A session running past midnight
            // switches files here.
            rolloverIfDateChanged();
            return;
        }

        try {
            class_310 client = class_310.method_1551();
            File gameDir = client.field_1697;
            // If the folder cannot be created, opening the file below throws and initialized stays
            // false.
            logsDir = new File(gameDir, "Логи для СС");

            if (!logsDir.exists()) {
                logsDir.mkdirs();
            }

            // The file must open before the hook is registered and the flag is set. A failed open
            // leaves initialized false, so the next call retries.
            openFileForToday();
            registerShutdownHook();

            initialized = true;
            System.out.println("[ChatLogger] Лог: " + logFile.getAbsolutePath());

        } catch (IOException e) {
            System.err.println("[ChatLogger] Ошибка создания лог файла: " + e.getMessage());
        }
    }

    /**
     * Логирует RP-сообщение. Если сообщение не помечено {@link #RP_MARK} -
     * оно молча игнорируется.
     *
     * <p>Маркер и коды форматирования удаляются, timestamp добавляется.</p>
     *
     * @param rawMessage полная строка сообщения с маркером в начале
     */
    public static synchronized void logMessage(String rawMessage) {
        // Messages arriving before a successful initialize, or after close, are dropped, not
        // buffered.
        if (!initialized || writer == null || rawMessage == null) {
            return;
        }

        // Only marked messages are logged, and the marker itself is removed before writing.
        if (!rawMessage.startsWith(RP_MARK)) {
            return;
        }

        try {
            // Checked on every message so the first message after midnight goes to the new day's
            // file.
            rolloverIfDateChanged();

            String body = rawMessage.substring(RP_MARK.length());
            body = stripFormatting(body);
            // A message made only of codes or markers produces no line.
            if (body.isEmpty()) {
                return;
            }

            String timestamp = LocalTime.now().format(TIME_FORMAT);
            // Writes a line such as "[14:03:07] text". The writer is buffered, so nothing reaches
            // disk until flush or close.
            writer.write("[" + timestamp + "] " + body);
            writer.newLine();
            dirty = true;

        } catch (IOException e) {
            System.err.println("[ChatLogger] Ошибка записи: " + e.getMessage());
        }
    }

    /**
     * Логирует Text-компонент по его строковому представлению.
     */
    public static void logMessage(class_2561 text) {
        if (text != null) {
            logMessage(text.getString());
        }
    }

    /**
     * Сбрасывает буфер на диск. Не флашит если ничего не писалось.
     */
    public static synchronized void flush() {
        // Skips the disk write when nothing has been added since the last flush.
        if (!initialized || writer == null || !dirty) {
            return;
        }
        try {
            writer.flush();
            dirty = false;
        } catch (IOException e) {
            System.err.println("[ChatLogger] flush: " + e.getMessage());
        }
    }

    /**
     * Закрывает writer. Вызывается из shutdown hook-а при выходе из игры.
     * Идемпотентно.
     */
    public static synchronized void close() {
        // Safe to call more than once. Resetting initialized lets a later initialize reopen the
        // day's file with a new session header.
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                System.err.println("[ChatLogger] close: " + e.getMessage());
            }
        }
        writer = null;
        logFile = null;
        currentDate = null;
        initialized = false;
    }

    /** Открывает лог для сегодняшнего числа (append) и записывает маркер сессии. */
    private static void openFileForToday() throws IOException {
        currentDate = LocalDate.now();
        logFile = new File(logsDir, currentDate.format(FILE_FORMAT) + ".txt");

        // Must be checked before opening, because opening in append mode creates an empty file.
        boolean wasEmpty = !logFile.exists() || logFile.length() == 0;

        // UTF-8 независимо от кодировки системы.
        writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(logFile, true), StandardCharsets.UTF_8));

        // Разделитель сессий - если в файле уже есть записи за день.
        if (!wasEmpty) {
            // A blank line separates this session from earlier ones in the same day's file.
            writer.newLine();
        }
        writer.write("=== сессия " + LocalTime.now().format(TIME_FORMAT) + " ===");
        writer.newLine();
        dirty = true;
    }

    /** Если дата уже не тот день - закрываем текущий файл и открываем новый. */
    private static void rolloverIfDateChanged() {
        LocalDate today = LocalDate.now();
        if (today.equals(currentDate)) {
            return;
        }
        try {
            if (writer != null && currentDate != null) { // после неудачного открытия writer уже закрыт
                writer.flush();
                writer.close();
            }
            openFileForToday();
        } catch (IOException e) {
            System.err.println("[ChatLogger] rollover: " + e.getMessage());
            currentDate = null; // откроем заново при следующем сообщении
        }
    }

    /** Регистрирует shutdown hook, чтобы гарантировать закрытие файлов. */
    private static void registerShutdownHook() {
        // Removing the earlier hook keeps a single hook when initialize runs again after close.
        if (shutdownHook != null) {
            try {
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (IllegalStateException ignored) {
                // already running - OK
            }
        }
        shutdownHook = new Thread(ChatLogger::close, "ChatLogger-shutdown");
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }

    /**
     * Убирает форматные коды Minecraft ({@code §x} / {@code &x}) и маркеры ZWSP/ZWNJ
     * из сообщения.
     */
    private static String stripFormatting(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Drops the marker and the character after it, so "&aHi" becomes "Hi". A trailing '&'
            // or '§' with nothing after it is kept.
            if ((ch == '§' || ch == '&') && i + 1 < text.length()) {
                i++;
            } else if (ch == '\u200b' || ch == '\u200c') {
                // Пропускаем маркеры - они в логе не нужны.
            } else {
                result.append(ch);
            }
        }
        // Trimmed so spaces left next to removed codes do not reach the log.
        return result.toString().trim();
    }
}
