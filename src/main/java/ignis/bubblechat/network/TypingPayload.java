/*
 * Wraps a JSON string as a payload under the "votivemods" namespace and "chat" path; its codec
 * writes the string's UTF-8 bytes and reads every remaining byte back as one string.
 */
package ignis.bubblechat.network;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record TypingPayload(String json) implements class_8710 {
        public static final class_8710.class_9154<TypingPayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("votivemods", "chat"));
        public static final class_9139<class_2540, TypingPayload> CODEC = class_9139.method_56438(
                (payload, buf) -> buf.method_52983(payload.json.getBytes(StandardCharsets.UTF_8)),
                (buf) -> {
                    // Everything still readable is taken as the JSON, so no other data may follow
                    // it in the buffer.
                    int len = buf.readableBytes();
                    byte[] bytes = new byte[len];
                    buf.method_52979(bytes);
                    return new TypingPayload(new String(bytes, StandardCharsets.UTF_8));
                }
        );
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }
