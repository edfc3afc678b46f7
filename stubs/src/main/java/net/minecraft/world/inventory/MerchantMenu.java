// Stand-in for Minecraft's MerchantMenu (not the real class): only what Pastimes calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

// The trading menu without its payment/result slots: it links the player to the trader.
public class MerchantMenu extends AbstractContainerMenu {
    private final @Nullable Villager trader;

    public MerchantMenu(int containerId, Inventory playerInventory) {
        super(MenuType.MERCHANT, containerId);
        this.trader = null;
    }

    public MerchantMenu(int containerId, Inventory playerInventory, Villager trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
    }

    @Override
    public boolean stillValid(Player player) {
        return trader == null || trader.isAlive() && player.distanceToSqr(trader) < 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (trader != null) {
            trader.setTradingPlayer(null);
        }
    }
}
