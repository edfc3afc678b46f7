// Stand-in for Minecraft's ItemModelResolver (not the real class): only what Pastimes calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                 @Nullable Level level, @Nullable LivingEntity owner, int seed) {
        output.stack = stack.copy();
    }
}
