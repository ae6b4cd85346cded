// Stand-in for Minecraft's class_1144 (SoundManager): the sounds playing now, and every sound played, for the host to read.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_1144 {
    /** Host side. */
    public final List<class_1113> playing = new CopyOnWriteArrayList<>();
    /** Host side. */
    public final List<class_1113> played = new CopyOnWriteArrayList<>();

    /**
     * Only recorded here; Minecraft also plays the sound.
     */
    public void method_4873(final class_1113 sound) {
        playing.add(sound);
        played.add(sound);
    }

    public void method_4870(final class_1113 sound) {
        playing.remove(sound);
    }
}
