// Stand-in for Minecraft's AbstractContainerMenu (not the real class): only what Pastimes calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    // What the remote (client) side was last sent; a fresh client menu starts empty and zeroed.
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private final @Nullable MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private @Nullable ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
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

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteDataSlots.add(0);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == -999 || index >= 0 && index < slots.size();
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    // Server side: sends every slot and data value that changed since the last send.
    public void broadcastChanges() {
        if (synchronizer == null) {
            return;
        }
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
        getSlot(slotId).set(stack);
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    // Plain pick-up/put-down between a slot and the carried stack, honouring mayPickup/mayPlace.
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (input != ContainerInput.PICKUP || slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                carried = slot.remove(inSlot.getCount());
            }
        } else if (inSlot.isEmpty() && slot.mayPlace(carried)) {
            slot.set(carried);
            carried = ItemStack.EMPTY;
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
