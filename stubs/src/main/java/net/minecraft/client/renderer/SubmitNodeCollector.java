// Stand-in for Minecraft's SubmitNodeCollector (not the real class): only what Pastimes calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemStack;

public interface SubmitNodeCollector {
    void submitItem(PoseStack poseStack, ItemStack stack);
}
