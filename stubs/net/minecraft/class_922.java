// Stand-in for Minecraft's class_922 (LivingEntityRenderer), the target of LivingEntityRendererMixin.
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> {
}
