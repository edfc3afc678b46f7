// Stand-in for Minecraft's MultiPlayerGameMode (not the real class): only what Pastimes calls.
package net.minecraft.client.multiplayer;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

// The client and the server share one JVM here: what the serverbound container packets would ask of
// the server is done directly on the local player's server entity, with the server's own checks.
public class MultiPlayerGameMode {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = minecraft.player;
        AbstractContainerMenu menu = openMenu(player, containerId);
        if (menu != null && menu.clickMenuButton(player, buttonId)) {
            menu.broadcastChanges();
        }
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ContainerInput input, Player player) {
        AbstractContainerMenu menu = openMenu(player, containerId);
        if (menu != null) {
            // The slot index is not range-checked here, unlike the server, which ignores an
            // invalid one.
            menu.clicked(slotId, mouseButton, input, player);
            menu.broadcastChanges();
        }
    }

    private static @Nullable AbstractContainerMenu openMenu(Player player, int containerId) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) {
            return null;
        }
        if (!menu.stillValid(player)) {
            LOGGER.debug("Player {} interacted with invalid menu {}", player, menu);
            return null;
        }
        return menu;
    }
}
