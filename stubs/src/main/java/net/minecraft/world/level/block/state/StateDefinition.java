// Stand-in for Minecraft's StateDefinition (not the real class): only what Pastimes calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final S any;

    private StateDefinition(S any) {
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

        /**
         * Repeated properties are accepted here, where Minecraft throws.
         */
        public Builder<O, S> add(Property<?>... toAdd) {
            properties.addAll(List.of(toAdd));
            return this;
        }

        /**
         * Builds only the one default state, not every combination as Minecraft does.
         */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (Property<?> property : properties) {
                values.put(property, property.getPossibleValues().getFirst());
            }
            return new StateDefinition<>(factory.apply(owner, values));
        }
    }
}
