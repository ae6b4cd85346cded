// Stand-in for Minecraft's class_9139 (PacketCodec): decodes and encodes with the functions it was built from.
package net.minecraft;

public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
    static <B, V> class_9139<B, V> method_56438(final class_9143<B, V> encoder, final class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(final B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(final B buf, final V value) {
                encoder.encode(value, buf);
            }
        };
    }
}
