// Stand-in for Minecraft's ServerGamePacketListenerImpl (not the real class): only what Pastimes calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

import org.jspecify.annotations.Nullable;

// The player's connection: packets sent are recorded, and handed to the client when one is attached.
public class ServerGamePacketListenerImpl {
    public final List<Packet<?>> sent = new ArrayList<>();
    public @Nullable ClientGamePacketListener client;

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        sent.add(packet);
        if (client != null) {
            ((Packet<ClientGamePacketListener>) packet).handle(client);
        }
    }
}
