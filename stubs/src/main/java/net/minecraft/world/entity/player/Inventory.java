// Stand-in for Minecraft's Inventory (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

// The 36 main slots; the first 9 are the hotbar, one of which is selected.
public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    public final Player player;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public void setSelectedItem(ItemStack stack) {
        items[selected] = stack;
    }

    /**
     * Moves the stack into the inventory: first onto matching stacks with room, then
     * into the first empty slot. What does not fit stays in {@code stack}; returns
     * whether all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            ItemStack existing = items[slot];
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(existing.getMaxStackSize() - existing.getCount(), stack.getCount());
                if (moved > 0) {
                    existing.setCount(existing.getCount() + moved);
                    stack.setCount(stack.getCount() - moved);
                }
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (items[slot].isEmpty()) {
                items[slot] = stack.copy();
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }
}
