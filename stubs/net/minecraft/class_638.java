// Stand-in for Minecraft's class_638 (ClientWorld): the entities the host added.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 extends class_1937 {
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();

    /** Host side: an entity enters the world. */
    public void addEntity(final class_1297 entity) {
        entities.add(entity);
    }

    public Iterable<class_1297> method_18112() {
        return entities;
    }
}
