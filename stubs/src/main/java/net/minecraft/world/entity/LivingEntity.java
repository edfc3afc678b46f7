// Stand-in for Minecraft's LivingEntity (not the real class): only what Pastimes calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * No health is kept, so isAlive stays Entity's removed check alone; in the game a LivingEntity
 * also counts as dead once its health reaches zero.
 */
public abstract class LivingEntity extends Entity {
    protected Brain<?> brain = new Brain<>();
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offhandItem = ItemStack.EMPTY;

    protected LivingEntity(Level level, float width, float height, UUID uuid) {
        super(level, width, height, uuid);
    }

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public boolean isBaby() {
        return false;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHandItem : offhandItem;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHandItem = stack;
        } else {
            offhandItem = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }
}
