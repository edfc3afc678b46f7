// Stand-in for Minecraft's IntArrayTag (not the real class): only what Pastimes calls.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(this.data.clone());
    }

    @Override
    public Optional<int[]> asIntArray() {
        return Optional.of(this.data);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayTag tag && Arrays.equals(this.data, tag.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }

    @Override
    public String toString() {
        return Arrays.stream(this.data).mapToObj(Integer::toString).collect(Collectors.joining(",", "[I;", "]"));
    }
}
