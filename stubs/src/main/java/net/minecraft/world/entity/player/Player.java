// Stand-in for Minecraft's Player (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory;
    /** The menu the player has open, or null when none is. */
    public @Nullable AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(level, 0.6F, 1.8F, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.inventory = new Inventory(this);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setSelectedItem(stack);
        } else {
            super.setItemInHand(hand, stack);
        }
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** Only a server player can open menus. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void doCloseContainer() {
        AbstractContainerMenu menu = containerMenu;
        containerMenu = null;
        if (menu != null) {
            menu.removed(this);
        }
    }

    /** Throws the stack out in front of the player as an item entity. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, getX(), getEyePosition().y - 0.3, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    /** Leaving the level closes the open menu first. */
    @Override
    public void discard() {
        doCloseContainer();
        super.discard();
    }
}
