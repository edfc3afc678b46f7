// Stand-in for Minecraft's StringTag (not the real class): only what Pastimes calls.
package net.minecraft.nbt;

import java.util.Optional;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public Optional<String> asString() {
        return Optional.of(this.value);
    }

    @Override
    public String toString() {
        // This always uses double quotes. The game switches to single quotes when the text holds a
        // double quote and no single quote.
        return '"' + this.value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
