// Stand-in for Minecraft's StateDefinition (not the real class): only what Pastimes calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final S any;

    private StateDefinition(List<Property<?>> properties, S any) {
        this.properties = List.copyOf(properties);
        this.any = any;
    }

    /** The state with every property at its first possible value. */
    public S any() {
        return any;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... toAdd) {
            for (Property<?> property : toAdd) {
                if (properties.contains(property)) {
                    throw new IllegalArgumentException(owner + " has duplicate property " + property);
                }
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (Property<?> property : properties) {
                values.put(property, property.getPossibleValues().getFirst());
            }
            return new StateDefinition<>(properties, factory.apply(owner, values));
        }
    }
}
