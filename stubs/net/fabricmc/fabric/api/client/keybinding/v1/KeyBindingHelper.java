// Stand-in for Fabric API's KeyBindingHelper: the key bindings registered, for the host to press.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    /** Host side. */
    public static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    public static class_304 registerKeyBinding(final class_304 keyBinding) {
        // A duplicate is simply added here; Fabric API throws on one.
        REGISTERED.add(keyBinding);
        return keyBinding;
    }
}
