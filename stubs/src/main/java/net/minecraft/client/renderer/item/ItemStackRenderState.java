// Stand-in for Minecraft's ItemStackRenderState (not the real class): only what Pastimes calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;

    // Every item draws as the flat generated item model: a 16x16 sprite one pixel thick, in model units.
    public AABB getModelBoundingBox() {
        return new AABB(0.0, 0.0, 7.5 / 16.0, 1.0, 1.0, 8.5 / 16.0);
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords,
                       int overlayCoords, int outlineColor) {
        submitNodeCollector.submitItem(poseStack, stack);
    }
}
