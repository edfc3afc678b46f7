// Stand-in for Minecraft's ByteTag (not the real class): only what Pastimes calls.
package net.minecraft.nbt;

import java.util.Optional;

public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(this.value);
    }

    @Override
    public String toString() {
        return this.value + "b";
    }
}
