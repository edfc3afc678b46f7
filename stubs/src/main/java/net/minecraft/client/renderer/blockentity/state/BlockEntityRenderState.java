// Stand-in for Minecraft's BlockEntityRenderState (not the real class): only what Pastimes calls.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class BlockEntityRenderState {
    public static final int FULL_BRIGHT = 15 << 4 | 15 << 20;

    public BlockPos blockPos;
    public BlockState blockState;
    public BlockEntityType<?> blockEntityType;
    public int lightCoords;
    public ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress;

    public static void extractBase(BlockEntity blockEntity, BlockEntityRenderState state,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockState = blockEntity.getBlockState();
        state.blockEntityType = blockEntity.getType();
        Level level = blockEntity.getLevel();
        state.lightCoords = level == null ? FULL_BRIGHT
                : level.getBrightness(LightLayer.BLOCK, state.blockPos) << 4
                        | level.getBrightness(LightLayer.SKY, state.blockPos) << 20;
        state.breakProgress = breakProgress;
    }
}
