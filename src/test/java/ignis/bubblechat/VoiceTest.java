/*
 * Tests voice playback started by bubble packets and by VoicePlayer directly. bubble builds the
 * JSON a server would send, Host.receive delivers it, and playedAt picks the sounds whose x and z
 * equal the speaker's. Playback is asynchronous, so the tests poll with deadlines instead of
 * asserting at once. The second test reaches the private calculateSampleCount by reflection and
 * checks voice fallback and the cooldown.
 */
package ignis.bubblechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ignis.bubblechat.network.BubbleChatPayload;
import ignis.bubblechat.voice.VoicePlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

/** A bubble packet hands its voice to VoicePlayer, which plays it at the speaker. */
class VoiceTest {

    /**
     * line and voice go into the JSON verbatim, so they must hold no quote or backslash.
     */
    static String bubble(final class_1297 speaker, final String voice, final String line) {
        return "{\"uuid\":\"" + speaker.method_5667() + "\",\"messages\":[\"" + line + "\"],"
                + "\"voiceId\":\"" + voice + "\",\"chatType\":\"scream\",\"voiceRadius\":16}";
    }

    /**
     * Every played sound is cast to class_1109, so another sound type in the list would throw; y
     * is left out of the match because the sound is raised above the feet.
     */
    static List<class_1109> playedAt(final class_1297 speaker) {
        return Host.client.method_1483().played.stream()
                .map(sound -> (class_1109) sound)
                .filter(sound -> sound.x == speaker.method_23317() && sound.z == speaker.method_23321())
                .toList();
    }

    @Test
    void bubbleVoicePlaysAtTheSpeakerWithinItsRadius() throws Exception {
        final class_742 near = Host.spawn(new class_742(Host.world) {}, 0, -4);
        final class_742 far = Host.spawn(new class_742(Host.world) {}, 0, -20);
        final String line = "Эрик: " + "а".repeat(64);
        Host.receive(BubbleChatPayload.ID.comp_2242(), bubble(near, "eryk", line));
        Host.receive(BubbleChatPayload.ID.comp_2242(), bubble(far, "eryk", line));

        // Polls every 50 ms for up to 3 s, as the second sample comes later.
        final long deadline = System.currentTimeMillis() + 3000;
        while (playedAt(near).size() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50);

        final List<class_1109> samples = playedAt(near);
        assertEquals(2, samples.size(), "the first sample at once, the second within 2 s");
        for (final class_1109 sample : samples) {
            assertEquals("votivebubblechat:voice.eryk.scream", sample.sound.method_14833().toString());
            // Height is method_17682() times 0.8, checked to within 1e-6.
            assertEquals(near.method_17682() * 0.8, sample.y, 1e-6);
        }
        // The expected linear falloff is 1 − 4/16 = 0.75, so the first volume must lie in (0.675,
        // 0.75].
        final float atDistance = 1 - 4 / 16F;
        assertTrue(samples.get(0).volume > 0.9F * atDistance && samples.get(0).volume <= atDistance, "quieter than at the speaker");
        // Only one of the samples is still playing, so each new one stopped the previous.
        assertEquals(1, Host.client.method_1483().playing.stream().filter(samples::contains).count(), "each sample stops the one before");
        assertTrue(playedAt(far).isEmpty(), "past the radius nothing plays");
    }

    @Test
    void samplesFollowTheLengthScreamFallsBackToNormalAndTheCooldownHolds() throws Exception {
        final Method sampleCount = VoicePlayer.class.getDeclaredMethod("calculateSampleCount", int.class);
        sampleCount.setAccessible(true);
        final List<Object> counts = new ArrayList<>();
        // The boundaries pair up: 20 gives 1 and 21 gives 2, 60 and 61 step to 3, 120 and 121 to
        // 4, and 200 and 201 to 5.
        for (final int length : new int[]{20, 21, 60, 61, 120, 121, 200, 201}) counts.add(sampleCount.invoke(null, length));
        assertEquals(List.of(1, 2, 2, 3, 3, 4, 4, 5), counts);

        final class_742 villager = Host.spawn(new class_742(Host.world) {}, 0, -6);
        // The villager voice has no scream, so the sound id must read normal.
        VoicePlayer.play(villager.method_5667(), "villager", "scream", 10, 16);
        awaitSamples(villager, 1);
        // This call lands inside the cooldown, so 200 ms later still only one id is recorded.
        VoicePlayer.play(villager.method_5667(), "eryk", "scream", 10, 16);
        Thread.sleep(200);
        assertEquals(List.of("votivebubblechat:voice.villager.normal"), ids(villager), "no scream for this voice; then the cooldown");

        // By now the cooldown has passed, so the same call plays.
        Thread.sleep(400);
        VoicePlayer.play(villager.method_5667(), "eryk", "scream", 10, 16);
        awaitSamples(villager, 2);
        assertEquals("votivebubblechat:voice.eryk.scream", ids(villager).get(1));
    }

    /**
     * Returns quietly at the 1 s deadline, leaving the assertion that follows to report the
     * shortfall.
     */
    private static void awaitSamples(final class_1297 speaker, final int count) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 1000;
        while (playedAt(speaker).size() < count && System.currentTimeMillis() < deadline) Thread.sleep(10);
    }

    private static List<String> ids(final class_1297 speaker) {
        return playedAt(speaker).stream().map(sound -> sound.sound.method_14833().toString()).toList();
    }
}
