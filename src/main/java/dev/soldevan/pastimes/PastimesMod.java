/*
 * Entry point for the pastimes mod, loaded under the MODID namespace. The constructor queues the
 * common-setup listener and runs each registry holder's bootstrap. It then attaches the five
 * deferred registers to the mod event bus and registers the common config with the container. Each
 * bootstrap runs before the registers are attached to the bus.
 */
package dev.soldevan.pastimes;

import com.mojang.logging.LogUtils;

import dev.soldevan.pastimes.registry.ModBlockEntities;
import dev.soldevan.pastimes.registry.ModBlocks;
import dev.soldevan.pastimes.registry.ModCreativeTabs;
import dev.soldevan.pastimes.registry.ModItems;
import dev.soldevan.pastimes.registry.ModMenuTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(PastimesMod.MODID)
public class PastimesMod {
    public static final String MODID = "pastimes";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These are public static shared registers, namespaced by MODID, so entries can be added to
     * them before the constructor hands them to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, MODID);

    public PastimesMod(IEventBus modEventBus, ModContainer modContainer) {
        // commonSetup does not run here; it runs later, when the bus fires FMLCommonSetupEvent.
        modEventBus.addListener(this::commonSetup);

        ModBlocks.bootstrap();
        ModItems.bootstrap();
        ModBlockEntities.bootstrap();
        ModCreativeTabs.bootstrap();
        ModMenuTypes.bootstrap();

        // Attaching a register hooks it into the registry event, so its entries have to be present
        // before that event fires.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);

        // Config.SPEC is registered as the COMMON config type for this mod container.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Pastimes: common setup complete");
    }
}
