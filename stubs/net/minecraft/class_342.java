// Stand-in for Minecraft's class_342 (TextFieldWidget): its text.
package net.minecraft;

public class class_342 {
    private String text = "";

    public String method_1882() {
        return text;
    }

    /** setText, as the player types. */
    public void method_1852(final String text) {
        this.text = text;
    }
}
