// Stand-in for Minecraft's Button (not the real class): only what Pastimes calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button implements Renderable {
    private final OnPress onPress;
    private Component message;
    private int x;
    private int y;
    private int width;
    private int height;
    public boolean visible = true;
    public boolean active = true;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    // A left click at the point: presses the button when it is shown, enabled and under the mouse.
    public boolean mouseClicked(double mouseX, double mouseY) {
        // No mouse button is checked and no click sound plays, unlike Minecraft's button.
        if (visible && active && isMouseOver(mouseX, mouseY)) {
            onPress();
            return true;
        }
        return false;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        int textWidth = minecraft.font.width(message);
        // Only the centred label is recorded; Minecraft also draws the button's background sprite.
        graphics.text(minecraft.font, message, x + (width - textWidth) / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        /**
         * Without bounds the size stays 0 by 0 and isMouseOver never matches; Minecraft's builder
         * defaults to 150 by 20.
         */
        private int width;
        private int height;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
