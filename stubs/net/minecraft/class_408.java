// Stand-in for Minecraft's class_408 (ChatScreen): its chat field, holding the text it was opened with.
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382 = new class_342();

    public class_408(final String originalChatText) {
        field_2382.method_1852(originalChatText);
    }
}
