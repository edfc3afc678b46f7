// Stand-in for Minecraft's Container (not the real class): only what Pastimes calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int count);

    void setItem(int slot, ItemStack stack);

    void setChanged();
}
