/*
 * Client-only event subscriber for the pastimes mod. It binds each of three menu types to the
 * screen class that displays it, and binds the chess and checkers board block entity types to
 * their renderers.
 */
package dev.soldevan.pastimes.client;

import dev.soldevan.pastimes.registry.ModBlockEntities;
import dev.soldevan.pastimes.registry.ModMenuTypes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "pastimes", value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * Holds only static handlers, so no instance is needed.
     */
    private ClientModEvents() {}

    @SubscribeEvent
    static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Each factory builds a new screen from the menu, the player inventory and the title
        // handed over when the menu opens.
        event.register(ModMenuTypes.CHESS_BOARD.get(),
                (menu, playerInv, title) -> new ChessBoardScreen(menu, playerInv, title));
        event.register(ModMenuTypes.CHECKERS_BOARD.get(),
                (menu, playerInv, title) -> new CheckersBoardScreen(menu, playerInv, title));
        event.register(ModMenuTypes.VILLAGER_CHESS_PROPOSAL.get(),
                (menu, playerInv, title) -> new VillagerChessProposalScreen(menu, playerInv, title));
    }

    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.CHESS_BOARD.get(),
                ChessBoardBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CHECKERS_BOARD.get(),
                CheckersBoardBlockEntityRenderer::new);
    }
}
