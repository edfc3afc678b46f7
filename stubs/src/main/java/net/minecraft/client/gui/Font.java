// Stand-in for Minecraft's Font (not the real class): only what Pastimes calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

// Every glyph is 6 pixels wide (5 wide plus 1 spacing, as most of the default font).
public class Font {
    private static final int GLYPH_WIDTH = 6;

    public int width(String text) {
        return text.length() * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
