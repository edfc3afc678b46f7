// Stand-in for Minecraft's ClientGamePacketListener (not the real class): only what Pastimes calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleSetTitleText(ClientboundSetTitleTextPacket packet);

    void handleSetActionBarText(ClientboundSetActionBarTextPacket packet);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleOpenScreen(ClientboundOpenScreenPacket packet);

    void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);

    void handleContainerSetData(ClientboundContainerSetDataPacket packet);

    void handleContainerClose(ClientboundContainerClosePacket packet);
}
