// Stand-in for Minecraft's class_3965 (BlockHitResult).
package net.minecraft;

public class class_3965 extends class_239 {
    class_3965(final class_240 type) {
        super(type);
    }
}
