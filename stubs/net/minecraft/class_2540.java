// Stand-in for Minecraft's class_2540 (PacketByteBuf): a growing byte buffer; strings are a VarInt length then UTF-8, as in the game.
package net.minecraft;

import java.nio.charset.StandardCharsets;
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

    public class_2540 method_10814(final String text) {
        final byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        int length = utf8.length;
        while ((length & ~0x7F) != 0) {
            method_52983(new byte[]{(byte) ((length & 0x7F) | 0x80)});
            length >>>= 7;
        }
        method_52983(new byte[]{(byte) length});
        return method_52983(utf8);
    }

    /** readString, as the server reads what the client wrote. */
    public String method_19772() {
        int length = 0;
        for (int shift = 0; ; shift += 7) {
            final byte[] next = new byte[1];
            method_52979(next);
            length |= (next[0] & 0x7F) << shift;
            if ((next[0] & 0x80) == 0) break;
        }
        final byte[] utf8 = new byte[length];
        method_52979(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }
}
