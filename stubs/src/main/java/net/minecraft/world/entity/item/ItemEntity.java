// Stand-in for Minecraft's ItemEntity (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// An item stack lying in the world (dropped by a player).
public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, 0.25F, 0.25F);
        this.item = item;
        // The game's constructor also gives the item a small random starting motion. This one
        // leaves it still.
        setPos(x, y, z);
    }

    @Override
    public Component getName() {
        return item.getHoverName();
    }
}
