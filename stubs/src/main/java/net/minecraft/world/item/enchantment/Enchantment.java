// Stand-in for Minecraft's Enchantment (not the real class): only what Pastimes calls.
package net.minecraft.world.item.enchantment;

// Pastimes only names enchantments by key and puts their holders on stacks, so there is nothing inside.
public final class Enchantment {
}
