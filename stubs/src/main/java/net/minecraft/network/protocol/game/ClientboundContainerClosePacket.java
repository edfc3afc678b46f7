// Stand-in for Minecraft's ClientboundContainerClosePacket (not the real class): only what Pastimes calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerClosePacket(int containerId) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleContainerClose(this);
    }
}
