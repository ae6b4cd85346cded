// Stand-in for Minecraft's class_9129 (RegistryByteBuf).
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129(final byte[] data) {
        super(data);
    }
}
