// Stand-in for Minecraft's ContainerLevelAccess (not the real class): only what Pastimes calls.
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> action);

    default <T> T evaluate(BiFunction<Level, BlockPos, T> action, T defaultValue) {
        return evaluate(action).orElse(defaultValue);
    }

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> action) {
                // A null result gives an empty Optional in this stub, while Minecraft's create
                // wraps it with Optional.of, which throws on null.
                return Optional.ofNullable(action.apply(level, pos));
            }
        };
    }
}
