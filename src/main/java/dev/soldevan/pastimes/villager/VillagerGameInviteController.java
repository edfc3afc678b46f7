package dev.soldevan.pastimes.villager;

import dev.soldevan.pastimes.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Villager-invite router. Right-clicking an adult villager while holding a
 * chess or checkers board sends a quick invite for that game
 * ({@link VillagerGameFastInvite#fastInvite}); otherwise the proposal menu
 * ({@link VillagerChessProposalMenu}) is opened.
 */
@EventBusSubscriber(modid = "pastimes")
public final class VillagerGameInviteController {

    private VillagerGameInviteController() {}

    @SubscribeEvent
    static void onInteractVillager(PlayerInteractEvent.EntityInteract event) {
        // This event fires on both sides. The invite logic runs only on the server.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getTarget() instanceof Villager villager)) return;
        // Only ServerPlayers: the packets below are server-to-client.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;

        // Baby villagers don't play board games.
        if (villager.isBaby()) return;

        // Holding a chess board invites to chess, a checkers board to checkers,
        // skipping the proposal menu.
        if (event.getItemStack().is(ModItems.CHESS_BOARD.get())) {
            // Cancelling with SUCCESS stops the vanilla villager interaction from running as well.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            VillagerGameFastInvite.fastInvite(villager, serverPlayer, VillagerGameKind.CHESS);
            return;
        }
        // The chess board is tested first, so only one invite is sent per click.
        if (event.getItemStack().is(ModItems.CHECKERS_BOARD.get())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            VillagerGameFastInvite.fastInvite(villager, serverPlayer, VillagerGameKind.CHECKERS);
            return;
        }

        // Any other held item, including an empty hand, opens the proposal menu in place of the
        // vanilla interaction.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        serverPlayer.openMenu(new SimpleMenuProvider(
                (windowId, inventory, p) -> new VillagerChessProposalMenu(windowId, inventory, villager),
                villager.getDisplayName()));
    }
}
