// Stand-in for Minecraft's ListTag (not the real class): only what Pastimes calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * With no set or remove overrides, both throw UnsupportedOperationException from AbstractList,
 * whereas the game's ListTag supports them.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return this.list.get(index);
    }

    @Override
    public int size() {
        return this.list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        this.list.add(index, tag);
    }

    public Optional<String> getString(int index) {
        return index >= 0 && index < this.list.size() ? this.list.get(index).asString() : Optional.empty();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this.list) {
            copy.list.add(tag.copy());
        }
        return copy;
    }

    @Override
    public Optional<ListTag> asList() {
        return Optional.of(this);
    }
}
