// Stand-in for Minecraft's AbstractContainerMenu (not the real class): only what Pastimes calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Slots and data values reach the client only when they differ from the last values sent; unlike
 * the game, this stub keeps no state id and never syncs the carried stack.
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    // What the remote (client) side was last sent; a fresh client menu starts empty and zeroed.
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private @Nullable ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() == block
                && player.position().distanceToSqr(Vec3.atCenterOf(pos)) <= 64.0, true);
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSlots.add(DataSlot.forContainer(data, i));
            remoteDataSlots.add(0);
        }
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    // Server side: sends every slot and data value that changed since the last send.
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), current)) {
                ItemStack copy = current.isEmpty() ? ItemStack.EMPTY : current.copy();
                remoteSlots.set(i, copy);
                synchronizer.sendSlotChange(this, i, copy);
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            if (remoteDataSlots.get(i) != value) {
                remoteDataSlots.set(i, value);
                synchronizer.sendDataChange(this, i, value);
            }
        }
    }

    // Client side: applied from the server's slot and data packets.
    public void setItem(int slotId, int stateId, ItemStack stack) {
        slots.get(slotId).set(stack);
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    // A pick-up: the slot's stack becomes the carried stack, if the slot lets it go.
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty() && !inSlot.isEmpty() && slot.mayPickup(player)) {
            carried = inSlot;
            slot.set(ItemStack.EMPTY);
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }
}
