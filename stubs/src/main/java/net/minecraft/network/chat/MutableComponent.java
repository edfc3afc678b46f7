// Stand-in for Minecraft's MutableComponent (not the real class): only what Pastimes calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    // Either a literal text (key == null) or a translation key with its arguments.
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, Objects.requireNonNull(key), args.clone());
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public String getKey() {
        return key;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args.clone());
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    private String translate() {
        String template = Language.getInstance().getOrDefault(key);
        try {
            return format(template);
        } catch (IllegalArgumentException badTemplate) {
            return template;
        }
    }

    private String format(String template) {
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT_PATTERN.matcher(template);
        int nextArg = 0;
        int end = 0;
        while (matcher.find(end)) {
            out.append(template, end, matcher.start());
            end = matcher.end();
            String conversion = matcher.group(2);
            if ("%".equals(conversion) && matcher.group(0).equals("%%")) {
                out.append('%');
                continue;
            }
            if (!"s".equals(conversion)) {
                throw new IllegalArgumentException("Unsupported format: '" + matcher.group(0) + "'");
            }
            String index = matcher.group(1);
            int argIndex = index != null ? Integer.parseInt(index) - 1 : nextArg++;
            out.append(argString(argIndex));
        }
        out.append(template.substring(end));
        return out.toString();
    }

    private String argString(int index) {
        if (index < 0 || index >= args.length) {
            throw new IllegalArgumentException("Missing argument " + index + " for " + key);
        }
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other
                && Objects.equals(text, other.text)
                && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args)
                && style.equals(other.style)
                && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
