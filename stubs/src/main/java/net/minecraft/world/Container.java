// Stand-in for Minecraft's Container (not the real class): only what Pastimes calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
