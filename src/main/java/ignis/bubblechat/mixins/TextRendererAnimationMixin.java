package ignis.bubblechat.mixins;

import ignis.bubblechat.animations.AnimatedTextRendererV8;
import ignis.bubblechat.animations.AnimationTokens;
import ignis.bubblechat.animations.GuardRuntime;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4597;
import net.minecraft.class_5481;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepta os draw de String, Text e OrderedText do TextRenderer.
 * <p>
 * GUARDAS:
 * 1. Skip se {@link GuardRuntime#isGuarded()} — já estamos dentro de um draw animado.
 * 2. Skip se o Y está na região da caixa de input do chat (< 20px do topo ou > 95% h).
 * 3. Skip se o texto não tem códigos de animação.
 */
@Mixin(value = class_327.class, priority = 9999)
public class TextRendererAnimationMixin {

    /**
     * Read once when the class loads. It only decides whether Text draws keep their background
     * colour.
     */
    @Unique
    private static final boolean HAS_ADVANCED_CHAT =
            FabricLoader.getInstance().isModLoaded("advancedchatcore");

    @Unique
    private static boolean isInputField(float y) {
        class_310 client = class_310.method_1551();
        // With no client or window yet, nothing counts as the input field, so animation is not
        // blocked.
        if (client == null || client.method_22683() == null) return false;
        int windowHeight = client.method_22683().method_4502();
        // y is the raw draw argument, not transformed by the matrix. With a height of 480, any y
        // below 20 or above 456 is left to the normal draw.
        return y < 20.0F || y > windowHeight * 0.95F;
    }

    @Inject(
            method = "draw(Ljava/lang/String;FFIZLorg/joml/Matrix4f;Lnet/minecraft/client/render/VertexConsumerProvider;Lnet/minecraft/client/font/TextRenderer$TextLayerType;II)I",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onDrawString(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                              class_4597 vertexConsumers, class_327.class_6415 layerType,
                              int backgroundColor, int light, CallbackInfoReturnable<Integer> cir) {
        if (text == null || text.isEmpty()) return;

        // Any draw made while the guard is set falls through to the normal path, so nested draws
        // never re-enter animation.
        if (GuardRuntime.isGuarded()) return;

        if (isInputField(y)) return;

        if (!AnimationTokens.shouldAnimate(text)) return;

        // beginGuard returns the prior state. Restoring it in finally unwinds correctly even if
        // drawing throws.
        boolean prev = GuardRuntime.beginGuard();
        try {
            int width = AnimatedTextRendererV8.drawAnimated(
                    (class_327) (Object) this, matrix, vertexConsumers, layerType, light,
                    text, x, y, color, shadow, backgroundColor);
            // Setting a return value cancels the original draw, so the text is not drawn twice.
            cir.setReturnValue(width);
        } finally {
            GuardRuntime.endGuard(prev);
        }
    }

    @Inject(
            method = "draw(Lnet/minecraft/text/Text;FFIZLorg/joml/Matrix4f;Lnet/minecraft/client/render/VertexConsumerProvider;Lnet/minecraft/client/font/TextRenderer$TextLayerType;II)I",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onDrawText(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_327.class_6415 layerType,
                            int backgroundColor, int light, CallbackInfoReturnable<Integer> cir) {
        if (text == null) return;

        if (GuardRuntime.isGuarded()) return;

        // Only the plain string goes on; styles on this Text are not carried into the animated
        // draw.
        String str = text.getString();

        if (isInputField(y)) return;
        if (!AnimationTokens.shouldAnimate(str)) return;

        boolean prev = GuardRuntime.beginGuard();
        try {
            // The caller's background is kept only when advancedchatcore is loaded; otherwise 0 is
            // passed.
            int bgColor = HAS_ADVANCED_CHAT ? backgroundColor : 0;
            int width = AnimatedTextRendererV8.drawAnimated(
                    (class_327) (Object) this, matrix, vertexConsumers, layerType, light,
                    str, x, y, color, shadow, bgColor);
            cir.setReturnValue(width);
        } finally {
            GuardRuntime.endGuard(prev);
        }
    }

    /**
     * Intercepta OrderedText (formatted text com estilos aplicados).
     * require = 0 para não crashar se o método não existir na versão do MC.
     */
    @Inject(
            method = "draw(Lnet/minecraft/text/OrderedText;FFIZLorg/joml/Matrix4f;Lnet/minecraft/client/render/VertexConsumerProvider;Lnet/minecraft/client/font/TextRenderer$TextLayerType;II)I",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void onDrawOrdered(class_5481 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                               class_4597 vertexConsumers, class_327.class_6415 layerType,
                               int backgroundColor, int light, CallbackInfoReturnable<Integer> cir) {
        if (text == null) return;

        if (GuardRuntime.isGuarded()) return;

        if (isInputField(y)) return;

        // 1. Converte o OrderedText em String simples
        StringBuilder sb = new StringBuilder();
        // This first pass only collects code points, ignoring style.
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        String str = sb.toString();

        // Verifica se tem animação
        if (!AnimationTokens.shouldAnimate(str)) return;

        // Reconstrói o texto preservando cores (convertendo cores RGB para códigos Minecraft)
        List<Integer> colors = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        final int[] charCount = {0};

        // Positions count UTF-16 chars, not code points (a supplementary code point adds 2), so
        // they index straight into str. For example, "ab" red then "c" blue gives colours [red,
        // blue] and positions [0, 2]. Characters without a colour add no entry and keep the
        // previous run's colour.
        text.accept((index, style, codePoint) -> {
            if (style != null && style.method_10973() != null) {
                int styleColor = style.method_10973().method_27716();

                // Registra cada mudança de cor; a primeira cor vale desde o início
                if (!colors.isEmpty() && colors.get(colors.size() - 1) != styleColor) {
                    colors.add(styleColor);
                    positions.add(charCount[0]);
                } else if (colors.isEmpty()) {
                    colors.add(styleColor);
                    positions.add(0);
                }
            }

            charCount[0] += Character.charCount(codePoint);
            return true;
        });

        // Reconstrói a string preservando as cores originais
        if (!colors.isEmpty()) {
            StringBuilder reconstructed = new StringBuilder();
            int lastPos = 0;

            // Each run gets a § code written before it, so the result is two chars longer per run
            // and no longer lines up with the original indices.
            for (int i = 0; i < colors.size(); i++) {
                int colorValue = colors.get(i);
                int pos = positions.get(i);

                // Adiciona texto até a posição da mudança de cor
                if (pos > lastPos) {
                    reconstructed.append(str, lastPos, pos);
                }

                // Converte cor RGB para o código Minecraft mais próximo
                char colorCode = rgbToMinecraftColor(colorValue);
                reconstructed.append("§").append(colorCode);

                lastPos = pos;
            }

            // Adiciona o resto do texto
            if (lastPos < str.length()) {
                reconstructed.append(str.substring(lastPos));
            }

            str = reconstructed.toString();
        }

        // Verifica novamente se tem animação após reconstrução
        if (!AnimationTokens.shouldAnimate(str)) return;

        boolean prev = GuardRuntime.beginGuard();
        try {
            // 2. O AnimatedTextRendererV8 processa os códigos de animação, sem cor de fundo
            int width = AnimatedTextRendererV8.drawAnimated(
                    (class_327) (Object) this, matrix, vertexConsumers, layerType, light,
                    str, x, y, color, shadow, 0);

            // 3. Retorna a largura total para o layout
            cir.setReturnValue(width);
        } finally {
            GuardRuntime.endGuard(prev);
        }
    }

    /**
     * Tabela de cores Minecraft conhecidas para conversão RGB -> código
     */
    @Unique
    private static final int[][] MC_COLORS_TABLE = {
            {0x000000, '0'}, // Black
            {0x0000AA, '1'}, // Dark Blue
            {0x00AA00, '2'}, // Dark Green
            {0x00AAAA, '3'}, // Dark Aqua
            {0xAA0000, '4'}, // Dark Red
            {0xAA00AA, '5'}, // Dark Purple
            {0xFFAA00, '6'}, // Gold
            {0xAAAAAA, '7'}, // Gray
            {0x555555, '8'}, // Dark Gray
            {0x5555FF, '9'}, // Blue
            {0x55FF55, 'a'}, // Green
            {0x55FFFF, 'b'}, // Aqua
            {0xFF5555, 'c'}, // Red
            {0xFF55FF, 'd'}, // Light Purple
            {0xFFFF55, 'e'}, // Yellow
            {0xFFFFFF, 'f'}  // White
    };

    /**
     * Converte uma cor RGB para o código de cor Minecraft mais próximo.
     */
    @Unique
    private static char rgbToMinecraftColor(int rgb) {
        // Bits above 24 (alpha) are ignored.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;

        // The first table row always beats MAX_VALUE, so this default is only ever overwritten.
        char closest = 'f'; // Default para branco
        int minDistance = Integer.MAX_VALUE;

        for (int[] mcColor : MC_COLORS_TABLE) {
            int mcRgb = mcColor[0];
            int mcR = (mcRgb >> 16) & 0xFF;
            int mcG = (mcRgb >> 8) & 0xFF;
            int mcB = mcRgb & 0xFF;

            // Distância Euclidiana no espaço RGB
            int distance = (r - mcR) * (r - mcR) + (g - mcG) * (g - mcG) + (b - mcB) * (b - mcB);

            // Strict < means ties go to the earlier row. For example, 0xFF0000 is 7225 from
            // 0xAA0000 and 14450 from 0xFF5555, so it maps to '4'.
            if (distance < minDistance) {
                minDistance = distance;
                closest = (char) mcColor[1];
            }
        }

        return closest;
    }
}
