// Stand-in for Minecraft's class_2540 (PacketByteBuf): a growing byte buffer.
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    /** Host side: a buffer holding these bytes. */
    public class_2540(final byte[] data) {
        this.bytes = data.clone();
        this.writerIndex = data.length;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public class_2540 method_52983(final byte[] source) {
        if (writerIndex + source.length > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + source.length));
        }
        System.arraycopy(source, 0, bytes, writerIndex, source.length);
        writerIndex += source.length;
        return this;
    }

    public class_2540 method_52979(final byte[] target) {
        if (target.length > readableBytes()) throw new IndexOutOfBoundsException("not enough bytes");
        System.arraycopy(bytes, readerIndex, target, 0, target.length);
        readerIndex += target.length;
        return this;
    }
}
