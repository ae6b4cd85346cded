// Stand-in for Minecraft's class_2561 (Text).
package net.minecraft;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(final String text) {
        return new class_5250(text);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }
}
