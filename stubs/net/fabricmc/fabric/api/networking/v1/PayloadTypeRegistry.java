// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, one registry a direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public interface PayloadTypeRegistry<B extends class_2540> {
    <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    /** Stand-in side: the type registered for a channel, or null. */
    class_8710.class_9155<? super B, ? extends class_8710> get(class_2960 channel);

    static PayloadTypeRegistry<class_9129> playS2C() {
        return Simple.PLAY_S2C;
    }

    static PayloadTypeRegistry<class_9129> playC2S() {
        return Simple.PLAY_C2S;
    }

    final class Simple<B extends class_2540> implements PayloadTypeRegistry<B> {
        static final Simple<class_9129> PLAY_S2C = new Simple<>();
        static final Simple<class_9129> PLAY_C2S = new Simple<>();

        private final Map<class_2960, class_8710.class_9155<? super B, ? extends class_8710>> types = new ConcurrentHashMap<>();

        @Override
        public <T extends class_8710> class_8710.class_9155<? super B, T> register(final class_8710.class_9154<T> id,
                                                                                  final class_9139<? super B, T> codec) {
            final class_8710.class_9155<? super B, T> type = new class_8710.class_9155<>(id, codec);
            // A repeated id silently replaces the earlier type here; Fabric API throws for a
            // duplicate.
            types.put(id.comp_2242(), type);
            return type;
        }

        @Override
        public class_8710.class_9155<? super B, ? extends class_8710> get(final class_2960 channel) {
            return types.get(channel);
        }
    }
}
