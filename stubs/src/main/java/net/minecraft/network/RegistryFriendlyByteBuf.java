// Stand-in for Minecraft's RegistryFriendlyByteBuf (not the real class): only what Pastimes calls.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
    }
}
