// Stand-in for Minecraft's BuiltInRegistries (not the real class): only what Pastimes calls.
package net.minecraft.core.registries;

import java.util.function.Consumer;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final MappedRegistry<Registry<?>> WRITABLE_REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    public static final Registry<? extends Registry<?>> REGISTRY = WRITABLE_REGISTRY;

    public static final Registry<Block> BLOCK = registerSimple(Registries.BLOCK, registry -> {});
    public static final Registry<Item> ITEM = registerSimple(Registries.ITEM, registry -> {});
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerSimple(Registries.BLOCK_ENTITY_TYPE, registry -> {});
    public static final Registry<MenuType<?>> MENU = registerSimple(Registries.MENU, registry -> {});
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registerSimple(Registries.CREATIVE_MODE_TAB, registry -> {});
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION =
            registerSimple(Registries.VILLAGER_PROFESSION, VillagerProfession::bootstrap);

    private BuiltInRegistries() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> registerSimple(ResourceKey<? extends Registry<T>> key, Consumer<Registry<T>> bootstrap) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        WRITABLE_REGISTRY.register((ResourceKey) key, registry);
        bootstrap.accept(registry);
        return registry;
    }

    // The vanilla items are registered when Items is first initialised, as Bootstrap does in the game.
    public static void bootStrap() {
        // Nothing is frozen here, so registering later still works; the game's bootStrap freezes
        // the built-in registries, after which registering throws.
        Items.AIR.asItem();
    }
}
