// Stand-in for Minecraft's Slot (not the real class): only what Pastimes calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    /**
     * Unlike Minecraft's Slot, this set skips setChanged, so the container is not marked changed.
     */
    public void set(ItemStack stack) {
        container.setItem(slot, stack);
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public int getContainerSlot() {
        return slot;
    }
}
