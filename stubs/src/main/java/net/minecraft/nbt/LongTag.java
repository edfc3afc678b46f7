// Stand-in for Minecraft's LongTag (not the real class): only what Pastimes calls.
package net.minecraft.nbt;

import java.util.Optional;

public record LongTag(long value) implements Tag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(this.value);
    }

    @Override
    public String toString() {
        return this.value + "L";
    }
}
