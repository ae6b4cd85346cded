/*
 * Carries one JSON string as a network payload: the encoder writes its UTF-8 bytes into the
 * buffer, and the decoder turns all remaining readable bytes back into a string, so the JSON has
 * to fill the rest of the buffer.
 */
package ignis.bubblechat.network;

import ignis.bubblechat.VotiveBubbleChatMod;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record BubbleChatPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<BubbleChatPayload> ID =
            new class_8710.class_9154<>(VotiveBubbleChatMod.createIdentifier("chat"));
    public static final class_9139<class_2540, BubbleChatPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                byte[] bytes = payload.json.getBytes(StandardCharsets.UTF_8);
                buf.method_52983(bytes);
            },
            (buf) -> {
                // The length comes from the readable bytes because no length field is read first;
                // for example, 12 bytes left give a 12-byte UTF-8 string.
                int len = buf.readableBytes();
                byte[] bytes = new byte[len];
                buf.method_52979(bytes);
                return new BubbleChatPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
