// Stand-in for Minecraft's BlockEntityRenderDispatcher (not the real class): only what Pastimes calls.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers;

    // Renderers are built from the registered providers, as on the client's first resource load.
    public BlockEntityRenderDispatcher(ItemModelResolver itemModelResolver) {
        this.renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(itemModelResolver));
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity, S extends BlockEntityRenderState> @Nullable BlockEntityRenderer<E, S> getRenderer(
            BlockEntityType<?> type) {
        return (BlockEntityRenderer<E, S>) renderers.get(type);
    }

    public <E extends BlockEntity, S extends BlockEntityRenderState> @Nullable S tryExtractRenderState(
            E blockEntity, float partialTick, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress,
            CameraRenderState camera) {
        // No distance or should-render check is made, so any block entity whose type has a
        // renderer gets a state; Minecraft skips those its renderer declines.
        BlockEntityRenderer<E, S> renderer = getRenderer(blockEntity.getType());
        if (renderer == null) {
            return null;
        }
        S state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTick, camera.pos, breakProgress);
        return state;
    }

    public <S extends BlockEntityRenderState> void submit(S state, PoseStack poseStack,
                                                          SubmitNodeCollector collector, CameraRenderState camera) {
        BlockEntityRenderer<?, S> renderer = getRenderer(state.blockEntityType);
        poseStack.pushPose();
        poseStack.translate(state.blockPos.getX() - camera.pos.x(), state.blockPos.getY() - camera.pos.y(),
                state.blockPos.getZ() - camera.pos.z());
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }
}
