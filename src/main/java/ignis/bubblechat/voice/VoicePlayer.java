package ignis.bubblechat.voice;

import ignis.bubblechat.VotiveBubbleChatMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * Локальное воспроизведение голосовых реплик (без сетевых пакетов для звука)
 */
public final class VoicePlayer {

    private static final String NAMESPACE = VotiveBubbleChatMod.MOD_ID;
    /**
     * This single daemon thread only times the delays. Playback is handed to the client thread,
     * and the thread does not keep the JVM alive.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "VoicePlayer");
        t.setDaemon(true);
        return t;
    });

    // Голоса, у которых есть scream
    private static final Set<String> HAS_SCREAM = Set.of("eryk", "brute", "assured", "motherly", "mystic", "aurelia", "cedani", "teenager", "tymo");

    // Throttle: entityUUID -> timestamp последнего проигрывания
    private static final Map<UUID, Long> lastPlayTime = new ConcurrentHashMap<>();
    private static final long COOLDOWN_MS = 500;

    // Активные проигрывания по сущностям (для отмены при новом сообщении)
    private static final Map<UUID, List<ScheduledFuture<?>>> activePlays = new ConcurrentHashMap<>();
    // Для прерывания текущего звука (чтобы новое сообщение заглушило старое)
    private static final Map<UUID, class_1113> currentSound = new ConcurrentHashMap<>();

    private VoicePlayer() {
    }

    /**
     * Воспроизвести голосовую реплику для сущности по UUID
     *
     * @param entityUuid UUID сущности
     * @param voiceId    ID голоса (eryk, brute, etc.)
     * @param chatType   Тип чата
     * @param messageLength Длина сообщения в символах
     * @param voiceRadius Дальность слышимости
     */
    public static void play(UUID entityUuid, String voiceId, String chatType, int messageLength, double voiceRadius) {
        if (voiceId == null || voiceId.isEmpty())
            return;

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null)
            return;

        // Throttle по UUID сущности
        long now = System.currentTimeMillis();
        Long lastTime = lastPlayTime.get(entityUuid);
        // A call within 500 ms of the last accepted one is dropped entirely and does not move the
        // timestamp.
        if (lastTime != null && (now - lastTime) < COOLDOWN_MS) {
            return;
        }
        // Recorded before scheduling, so a call that ends up playing nothing still starts the
        // cooldown.
        lastPlayTime.put(entityUuid, now);

        // Отменяем предыдущие проигрывания этой сущности и останавливаем текущий звук
        cancelActive(entityUuid);

        // Определяем тип звука с fallback
        String type = ("scream".equals(chatType) && HAS_SCREAM.contains(voiceId)) ? "scream" : "normal";
        class_2960 soundId = class_2960.method_60655(NAMESPACE, "voice." + voiceId + "." + type);

        // Расчет количества сэмплов (1-5 в зависимости от длины сообщения)
        int sampleCount = calculateSampleCount(messageLength);
        float baseVolume = "scream".equals(type) ? 1.0f : 0.7f;

        // Создаем задания на проигрывание с randomized отступами
        List<ScheduledFuture<?>> futures = new ArrayList<>();
        long delay = 0;
        ThreadLocalRandom random = ThreadLocalRandom.current();

        for (int i = 0; i < sampleCount; i++) {
            // Normal samples get 0.6–0.8. Scream samples get 0.9–1.1, clamped to 1.0 when played.
            float volVariation = baseVolume + (random.nextFloat() * 0.2f - 0.1f); // ±10% вариация громкости
            float pitch = 0.9f + random.nextFloat() * 0.2f; // 0.9-1.1 питч вариация
            // Only the last sample's task removes the list. The two-argument remove leaves a newer
            // play's list in place.
            boolean isLast = (i == sampleCount - 1); // mark last sample for cleanup

            ScheduledFuture<?> future = SCHEDULER.schedule(() -> {
                // Sound-manager calls run on the client thread, not the scheduler thread.
                client.execute(() -> {
                    // Отменяем текущий звук сущности перед новым
                    stopCurrentSound(client, entityUuid);
                    playAtEntity(client, entityUuid, soundId, Math.min(volVariation, 1.0f), pitch, voiceRadius);
                    
                    // Remove from activePlays after last sample
                    if (isLast) {
                        activePlays.remove(entityUuid, futures);
                    }
                });
            }, delay, TimeUnit.MILLISECONDS);
            futures.add(future);

            // Случайный интервал 1.2-2.0 с между сэмплами
            delay += 1200 + random.nextInt(800);
        }

        activePlays.put(entityUuid, futures);

        // Cleanup: удаляем записи старше 10 сек для экономии памяти
        long threshold = now - 10000;
        // Throttle entries older than 10 s are pruned only when play is called.
        lastPlayTime.entrySet().removeIf(e -> e.getValue() < threshold);
    }

    private static void stopCurrentSound(class_310 client, UUID entityUuid) {
        class_1113 prev = currentSound.remove(entityUuid);
        if (prev != null) {
            client.method_1483().method_4870(prev);
        }
    }

    private static void playAtEntity(class_310 client, UUID entityUuid, class_2960 soundId, float maxVolume, float pitch, double voiceRadius) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        class_1297 entity = null;
        for (class_1297 e : client.field_1687.method_18112()) {
            if (e.method_5667().equals(entityUuid)) { entity = e; break; }
        }
        if (entity == null) return;

        double distance = client.field_1724.method_19538().method_1022(entity.method_19538());
        if (distance > voiceRadius) return;

        // Manual distance-based volume attenuation
        float distanceFactor = 1.0f - (float)(distance / voiceRadius);
        float volume = maxVolume * distanceFactor;
        if (volume <= 0.01f) return; // Don't play if too far/quiet
        
        class_3414 soundEvent = class_3414.method_47908(soundId);
        class_1109 sound = new class_1109(
            soundEvent,
            class_3419.field_15248,
            volume, pitch,
            client.field_1687.method_8409(),
            entity.method_23317(), entity.method_23318() + entity.method_17682() * 0.8, entity.method_23321()
        );
        client.method_1483().method_4873(sound);
        // Kept so the next sample or a new message can stop this sound.
        currentSound.put(entityUuid, sound);
    }


    /**
     * Рассчитать количество сэмплов для озвучки в зависимости от длины сообщения
     * @param messageLength Длина сообщения в символах
     * @return Количество сэмплов (1-5)
     */
    private static int calculateSampleCount(int messageLength) {
        // 0–20 characters give 1 sample, 21–60 give 2, 61–120 give 3, 121–200 give 4, and 201+
        // give 5. Negative lengths give 1.
        if (messageLength <= 20) return 1;
        if (messageLength <= 60) return 2;
        if (messageLength <= 120) return 3;
        if (messageLength <= 200) return 4;
        return 5;
    }

    private static void cancelActive(UUID entityUuid) {
        List<ScheduledFuture<?>> futures = activePlays.remove(entityUuid);
        if (futures != null) {
            for (ScheduledFuture<?> f : futures) {
                // Tasks still waiting never run. A task already running is not interrupted.
                f.cancel(false);
            }
        }
        // Также останавливаем текущий звук
        class_310 client = class_310.method_1551();
        stopCurrentSound(client, entityUuid);
    }
}
