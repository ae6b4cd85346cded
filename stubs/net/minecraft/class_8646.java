// Stand-in for Minecraft's class_8646 (ScoreboardDisplaySlot).
package net.minecraft;

public enum class_8646 {
    field_45158
}
