// Stand-in for Minecraft's VanillaRegistries (not the real class): only what Pastimes calls.
package net.minecraft.data.registries;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.neoforged.fml.ModLoader;

// The data-driven registries a server loads: the vanilla plains town_centers pool, the enchantments
// Pastimes names, and the built-in villager professions.
public final class VanillaRegistries {
    private VanillaRegistries() {
    }

    public static RegistryAccess createRegistryAccess() {
        // Mixins must be in place before the pool class first loads, as the Mixin runtime ensures in the game.
        ModLoader.applyMixins();
        return new RegistryAccess.ImmutableRegistryAccess(List.of(
                TemplatePools.bootstrap(),
                enchantments(),
                BuiltInRegistries.VILLAGER_PROFESSION));
    }

    private static Registry<Enchantment> enchantments() {
        MappedRegistry<Enchantment> registry = new MappedRegistry<>(Registries.ENCHANTMENT);
        // The game defines many more enchantments, each with its effects, costs and slots; here
        // only these eleven keys exist, each bound to a blank Enchantment.
        for (ResourceKey<Enchantment> key : List.of(Enchantments.PROTECTION, Enchantments.SHARPNESS, Enchantments.EFFICIENCY,
                Enchantments.UNBREAKING, Enchantments.FORTUNE, Enchantments.POWER, Enchantments.PUNCH, Enchantments.INFINITY,
                Enchantments.MULTISHOT, Enchantments.QUICK_CHARGE, Enchantments.MENDING)) {
            registry.register(key, new Enchantment());
        }
        return registry;
    }

    // Kept apart so that nothing loads StructureTemplatePool before the mixins are applied.
    private static final class TemplatePools {
        static Registry<StructureTemplatePool> bootstrap() {
            MappedRegistry<StructureTemplatePool> registry = new MappedRegistry<>(Registries.TEMPLATE_POOL);
            // In the game these elements carry processor lists (mossy and zombie variants); here
            // they are plain legacy elements with weights only.
            registry.register(key("village/plains/town_centers"), new StructureTemplatePool(List.of(
                    weighted(StructurePoolElement.legacy("village/plains/town_centers/plains_fountain_01"), 50),
                    weighted(StructurePoolElement.legacy("village/plains/town_centers/plains_meeting_point_1"), 50),
                    weighted(StructurePoolElement.legacy("village/plains/town_centers/plains_meeting_point_2"), 50),
                    weighted(StructurePoolElement.legacy("village/plains/town_centers/plains_meeting_point_3"), 50),
                    weighted(StructurePoolElement.legacy("village/plains/zombie/town_centers/plains_fountain_01"), 1),
                    weighted(StructurePoolElement.legacy("village/plains/zombie/town_centers/plains_meeting_point_1"), 1),
                    weighted(StructurePoolElement.legacy("village/plains/zombie/town_centers/plains_meeting_point_2"), 1),
                    weighted(StructurePoolElement.legacy("village/plains/zombie/town_centers/plains_meeting_point_3"), 1)),
                    StructureTemplatePool.Projection.RIGID));
            return registry;
        }

        private static ResourceKey<StructureTemplatePool> key(String path) {
            return ResourceKey.create(Registries.TEMPLATE_POOL, Identifier.withDefaultNamespace(path));
        }

        private static Pair<Function<StructureTemplatePool.Projection, ? extends StructurePoolElement>, Integer> weighted(
                Function<StructureTemplatePool.Projection, ? extends StructurePoolElement> element, int weight) {
            return Pair.of(element, weight);
        }
    }
}
