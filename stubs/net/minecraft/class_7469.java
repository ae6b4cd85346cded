// Stand-in for Minecraft's class_7469 (MessageSignatureData).
package net.minecraft;

public final class class_7469 {
}
