/*
 * Places chess pieces on a board block in the world, with the render state as the only hand-off.
 * extractRenderState records the board's facing and turns the piece on each of the 64 squares into
 * a resolved item model. submit draws each stored model at its square's offset from the board,
 * rotated to the facing, scaled down, and moved so the model is centred over the square with its
 * lowest point on the surface.
 */
package dev.soldevan.pastimes.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.soldevan.pastimes.block.BoardOrientation;
import dev.soldevan.pastimes.block.chess.ChessBoardBlock;
import dev.soldevan.pastimes.block.chess.ChessBoardBlockEntity;
import dev.soldevan.pastimes.game.chess.ChessPiece;
import dev.soldevan.pastimes.game.chess.Square;
import dev.soldevan.pastimes.registry.ModItems;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

// Pieces are drawn at 0.09375 (3/32) of their item model size.
public class ChessBoardBlockEntityRenderer implements BlockEntityRenderer<ChessBoardBlockEntity, ChessBoardRenderState> {
	private static final float PIECE_SCALE = 0.09375F;
	private final ItemModelResolver itemModelResolver;

	public ChessBoardBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
		this.itemModelResolver = context.itemModelResolver();
	}

	@Override
	public ChessBoardRenderState createRenderState() {
		return new ChessBoardRenderState();
	}

	@Override
	public void extractRenderState(ChessBoardBlockEntity blockEntity, ChessBoardRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
		state.facing = blockEntity.getBlockState().getValue(ChessBoardBlock.FACING);
		// Adding the square index to the position hash gives each square a distinct seed that
		// stays fixed for as long as the block stays at this position.
		int seed = blockEntity.getBlockPos().hashCode();
		for (int i = 0; i < 64; i++) {
			ChessPiece piece = blockEntity.effectivePieceAt(Square.fromIndex(i));
			if (piece == null) {
				// Nulling empty squares overwrites every slot of the array on each pass, so pieces
				// that have moved or been captured don't remain in a reused state.
				state.pieces[i] = null;
			} else {
				ItemStack stack = new ItemStack(ModItems.chessPiece(piece.type(), piece.side()).get());
				ItemStackRenderState itemState = new ItemStackRenderState();
				// No display context and no entity are given, so the raw model is used; submit
				// applies its own placement.
				this.itemModelResolver.updateForTopItem(itemState, stack, ItemDisplayContext.NONE, blockEntity.getLevel(), null, seed + i);
				state.pieces[i] = itemState;
			}
		}
	}

	@Override
	public void submit(ChessBoardRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
		for (int i = 0; i < 64; i++) {
			ItemStackRenderState piece = state.pieces[i];
			if (piece == null) continue;

			Square square = Square.fromIndex(i);
			Vec3 offset = ChessBoardBlock.squareLocalOffset(state.facing, square);

			// Each piece's transforms are pushed and popped on their own, so the next square
			// starts again from the block's base pose.
			poseStack.pushPose();
			poseStack.translate(offset.x(), offset.y(), offset.z());
			// Because this follows the translate, the piece spins in place on its square.
			poseStack.mulPose(Axis.YP.rotationDegrees(BoardOrientation.pieceYRotationDegrees(state.facing)));
			poseStack.scale(PIECE_SCALE, PIECE_SCALE, PIECE_SCALE);

			// Center the model horizontally and rest its base on the board.
			AABB box = piece.getModelBoundingBox();
			double cx = -(box.minX + box.maxX) / 2.0;
			// Measured in scaled model units, since the scale was applied first. With box x from 4
			// to 12, z from 4 to 12 and minY 1, the shift is (-8, -1, -8).
			double cy = -box.minY;
			double cz = -(box.minZ + box.maxZ) / 2.0;
			poseStack.translate(cx, cy, cz);

			// Uses the light value stored by the super extraction call, with no damage overlay.
			piece.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);

			poseStack.popPose();
		}
	}
}
