// Stand-in for Minecraft's MutableComponent (not the real class): only what Pastimes calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    // Either a literal text (key == null) or a translation key with its arguments.
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        return copy;
    }

    // Each %s of the English template takes the next argument, as String.format would.
    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        String template = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int end = 0;
        int nextArg = 0;
        for (int at = template.indexOf("%s"); at >= 0; at = template.indexOf("%s", end)) {
            Object arg = args[nextArg++];
            out.append(template, end, at).append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            end = at + 2;
        }
        return out.append(template.substring(end)).toString();
    }
}
