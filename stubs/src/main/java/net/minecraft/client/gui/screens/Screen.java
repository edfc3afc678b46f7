// Stand-in for Minecraft's Screen (not the real class): only what Pastimes calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable {
    protected final Component title;
    private final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    protected <T extends Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public List<Renderable> renderables() {
        return renderables;
    }

    public void tick() {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws nothing; Minecraft's screen draws a background.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * The button argument is ignored and only Button widgets are asked; Minecraft's screen passes
     * the click, with its button, to every child listener.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Renderable renderable : renderables) {
            if (renderable instanceof Button widget && widget.mouseClicked(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }
}
