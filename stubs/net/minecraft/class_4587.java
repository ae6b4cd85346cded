// Stand-in for Minecraft's class_4587 (MatrixStack): a stack of joml Matrix4f.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    public void method_22903() {
        stack.push(new class_4665(new Matrix4f(stack.peek().matrix)));
    }

    public void method_22909() {
        stack.pop();
    }

    public void method_22904(final double x, final double y, final double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(final float x, final float y, final float z) {
        stack.peek().matrix.translate(x, y, z);
    }

    public void method_22905(final float x, final float y, final float z) {
        stack.peek().matrix.scale(x, y, z);
    }

    public void method_22907(final Quaternionf rotation) {
        stack.peek().matrix.rotate(rotation);
    }

    public class_4665 method_23760() {
        return stack.peek();
    }

    /**
     * An entry holds only the position matrix. Minecraft's entry also keeps a normal matrix, which
     * push, scale and rotate update.
     */
    public static final class class_4665 {
        private final Matrix4f matrix;

        class_4665(final Matrix4f matrix) {
            this.matrix = matrix;
        }

        public Matrix4f method_23761() {
            return matrix;
        }
    }
}
