// Stand-in for Minecraft's ClientboundOpenScreenPacket (not the real class): only what Pastimes calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

// Carries NeoForge's extra menu data (writeClientSideData) along with the vanilla fields.
public final class ClientboundOpenScreenPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final MenuType<?> type;
    private final Component title;
    private final RegistryFriendlyByteBuf extraData;

    public ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf extraData) {
        this.containerId = containerId;
        this.type = type;
        this.title = title;
        this.extraData = extraData;
    }

    public int getContainerId() {
        return containerId;
    }

    public MenuType<?> getType() {
        return type;
    }

    public Component getTitle() {
        return title;
    }

    public RegistryFriendlyByteBuf getExtraData() {
        return extraData;
    }

    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleOpenScreen(this);
    }
}
