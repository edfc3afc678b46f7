// Stand-in for Minecraft's Packet (not the real class): only what Pastimes calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T handler);
}
