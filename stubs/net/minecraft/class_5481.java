// Stand-in for Minecraft's class_5481 (OrderedText).
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);
}
