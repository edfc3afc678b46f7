// Stand-in for Minecraft's ClientboundSetActionBarTextPacket (not the real class): only what Pastimes calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(Component text) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleSetActionBarText(this);
    }
}
