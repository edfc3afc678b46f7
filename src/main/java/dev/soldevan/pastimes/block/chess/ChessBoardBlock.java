package dev.soldevan.pastimes.block.chess;

import dev.soldevan.pastimes.block.BoardOrientation;
import dev.soldevan.pastimes.game.chess.Square;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A chess board lying flat on the ground. {@link #FACING} points from the board towards the
 * player who placed it, so Rank 1 is on their side. Clicking the top face plays the square
 * under the cursor; clicking any other face opens the board's menu.
 */
public class ChessBoardBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Border between the block's edge and the 8x8 field, in blocks. */
    private static final double MARGIN = 1.0 / 16.0;
    /** Side length of the 8x8 field, in blocks. */
    private static final double FIELD_SIZE = 14.0 / 16.0;
    /** Height of the playing surface, in blocks. */
    private static final double SURFACE_Y = 2.0 / 16.0;
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 2.0, 16.0);

    public ChessBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** Direction of increasing rank on a board facing {@code facing}. */
    public static Direction rankAxis(Direction facing) {
        return BoardOrientation.rankAxis(facing);
    }

    /** Block-local center of {@code square} on the playing surface. */
    public static Vec3 squareLocalOffset(Direction facing, Square square) {
        return BoardOrientation.squareLocalOffset(facing, square.file(), square.rank(), MARGIN, FIELD_SIZE, SURFACE_Y);
    }

    private static Square squareAt(Direction facing, BlockPos pos, Vec3 hit) {
        int[] fileAndRank = BoardOrientation.squareFromLocalOffset(
                facing, hit.x() - pos.getX(), hit.z() - pos.getZ(), MARGIN, FIELD_SIZE);
        return new Square(fileAndRank[0], fileAndRank[1]);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChessBoardBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board)) {
            return InteractionResult.PASS;
        }
        if (hitResult.getDirection() == Direction.UP) {
            Square square = squareAt(state.getValue(FACING), pos, hitResult.getLocation());
            board.handleInteraction(player, square, player.isShiftKeyDown());
        } else if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(board);
        }
        return InteractionResult.SUCCESS;
    }
}
