// Stand-in for Minecraft's EnumProperty (not the real class): only what Pastimes calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    /**
     * Accepts an empty value list, which Minecraft rejects.
     */
    private EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz);
        this.values = List.copyOf(values);
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, List.of(values));
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }
}
