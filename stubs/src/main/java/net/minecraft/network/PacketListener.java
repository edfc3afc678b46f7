// Stand-in for Minecraft's PacketListener (not the real class): only what Pastimes calls.
package net.minecraft.network;

public interface PacketListener {
}
