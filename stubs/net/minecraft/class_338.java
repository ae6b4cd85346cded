// Stand-in for Minecraft's class_338 (ChatHud), the target of ChatHudMixin.
package net.minecraft;

public class class_338 {
}
