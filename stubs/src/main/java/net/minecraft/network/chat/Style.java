// Stand-in for Minecraft's Style (not the real class): only what Pastimes calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final ChatFormatting color;

    private Style(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting getColor() {
        return color;
    }

    // Every stand-in ChatFormatting is a colour.
    public Style applyFormat(ChatFormatting format) {
        return new Style(format);
    }
}
