/*
 * Holds the typing packet's two JSON fields: the author's UUID as text and whether chat is open.
 */
package ignis.bubblechat.rpchat.packets;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Пакет набора текста: {@code {"uuid":"…","chatOpened":true}}.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public final class ChatPacket {
    private String uuid;
    private boolean chatOpened;
}
