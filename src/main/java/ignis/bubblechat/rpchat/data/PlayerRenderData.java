/*
 * Draws an animated "typing" dot label above a player. The label is placed at head height, or at a
 * GeckoBridge head bone when the player has a model. It is turned to face the camera, scaled by
 * the model scale, and drawn with a translucent background. Each instance cycles its own dot count
 * by counting its render calls.
 */
package ignis.bubblechat.rpchat.data;

import ignis.bubblechat.anim.GeckoBridge;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_8646;
import net.minecraft.class_898;

import org.jetbrains.annotations.NotNull;

@RequiredArgsConstructor
public final class PlayerRenderData {

    @NotNull
    private final UUID playerUuid;
    private int ticks;
    private String message;

    public void render(double distance, @NonNull class_4587 matrices, boolean hasLabel, @NonNull class_4597 vertexConsumers, int light, @NonNull class_898 dispatcher, @NonNull class_327 textRenderer, @NonNull class_1657 player) {
        if (class_310.method_1551().field_1690.field_1842)
            return;

        // Base lift is 0.1; a name label adds 0.3, and a scoreboard objective in that display slot
        // within 100 blocks adds another 0.3. Example: label plus objective at distance 50 gives
        // 0.7.
        double yOffset = 0.1;
        if (hasLabel) {
            yOffset += 0.3;
            var client = class_310.method_1551();
            if (client.field_1687 != null) {
                var scoreboard = client.field_1687.method_8428();
                var scoreboardObjective = scoreboard.method_1189(class_8646.field_45158);
                if (scoreboardObjective != null && distance < 100.0)
                    yOffset += 0.3;
            }
        }

        // Typing animation
        int tick = ++ticks;
        // Calls 1 to 30 show one dot, 31 to 60 two, and 61 to 90 three. Call 91 resets the counter
        // to 0 and shows one dot again, so the next call is 1.
        if (tick <= 30) {
            message = "&7 . ";
        } else if (tick <= 60) {
            message = "&7 . . ";
        } else if (tick <= 90) {
            message = "&7 . . . ";
        } else {
            ticks = 0;
            message = "&7 . ";
        }

        // Gecko Bridge: Body Offset & Scale
        double headOffsetY = 1.8; // Default head height
        float modelScale = 1.0f; // Default scale

        if (GeckoBridge.hasModel(player)) {
            class_243 headOffset = GeckoBridge.headOffset(player);
            if (headOffset != null) {
                // Head bone height, lowered by 0.25
                headOffsetY = headOffset.field_1351 - 0.25;
            }

            // Apply model scale
            modelScale = GeckoBridge.modelScale(player);
        }

        // This push must pair with the pop at the end so the caller's matrix stack is left
        // unchanged.
        matrices.method_22903();
        matrices.method_22904(0.0D, headOffsetY + yOffset, 0.0D);
        matrices.method_22907(dispatcher.field_4686.method_23767());

        float textSize = 0.025F * modelScale;

        // The negative Y scale flips the text upright. At model scale 2 the size becomes 0.05.
        matrices.method_22905(textSize, -textSize, textSize);

        var matrix4f = matrices.method_23760().method_23761();
        var defaultOpacity = 0.25F;

        float backgroundOpacity = class_310.method_1551().field_1690.method_19343(defaultOpacity);
        // The opacity goes into the alpha byte; for example, 0.25 gives (int)63.75 = 63, shifted
        // into the top eight bits.
        var colorBackground = (int) (backgroundOpacity * 255.0F) << 24;

        // Replace & color codes with §
        var coloredMessage = message.replace('&', '§');
        // Shifting left by half the rendered width centres the label on the player.
        float xOffset = -textRenderer.method_1727(coloredMessage) / 2.0F;

        // See-through text unless sneaking
        var xRay = !player.method_21752();
        var mode = !xRay ? class_327.class_6415.field_33993 : class_327.class_6415.field_33994;

        // The text colour is 0xFFFFFF (white) with no shadow.
        textRenderer.method_27521(coloredMessage, xOffset, 0, (255 << 16) | (255 << 8) | 255, false, matrix4f, vertexConsumers, mode, colorBackground, light);

        matrices.method_22909();
    }
}
