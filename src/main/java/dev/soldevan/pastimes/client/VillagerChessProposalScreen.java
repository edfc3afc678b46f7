/*
 * Client dialog for a villager's proposal menu, offering trading, a chess game, a checkers game or
 * continuing an adjourned game as a vertical stack of buttons over a dark panel. Two reward labels
 * sit above the buttons and a one-line result below them. Each button sends a fixed menu button
 * id. Every tick the screen reads the menu again to show or hide the trade and continue buttons,
 * and every frame it builds the result line from the menu's result state, game and decline reason.
 */
package dev.soldevan.pastimes.client;

import dev.soldevan.pastimes.villager.CheckersDeclineReason;
import dev.soldevan.pastimes.villager.ChessDeclineReason;
import dev.soldevan.pastimes.villager.VillagerChessProposalMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

public class VillagerChessProposalScreen extends AbstractContainerScreen<VillagerChessProposalMenu> {

    private static final int DIALOG_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 6;
    private static final int TITLE_AREA = 24;
    private static final int REWARD_AREA = 48;
    private static final int RESULT_AREA = 24;
    private static final int MARGIN = 10;
    private static final int BUTTON_COUNT = 4;

    private Button tradeButton;
    private Button playChessButton;
    private Button playCheckersButton;
    private Button continueButton;

    public VillagerChessProposalScreen(VillagerChessProposalMenu menu, Inventory playerInv, Component title) {
        // Height sums the areas from top to bottom: 24 + 48 + 4 * 20 + 3 * 6 + 24 = 194 pixels.
        super(menu, playerInv, title, DIALOG_WIDTH,
                TITLE_AREA + REWARD_AREA + BUTTON_COUNT * BUTTON_HEIGHT
                        + (BUTTON_COUNT - 1) * BUTTON_GAP + RESULT_AREA);
    }

    @Override
    protected void init() {
        super.init();
        int buttonWidth = imageWidth - 2 * MARGIN;
        int x = leftPos + MARGIN;
        // Buttons start below the title and reward areas, 72 pixels down, and each next one is
        // BUTTON_HEIGHT + BUTTON_GAP = 26 pixels lower. Positions are fixed, so a hidden button
        // leaves its gap.
        int y = topPos + TITLE_AREA + REWARD_AREA;

        tradeButton = addRenderableWidget(Button.builder(
                        Component.translatable("pastimes.chess.villager_menu.trade"),
                        b -> click(VillagerChessProposalMenu.BUTTON_TRADE))
                .bounds(x, y, buttonWidth, BUTTON_HEIGHT).build());
        playChessButton = addRenderableWidget(Button.builder(
                        Component.translatable("pastimes.chess.villager_menu.play"),
                        b -> click(VillagerChessProposalMenu.BUTTON_PLAY_CHESS))
                .bounds(x, y + BUTTON_HEIGHT + BUTTON_GAP, buttonWidth, BUTTON_HEIGHT).build());
        playCheckersButton = addRenderableWidget(Button.builder(
                        Component.translatable("pastimes.checkers.villager_menu.play"),
                        b -> click(VillagerChessProposalMenu.BUTTON_PLAY_CHECKERS))
                .bounds(x, y + 2 * (BUTTON_HEIGHT + BUTTON_GAP), buttonWidth, BUTTON_HEIGHT).build());
        continueButton = addRenderableWidget(Button.builder(
                        Component.translatable("pastimes.chess.villager_menu.continue"),
                        b -> click(VillagerChessProposalMenu.BUTTON_CONTINUE))
                .bounds(x, y + 3 * (BUTTON_HEIGHT + BUTTON_GAP), buttonWidth, BUTTON_HEIGHT).build());
        // Runs after the buttons exist, so the first frame already hides trade or continue when
        // the menu says so.
        updateButtonVisibility();
    }

    private void click(int buttonId) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Repeated each tick so visibility tracks menu state that can change while the dialog is
        // open.
        updateButtonVisibility();
    }

    private void updateButtonVisibility() {
        // Only these two are toggled; both play buttons are always visible.
        tradeButton.visible = menu.canTrade();
        continueButton.visible = menu.hasAdjournedGame();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Dark panel with alpha 0xC0, so the world behind shows through faintly.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xC0101010);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int titleWidth = font.width(title);
        graphics.text(font, title, (imageWidth - titleWidth) / 2, 8, 0xFFFFFFFF, true);

        Component chessRewardLabel =
                Component.translatable("pastimes.chess.villager_menu.reward_label");
        // The two reward labels sit 24 pixels apart inside REWARD_AREA, at 34 and 58 from the top.
        graphics.text(font, chessRewardLabel, 30, TITLE_AREA + 10, 0xFFFFAA00, true);
        Component checkersRewardLabel =
                Component.translatable("pastimes.checkers.villager_menu.reward_label");
        graphics.text(font, checkersRewardLabel, 30, TITLE_AREA + 34, 0xFFFFAA00, true);

        Component result = resultText();
        // Nothing is drawn when resultText returns null. The line sits 6 pixels into RESULT_AREA:
        // 194 - 24 + 6 = 176.
        if (result != null) {
            int width = font.width(result);
            graphics.text(font, result, (imageWidth - width) / 2, imageHeight - RESULT_AREA + 6, 0xFFFFAA00, true);
        }
    }

    private @Nullable Component resultText() {
        // Any game value other than GAME_CHECKERS selects the chess keys.
        boolean checkers = menu.resultGame() == VillagerChessProposalMenu.GAME_CHECKERS;
        return switch (menu.resultState()) {
            case VillagerChessProposalMenu.RESULT_PLAY_ACCEPTED ->
                    Component.translatable(checkers
                            ? "pastimes.checkers.villager_menu.accepted"
                            : "pastimes.chess.villager_menu.accepted");
            // A decline shows the reason key for the matching game; a null reason gives null, so
            // no line is drawn.
            case VillagerChessProposalMenu.RESULT_PLAY_DECLINED -> {
                if (checkers) {
                    CheckersDeclineReason declineReason = menu.checkersDeclineReason();
                    yield declineReason == null ? null : Component.translatable(declineReason.langKey());
                }
                ChessDeclineReason declineReason = menu.declineReason();
                yield declineReason == null ? null : Component.translatable(declineReason.langKey());
            }
            case VillagerChessProposalMenu.RESULT_CONTINUE_STARTED ->
                    Component.translatable("pastimes.chess.villager_menu.continue_started");
            case VillagerChessProposalMenu.RESULT_CONTINUE_FAILED ->
                    Component.translatable("pastimes.chess.villager_menu.continue_failed");
            // Any other state shows no line.
            default -> null;
        };
    }
}
