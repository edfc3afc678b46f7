// Stand-in for Minecraft's EnchantmentHelper (not the real class): only what Pastimes calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> change) {
        // Unlike the game, enchanted books get no stored-enchantment path.
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getEnchantments());
        change.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.setEnchantments(result);
        return result;
    }
}
