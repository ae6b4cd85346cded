// Stand-in for Minecraft's class_1309 (LivingEntity): body yaw and canSee, a raycast from eye to eye.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    public float field_6220;
    public float field_6283;

    protected class_1309(final class_1937 world) {
        super(world);
    }

    public boolean method_6057(final class_1297 entity) {
        final class_3959 context = new class_3959(method_5836(1.0F), entity.method_5836(1.0F),
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348, this);
        return method_37908().method_17742(context).method_17783() == class_239.class_240.field_1333;
    }
}
