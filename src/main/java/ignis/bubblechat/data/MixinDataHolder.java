package ignis.bubblechat.data;

import ignis.bubblechat.rpchat.data.PlayerRenderData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Централизованное хранилище данных, используемых миксинами.
 */
public final class MixinDataHolder {

    /**
     * Тики печатания по UUID игрока.
     */
    private static final Map<UUID, Integer> typingTicksMap = new ConcurrentHashMap<>();

    /**
     * Данные рендеринга игроков.
     */
    private static final Map<UUID, PlayerRenderData> playersRenderData = new ConcurrentHashMap<>();

    private MixinDataHolder() {
        // Предотвращаем создание экземпляра
    }

    /**
     * Возвращает карту тиков печатания.
     *
     * @return ссылка на внутреннюю карту
     */
    public static Map<UUID, Integer> getTypingTicksMap() {
        // Returns the live shared map, and changes made through it are visible to every caller.
        // ConcurrentHashMap rejects null keys and values.
        return typingTicksMap;
    }

    /**
     * Возвращает карту данных рендеринга игроков.
     *
     * @return ссылка на внутреннюю карту
     */
    public static Map<UUID, PlayerRenderData> getPlayersRenderData() {
        return playersRenderData;
    }

    /**
     * Очищает все данные хранилища.
     */
    public static void clearAll() {
        // Clears both maps in place. References already handed out stay valid and now see empty
        // maps.
        typingTicksMap.clear();
        playersRenderData.clear();
    }
}
