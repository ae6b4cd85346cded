// Stand-in for Minecraft's class_634 (ClientPlayNetworkHandler).
package net.minecraft;

public class class_634 {
}
