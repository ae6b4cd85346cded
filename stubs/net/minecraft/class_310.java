// Stand-in for Minecraft's class_310 (MinecraftClient): the singleton with the fields the mod reads; execute runs the task at once.
package net.minecraft;

import java.io.File;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final File field_1697;
    public class_1297 field_1719;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();

    private final class_1041 window = new class_1041();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_1144 soundManager = new class_1144();

    /** Host side: the game starts with its run directory. */
    public class_310(final File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public boolean method_1569() {
        return true;
    }

    /**
     * Runs at once on any thread; Minecraft queues tasks called off the render thread.
     */
    @Override
    public void execute(final Runnable task) {
        task.run();
    }
}
