/*
 * Registers three menu types through the NeoForge extension, whose factories build menus from a
 * window id, the player inventory and an extra-data buffer. The two board menus read a block
 * position from that buffer, so the code opening them has to write the position. The villager
 * proposal menu reads nothing from it.
 */
package dev.soldevan.pastimes.registry;

import dev.soldevan.pastimes.PastimesMod;
import dev.soldevan.pastimes.block.checkers.CheckersBoardMenu;
import dev.soldevan.pastimes.block.chess.ChessBoardMenu;
import dev.soldevan.pastimes.villager.VillagerChessProposalMenu;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModMenuTypes {

    private ModMenuTypes() {}

    /**
     * readBlockPos consumes the first position in the buffer, so the writer must put the position
     * first.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ChessBoardMenu>> CHESS_BOARD =
            PastimesMod.MENU_TYPES.register("chess_board",
                    () -> IMenuTypeExtension.create((windowId, inventory, data) ->
                            new ChessBoardMenu(windowId, inventory, data.readBlockPos())));

    public static final DeferredHolder<MenuType<?>, MenuType<CheckersBoardMenu>> CHECKERS_BOARD =
            PastimesMod.MENU_TYPES.register("checkers_board",
                    () -> IMenuTypeExtension.create((windowId, inventory, data) ->
                            new CheckersBoardMenu(windowId, inventory, data.readBlockPos())));

    /**
     * The buffer is ignored here, so any extra data sent with this menu is not read.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<VillagerChessProposalMenu>> VILLAGER_CHESS_PROPOSAL =
            PastimesMod.MENU_TYPES.register("villager_chess_proposal",
                    () -> IMenuTypeExtension.create((windowId, inventory, data) ->
                            new VillagerChessProposalMenu(windowId, inventory)));

    public static void bootstrap() {
    }
}
