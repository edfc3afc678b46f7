// Stand-in for Minecraft's GuiGraphicsExtractor (not the real class): only what Pastimes calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

// Records what a frame draws, in screen coordinates, instead of building GPU state.
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(Math.min(x1, x2), Math.min(y1, y2), new Vector2f());
        Vector2f b = pose.transformPosition(Math.max(x1, x2), Math.max(y1, y2), new Vector2f());
        drawn.add(new Fill(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // Only the top-left corner is transformed; width and height are stored untouched by the
        // pose's scale.
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Blit(pipeline, texture, Math.round(at.x), Math.round(at.y), u, v, width, height,
                uWidth, vHeight, textureWidth, textureHeight));
    }

    /**
     * The font and the shadow flag are ignored and only the string and its transformed start point
     * are recorded; Minecraft draws the glyphs, with a shadow when the flag is true.
     */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Text(text.getString(), Math.round(at.x), Math.round(at.y), color));
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Item(stack.copy(), Math.round(at.x), Math.round(at.y)));
    }

    public List<Text> texts() {
        return ofType(Text.class);
    }

    public List<Fill> fills() {
        return ofType(Fill.class);
    }

    public List<Blit> blits() {
        return ofType(Blit.class);
    }

    public List<Item> items() {
        return ofType(Item.class);
    }

    private <T extends Drawn> List<T> ofType(Class<T> type) {
        return drawn.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public sealed interface Drawn permits Text, Fill, Blit, Item {
    }

    public record Text(String text, int x, int y, int color) implements Drawn {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) implements Drawn {
    }

    public record Blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
                       int height, int uWidth, int vHeight, int textureWidth, int textureHeight) implements Drawn {
    }

    public record Item(ItemStack stack, int x, int y) implements Drawn {
    }
}
