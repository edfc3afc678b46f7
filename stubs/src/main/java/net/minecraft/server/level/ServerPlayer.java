// Stand-in for Minecraft's ServerPlayer (not the real class): only what Pastimes calls.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private int containerCounter;

    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, 0, slot, stack));
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            connection.send(new ClientboundContainerSetDataPacket(menu.containerId, id, value));
        }
    };

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.connection = new ServerGamePacketListenerImpl();
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    /** Each tick an open menu that is no longer valid closes; otherwise its changes go to the client. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) {
            if (!containerMenu.stillValid(this)) {
                closeContainer();
            } else {
                containerMenu.broadcastChanges();
            }
        }
    }

    // --- menus ----------------------------------------------------------

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(level().registryAccess());
        provider.writeClientSideData(menu, extraData);
        menu.setSynchronizer(containerSynchronizer);
        containerMenu = menu;
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName(), extraData));
        menu.broadcastChanges();
        return OptionalInt.of(menu.containerId);
    }

    /** Closes the open menu, telling the client to close its screen. */
    public void closeContainer() {
        if (containerMenu != null) {
            connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        }
        doCloseContainer();
    }

    // --- host actions: what the player's client would ask the server to do ---

    /**
     * Host: places the block of the block item in the main hand at {@code pos}, facing as the
     * player faces (see {@link #setYRot}), posts {@link BlockEvent.EntityPlaceEvent} (a cancelled
     * event takes the block back) and uses up one item.
     */
    public InteractionResult placeBlockItem(BlockPos pos) {
        ItemStack stack = getItemInHand(InteractionHand.MAIN_HAND);
        if (!(stack.getItem() instanceof BlockItem blockItem) || !level().getBlockState(pos).isAir()) {
            return InteractionResult.FAIL;
        }
        BlockPlaceContext context = new BlockPlaceContext(this, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos));
        BlockState state = blockItem.getBlock().getStateForPlacement(context);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        level().setBlock(pos, state, Block.UPDATE_ALL);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), pos, state, this)).isCanceled()) {
            level().removeBlock(pos, false);
            return InteractionResult.FAIL;
        }
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /**
     * Host: right-clicks the block at {@code pos} on {@code face} at {@code hit} (world
     * coordinates). As in the game, sneaking with an item in either hand skips the block.
     */
    public InteractionResult useBlock(BlockPos pos, Vec3 hit, Direction face) {
        boolean bypassBlock = isSecondaryUseActive()
                && (!getMainHandItem().isEmpty() || !getOffhandItem().isEmpty());
        if (bypassBlock) {
            return InteractionResult.PASS;
        }
        BlockState state = level().getBlockState(pos);
        return state.useWithoutItem(level(), this, new BlockHitResult(hit, face, pos));
    }

    /**
     * Host: right-clicks the entity: posts {@link PlayerInteractEvent.EntityInteract}; a
     * cancelled event gives its result, otherwise the entity reacts (a villager trades).
     */
    public InteractionResult interactOn(Entity target) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteract(this, InteractionHand.MAIN_HAND, target));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        return target.interact(this, InteractionHand.MAIN_HAND);
    }

    /** Host: breaks the block at {@code pos} (no drops). */
    public boolean destroyBlock(BlockPos pos) {
        return level().removeBlock(pos, false);
    }
}
