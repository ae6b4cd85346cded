// Stand-in for Minecraft's class_266 (ScoreboardObjective).
package net.minecraft;

public class class_266 {
}
