// Stand-in for Minecraft's class_4597 (VertexConsumerProvider).
package net.minecraft;

public interface class_4597 {
}
