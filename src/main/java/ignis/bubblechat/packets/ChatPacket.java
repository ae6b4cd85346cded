package ignis.bubblechat.packets;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Пакет пузыря чата из JSON канала {@code votiverp:chat}.
 */
@Getter
@NoArgsConstructor
public final class ChatPacket {
    /** UUID автора сообщения. */
    private UUID uuid;
    /** Строки пузыря. */
    @Setter
    private List<String> messages;
    /** Голос автора (eryk, brute, …); без него реплика не звучит. */
    private String voiceId;
    /** Тип чата: {@code "scream"} — крик. */
    private String chatType;
    /** Дальность слышимости. */
    private double voiceRadius;
}
