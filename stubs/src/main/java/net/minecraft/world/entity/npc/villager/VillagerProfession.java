// Stand-in for Minecraft's VillagerProfession (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only the display name is kept; the game's profession also holds its job site tests, requested
 * items, secondary points of interest and work sound.
 */
public record VillagerProfession(Component name) {
    public static final ResourceKey<VillagerProfession> NONE = createKey("none");
    public static final ResourceKey<VillagerProfession> ARMORER = createKey("armorer");
    public static final ResourceKey<VillagerProfession> CARTOGRAPHER = createKey("cartographer");
    public static final ResourceKey<VillagerProfession> CLERIC = createKey("cleric");
    public static final ResourceKey<VillagerProfession> FARMER = createKey("farmer");
    public static final ResourceKey<VillagerProfession> FLETCHER = createKey("fletcher");
    public static final ResourceKey<VillagerProfession> LEATHERWORKER = createKey("leatherworker");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = createKey("librarian");
    public static final ResourceKey<VillagerProfession> MASON = createKey("mason");
    public static final ResourceKey<VillagerProfession> NITWIT = createKey("nitwit");
    public static final ResourceKey<VillagerProfession> TOOLSMITH = createKey("toolsmith");
    public static final ResourceKey<VillagerProfession> WEAPONSMITH = createKey("weaponsmith");

    private static ResourceKey<VillagerProfession> createKey(String name) {
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(name));
    }

    public static void bootstrap(Registry<VillagerProfession> registry) {
        register(registry, NONE, "Villager");
        register(registry, ARMORER, "Armorer");
        register(registry, CARTOGRAPHER, "Cartographer");
        register(registry, CLERIC, "Cleric");
        register(registry, FARMER, "Farmer");
        register(registry, FLETCHER, "Fletcher");
        register(registry, LEATHERWORKER, "Leatherworker");
        register(registry, LIBRARIAN, "Librarian");
        register(registry, MASON, "Mason");
        register(registry, NITWIT, "Nitwit");
        register(registry, TOOLSMITH, "Toolsmith");
        register(registry, WEAPONSMITH, "Weaponsmith");
    }

    private static void register(Registry<VillagerProfession> registry, ResourceKey<VillagerProfession> key, String englishName) {
        Identifier id = key.identifier();
        String translationKey = "entity." + id.getNamespace() + ".villager." + id.getPath();
        Language.addVanillaName(translationKey, englishName);
        Registry.register(registry, key, new VillagerProfession(Component.translatable(translationKey)));
    }
}
