/*
 * Snapshot carried from the checkers renderer's extraction to its submit step: a resolved piece
 * model per square index, null if empty, and the board facing.
 */
package dev.soldevan.pastimes.client;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public class CheckersBoardRenderState extends BlockEntityRenderState {
	public final @Nullable ItemStackRenderState[] pieces = new ItemStackRenderState[64];
	public Direction facing = Direction.NORTH;
}
