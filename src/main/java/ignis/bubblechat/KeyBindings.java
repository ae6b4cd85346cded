package ignis.bubblechat;

import ignis.bubblechat.renders.BubbleChatRender;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public class KeyBindings {
    private static class_304 toggleBubbleVisibilityKey;
    // Флаг для проверки, было ли текущее нажатие уже обработано
    private static boolean wasPressed = false;

    /**
     * The tick handler below reads toggleBubbleVisibilityKey, which is assigned just before it is
     * registered.
     */
    public static void register() {
        toggleBubbleVisibilityKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.votivechat.toggle_bubble_visibility",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_V,
                "category.votivechat"
        ));

        // Подписываемся на события завершения каждого тика (END_CLIENT_TICK)
        // Это позволяет нам сбросить флаг wasPressed, когда клавиша отпущена,
        // гарантируя, что следующий ClientTick обработает новое нажатие.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This is edge detection on the polled key state. Holding V for 40 ticks toggles once.
            // The key must be seen released on at least one tick before the next toggle.
            if (toggleBubbleVisibilityKey.method_1434()) {
                if (!wasPressed) {
                    // Если клавиша нажата, но флаг не установлен,
                    // значит, это первое нажатие до отпускания.
                    BubbleChatRender.toggleF1Mode();
                    wasPressed = true;
                }
            } else {
                // Если клавиша не нажата, сбрасываем флаг, чтобы при следующем нажатии сработало событие.
                wasPressed = false;
            }
        });
    }
}
