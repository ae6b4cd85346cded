// Stand-in for Minecraft's class_3414 (SoundEvent).
package net.minecraft;

public class class_3414 {
    private final class_2960 id;

    private class_3414(final class_2960 id) {
        this.id = id;
    }

    public static class_3414 method_47908(final class_2960 id) {
        return new class_3414(id);
    }

    /** getId. */
    public class_2960 method_14833() {
        return id;
    }
}
