// Stand-in for Minecraft's ItemStack (not the real class): only what Pastimes calls.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

/**
 * A stack here carries only an item, a count and enchantments, where the game's stack carries a
 * full data-component map.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private ItemEnchantments enchantments = ItemEnchantments.EMPTY;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this == EMPTY) {
            throw new UnsupportedOperationException("ItemStack.EMPTY is immutable");
        }
        this.count = count;
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.enchantments = enchantments;
        return copy;
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    // In the game enchantments live in the stack's data components (stored ones for enchanted books).
    public ItemEnchantments getEnchantments() {
        return enchantments;
    }

    public void setEnchantments(ItemEnchantments enchantments) {
        if (this == EMPTY) {
            throw new UnsupportedOperationException("ItemStack.EMPTY is immutable");
        }
        this.enchantments = enchantments;
    }

    /**
     * Compares the item and enchantments only, not every data component as the game does.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getItem() == b.getItem() && a.enchantments.equals(b.enchantments);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || (a.getCount() == b.getCount() && isSameItemSameComponents(a, b));
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
