// Stand-in for Minecraft's Item (not the real class): only what Pastimes calls.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final String descriptionId;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.descriptionId = properties.effectiveDescriptionId();
        this.maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    /**
     * The stack is ignored here, while Minecraft reads the name from the stack's item-name
     * component.
     */
    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id != null ? id.toString() : super.toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private String descriptionPrefix = "item";
        private int maxStackSize = 64;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.descriptionPrefix = "block";
            return this;
        }

        String effectiveDescriptionId() {
            Identifier location = Objects.requireNonNull(id, "Item id not set").identifier();
            return descriptionPrefix + "." + location.getNamespace() + "." + location.getPath().replace('/', '.');
        }
    }
}
