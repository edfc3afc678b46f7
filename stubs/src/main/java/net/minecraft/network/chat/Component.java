// Stand-in for Minecraft's Component (not the real class): only what Pastimes calls.
package net.minecraft.network.chat;

public interface Component {
    Style getStyle();

    // The English text, with translation keys resolved through the Language.
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static MutableComponent empty() {
        return MutableComponent.literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }
}
