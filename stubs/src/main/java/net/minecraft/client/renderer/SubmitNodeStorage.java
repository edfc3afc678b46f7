// Stand-in for Minecraft's SubmitNodeStorage (not the real class): only what Pastimes calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

// Keeps every submission in order instead of handing it to the GPU.
public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<ItemSubmit> items = new ArrayList<>();

    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack) {
        items.add(new ItemSubmit(stack.copy(), new Matrix4f(poseStack.last().pose())));
    }

    public List<ItemSubmit> items() {
        return items;
    }

    public record ItemSubmit(ItemStack stack, Matrix4f pose) {
        // Where a point of the item model lands under the submitted pose.
        public Vector3f transform(float x, float y, float z) {
            return pose.transformPosition(x, y, z, new Vector3f());
        }
    }
}
