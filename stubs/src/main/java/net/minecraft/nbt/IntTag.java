// Stand-in for Minecraft's IntTag (not the real class): only what Pastimes calls.
package net.minecraft.nbt;

import java.util.Optional;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(this.value);
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }
}
