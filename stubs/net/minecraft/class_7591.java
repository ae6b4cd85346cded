// Stand-in for Minecraft's class_7591 (MessageIndicator).
package net.minecraft;

public final class class_7591 {
}
