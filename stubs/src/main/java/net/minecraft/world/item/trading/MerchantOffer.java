// Stand-in for Minecraft's MerchantOffer (not the real class): only what Pastimes calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

// One trade: what the villager asks for and what it gives, up to maxUses times.
public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack result;
    private final int maxUses;

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses) {
        this.costA = costA;
        this.result = result;
        this.maxUses = maxUses;
    }

    public ItemStack getCostA() {
        return costA;
    }

    public ItemStack getResult() {
        return result;
    }
}
