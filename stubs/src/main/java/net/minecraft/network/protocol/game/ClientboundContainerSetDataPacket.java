// Stand-in for Minecraft's ClientboundContainerSetDataPacket (not the real class): only what Pastimes calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerSetDataPacket(int containerId, int id, int value)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleContainerSetData(this);
    }
}
