// Stand-in for Minecraft's VillagerData (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public record VillagerData(Holder<VillagerProfession> profession, int level) {
    public VillagerData withProfession(RegistryAccess registries, ResourceKey<VillagerProfession> profession) {
        return new VillagerData(registries.lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(profession), level);
    }
}
