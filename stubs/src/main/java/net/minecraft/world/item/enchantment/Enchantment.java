// Stand-in for Minecraft's Enchantment (not the real class): only what Pastimes calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {
    public int getMaxLevel() {
        return maxLevel;
    }
}
