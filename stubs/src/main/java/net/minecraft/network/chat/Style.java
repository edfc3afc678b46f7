// Stand-in for Minecraft's Style (not the real class): only what Pastimes calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        if (format.isColor()) {
            return new Style(format, formats);
        }
        EnumSet<ChatFormatting> copy = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        copy.add(format);
        return new Style(color, copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style other && color == other.color && formats.equals(other.formats);
    }

    @Override
    public int hashCode() {
        return 31 * (color == null ? 0 : color.hashCode()) + formats.hashCode();
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", formats=" + formats + "}";
    }
}
