// Stand-in for Minecraft's class_742 (AbstractClientPlayerEntity).
package net.minecraft;

public abstract class class_742 extends class_1657 {
    protected class_742(final class_1937 world) {
        super(world);
    }
}
