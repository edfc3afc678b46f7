// Stand-in for Minecraft's MerchantOffer (not the real class): only what Pastimes calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

// One trade. Pastimes only asks whether a villager has offers, so what is traded is not kept.
public class MerchantOffer {
    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses) {
    }
}
