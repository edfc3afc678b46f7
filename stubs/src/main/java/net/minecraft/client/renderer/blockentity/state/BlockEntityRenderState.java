// Stand-in for Minecraft's BlockEntityRenderState (not the real class): only what Pastimes calls.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

public class BlockEntityRenderState {
    public BlockPos blockPos;
    public BlockEntityType<?> blockEntityType;
    public int lightCoords;

    public static void extractBase(BlockEntity blockEntity, BlockEntityRenderState state,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockEntityType = blockEntity.getType();
        // A block entity with no level fails here; Minecraft then uses full brightness instead.
        Level level = blockEntity.getLevel();
        state.lightCoords = level.getBrightness(LightLayer.BLOCK, state.blockPos) << 4
                | level.getBrightness(LightLayer.SKY, state.blockPos) << 20;
    }
}
