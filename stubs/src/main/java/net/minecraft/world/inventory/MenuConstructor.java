// Stand-in for Minecraft's MenuConstructor (not the real class): only what Pastimes calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface MenuConstructor {
    @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
