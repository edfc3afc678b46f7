// Stand-in for Minecraft's ClientPacketListener (not the real class): only what Pastimes calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

public class ClientPacketListener implements ClientGamePacketListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Minecraft minecraft;
    // The client has no level of its own: block entity data received is kept by position.
    private final Map<BlockPos, CompoundTag> blockEntityData = new HashMap<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // The stand-in client has no HUD: titles and action-bar messages are read from the server's sent packets.
    @Override
    public void handleSetTitleText(ClientboundSetTitleTextPacket packet) {
    }

    @Override
    public void handleSetActionBarText(ClientboundSetActionBarTextPacket packet) {
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        blockEntityData.put(packet.getPos(), packet.getTag());
    }

    public @Nullable CompoundTag getBlockEntityData(BlockPos pos) {
        return blockEntityData.get(pos);
    }

    @Override
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        openScreen(packet.getType(), packet.getContainerId(), packet.getTitle(), packet.getExtraData());
    }

    private <T extends AbstractContainerMenu> void openScreen(MenuType<T> type, int containerId, Component title,
                                                              RegistryFriendlyByteBuf extraData) {
        Optional<MenuScreens.ScreenConstructor<T, ?>> factory = MenuScreens.getScreenFactory(type);
        if (factory.isEmpty()) {
            LOGGER.warn("Failed to create screen for menu type: {}", type);
            return;
        }
        Inventory inventory = minecraft.player.getInventory();
        T menu = type.create(containerId, inventory, extraData);
        // minecraft.player.containerMenu is not set; Minecraft points it at the new menu when it
        // opens the screen.
        minecraft.setScreen(factory.get().create(menu, inventory, title));
    }

    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        // Only the open screen's menu gets the slot; Minecraft also applies updates for the
        // player's own inventory menu (container 0) when no such screen is open, while here they
        // are dropped.
        AbstractContainerMenu menu = openMenu(packet.containerId());
        if (menu != null) {
            menu.setItem(packet.slot(), packet.stateId(), packet.itemStack());
        }
    }

    @Override
    public void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
        AbstractContainerMenu menu = openMenu(packet.containerId());
        if (menu != null) {
            menu.setData(packet.id(), packet.value());
        }
    }

    @Override
    public void handleContainerClose(ClientboundContainerClosePacket packet) {
        if (openMenu(packet.containerId()) != null) {
            minecraft.setScreen(null);
        }
    }

    // The client's menu is the one of the open container screen.
    private @Nullable AbstractContainerMenu openMenu(int containerId) {
        if (minecraft.screen instanceof AbstractContainerScreen<?> screen && screen.getMenu().containerId == containerId) {
            return screen.getMenu();
        }
        return null;
    }
}
