// Stand-in for Minecraft's class_1657 (PlayerEntity): keeps the messages sent to it for the host to read.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class class_1657 extends class_1309 {
    /** Host side: each message as it was sent, overlay ones (action bar) first marked with "[action bar] ". */
    public final List<String> receivedMessages = new CopyOnWriteArrayList<>();

    protected class_1657(final class_1937 world) {
        super(world);
    }

    public void method_7353(final class_2561 message, final boolean overlay) {
        receivedMessages.add((overlay ? "[action bar] " : "") + message.getString());
    }
}
