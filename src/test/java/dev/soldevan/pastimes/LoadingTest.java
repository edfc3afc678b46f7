/*
 * Starts a test server through TestHost and checks what the mod adds to the game. The first test
 * covers blocks, items, block entities, renderers, menus, the creative tab, config and the English
 * name, then checks that a villager beside a placed chess board runs the game behaviour. The
 * second test compares the plains town centre template pool with the vanilla pool and checks that
 * a resource reload does not add the game spots a second time.
 */
package dev.soldevan.pastimes;

import static java.util.stream.Collectors.*;
import static net.minecraft.core.registries.BuiltInRegistries.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.soldevan.pastimes.client.CheckersBoardBlockEntityRenderer;
import dev.soldevan.pastimes.client.ChessBoardBlockEntityRenderer;
import dev.soldevan.pastimes.mixin.StructureTemplatePoolAccessor;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

class LoadingTest {
    /**
     * Expected creative tab contents in display order, separated by spaces.
     */
    private static final String ITEMS = "black_bone chess_board chess_white_pawn chess_white_knight chess_white_bishop"
            + " chess_white_rook chess_white_queen chess_white_king chess_black_pawn chess_black_knight chess_black_bishop"
            + " chess_black_rook chess_black_queen chess_black_king checkers_board checkers_white_man checkers_white_king"
            + " checkers_black_man checkers_black_king";

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pastimes", path);
    }

    /**
     * Paths of the registry's keys in the pastimes namespace.
     */
    private static Set<String> modKeys(Registry<?> registry) {
        return registry.keySet().stream().filter(k -> k.getNamespace().equals("pastimes")).map(Identifier::getPath).collect(toSet());
    }

    @Test
    void loadingRegistersTheModItsClientPartsAndSubscribers() {
        var server = TestHost.server();
        Set<String> boards = Set.of("chess_board", "checkers_board");
        // Builds the block entity renderer map so that each board's type can be checked against
        // its renderer class.
        var renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(new ItemModelResolver()));
        for (String board : boards) {
            BlockItem item = (BlockItem) ITEM.getValue(id(board));
            var type = BLOCK_ENTITY_TYPE.getValue(id(board));
            assertEquals(BLOCK.getValue(id(board)), item.getBlock());
            assertTrue(type.isValid(item.getBlock().defaultBlockState()));
            assertEquals(board.startsWith("chess") ? ChessBoardBlockEntityRenderer.class
                    : CheckersBoardBlockEntityRenderer.class, renderers.get(type).getClass());
        }
        // Both blocks and block entity types are exactly the two boards.
        assertEquals(List.of(boards, boards), List.of(modKeys(BLOCK), modKeys(BLOCK_ENTITY_TYPE)));
        assertEquals(Set.of("chess_board", "checkers_board", "villager_chess_proposal"), modKeys(MENU));
        // Every mod menu must have a registered screen factory; the menu name is the failure
        // message.
        modKeys(MENU).forEach(m -> assertTrue(MenuScreens.getScreenFactory(MENU.getValue(id(m))).isPresent(), m));
        CreativeModeTab tab = CREATIVE_MODE_TAB.getValue(id("pastimes"));
        // The tab must build its contents before getDisplayItems returns them.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, server.registryAccess()));
        var contents = tab.getDisplayItems().stream().map(s -> ITEM.getKey(s.getItem()).getPath()).toList();
        // A list comparison, so the tab order must match ITEMS; the next check makes every mod
        // item appear in the tab.
        assertEquals(List.of(ITEMS.split(" ")), contents);
        assertEquals(Set.copyOf(contents), modKeys(ITEM));
        // The mod registers exactly one config, of type COMMON, with Config.SPEC.
        assertEquals(List.of(Map.entry(ModConfig.Type.COMMON, Config.SPEC)), ModLoader.container().getConfigs().stream()
                .map(c -> Map.entry(c.getType(), c.getSpec())).toList());
        assertEquals("Chess Board", TestHost.english("block.pastimes.chess_board"));

        // A subscriber: a villager near a board gets the game behaviour.
        TestHost.place(TestHost.player(server, "loader", new Vec3(0.5, 64, -2.5), Direction.SOUTH),
                ITEM.getValue(id("chess_board")), new BlockPos(0, 64, 0));
        var villager = new Villager(server.overworld());
        villager.setPos(4.5, 64, 4.5);
        server.overworld().addFreshEntity(villager);
        // After one server tick the running behaviours are looked up by class name, with
        // duplicates removed.
        TestHost.tick(server, 1);
        assertEquals(List.of("VillagerGameBehavior"), villager.getBrain().getRunningBehaviors().stream()
                .map(b -> b.getClass().getSimpleName()).distinct().toList());
    }

    @Test
    void dataLoadAddsTheGameSpotsToPlainsTownCentersOnce() {
        // Vanilla pool entries must remain a prefix of the loaded pool in their original order,
        // and the mod's entries follow them.
        var vanilla = templates(VanillaRegistries.createRegistryAccess()).stream().map(Object::toString).toList();
        var server = TestHost.server();
        var loaded = templates(server.registryAccess());
        assertEquals(vanilla, loaded.subList(0, vanilla.size()).stream().map(Object::toString).toList());
        var added = loaded.subList(vanilla.size(), loaded.size());
        String spot = "Single[pastimes:village/plains/game_spot_";
        // The weights of the three game spot templates appear as repeat counts in the flattened
        // pool list, 100 entries in all.
        assertEquals(Map.of(spot + "chess_chess]", 34L, spot + "checkers_checkers]", 33L, spot + "chess_checkers]", 33L),
                added.stream().collect(groupingBy(Object::toString, counting())));
        assertTrue(added.stream().allMatch(e -> e.getProjection() == StructureTemplatePool.Projection.RIGID));

        // A reload must leave the pool size unchanged, so the spots are added once.
        server.reloadResources();
        assertEquals(loaded.size(), templates(server.registryAccess()).size());
    }

    private static List<StructurePoolElement> templates(RegistryAccess registries) {
        var pool = registries.lookupOrThrow(Registries.TEMPLATE_POOL)
                .getValue(Identifier.withDefaultNamespace("village/plains/town_centers"));
        // Reads the pool's flattened template list through the mixin accessor and copies it.
        return List.copyOf(((StructureTemplatePoolAccessor) pool).pastimes$getTemplates());
    }
}
