// Stand-in for Minecraft's CompoundTag (not the real class): only what Pastimes calls.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(CompoundTag::copy, tag -> tag.asCompound().map(CompoundTag::copy));

    private final Map<String, Tag> tags = new HashMap<>();

    @Nullable
    public Tag put(String key, Tag value) {
        return this.tags.put(key, value);
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf(value));
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        put(key, codec.encode(value));
    }

    @Nullable
    public Tag get(String key) {
        return this.tags.get(key);
    }

    public void remove(String key) {
        this.tags.remove(key);
    }

    public Optional<String> getString(String key) {
        return Optional.ofNullable(get(key)).flatMap(Tag::asString);
    }

    public Optional<Integer> getInt(String key) {
        return Optional.ofNullable(get(key)).flatMap(Tag::asInt);
    }

    public Optional<Long> getLong(String key) {
        return Optional.ofNullable(get(key)).flatMap(Tag::asLong);
    }

    public Optional<Boolean> getBoolean(String key) {
        return Optional.ofNullable(get(key)).flatMap(Tag::asBoolean);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return Optional.ofNullable(get(key)).flatMap(Tag::asCompound);
    }

    public Optional<ListTag> getList(String key) {
        return Optional.ofNullable(get(key)).flatMap(Tag::asList);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return Optional.ofNullable(get(key)).flatMap(codec::decode);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        this.tags.forEach((key, value) -> copy.tags.put(key, value.copy()));
        return copy;
    }

    @Override
    public Optional<CompoundTag> asCompound() {
        return Optional.of(this);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && this.tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return this.tags.hashCode();
    }

    @Override
    public String toString() {
        return this.tags.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + ":" + entry.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
