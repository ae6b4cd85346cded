// Stand-in for Minecraft's class_304 (KeyBinding): pressed while the host says so.
package net.minecraft;

public class class_304 {
    private boolean pressed;

    /**
     * Arguments are ignored here; Minecraft stores them and registers the binding.
     */
    public class_304(final String translationKey, final class_3675.class_307 type, final int code, final String category) {
    }

    public boolean method_1434() {
        return pressed;
    }

    /** setPressed, as the keyboard does. */
    public void method_23481(final boolean pressed) {
        this.pressed = pressed;
    }
}
