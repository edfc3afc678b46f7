// Stand-in for Minecraft's ItemEnchantments (not the real class): only what Pastimes calls.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> enchantments;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        // Entries keep insertion order here, while Minecraft holds them in a hash map whose
        // iteration order need not match the order they were set.
        this.enchantments = Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && enchantments.equals(other.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("ItemEnchantments{");
        enchantments.forEach((holder, level) -> out.append(holder.getRegisteredName()).append('=').append(level).append(' '));
        return out.toString().trim() + "}";
    }

    public static final class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments;

        public Mutable(ItemEnchantments source) {
            this.enchantments = new LinkedHashMap<>(source.enchantments);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                enchantments.remove(enchantment);
            } else {
                enchantments.put(enchantment, Math.min(level, 255));
            }
        }

        public ItemEnchantments toImmutable() {
            return enchantments.isEmpty() ? EMPTY : new ItemEnchantments(enchantments);
        }
    }
}
