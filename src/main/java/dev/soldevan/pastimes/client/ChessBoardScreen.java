/*
 * Client screen for a chess board menu: it draws the board texture, tints the squares of the last
 * move, marks legal destinations with dots, shows a one-line status under the board, and fills a
 * bottom row with up to four reusable buttons. Every tick the row mode is worked out again from
 * the menu's state, and the same four Button objects are moved and relabelled to suit that mode. A
 * press is mapped through the current mode to a menu button id, which is sent with
 * handleInventoryButtonClick. All game state is read from the menu; the screen keeps only the row
 * mode and its buttons.
 */
package dev.soldevan.pastimes.client;

import dev.soldevan.pastimes.block.chess.ChessBoardMenu;
import dev.soldevan.pastimes.game.chess.ChessGamePhase;
import dev.soldevan.pastimes.game.chess.ChessResult;
import dev.soldevan.pastimes.game.chess.ChessSide;
import dev.soldevan.pastimes.game.chess.Square;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class ChessBoardScreen extends AbstractContainerScreen<ChessBoardMenu> {

    private static final Identifier BOARD_TEXTURE =
            Identifier.fromNamespaceAndPath("pastimes", "textures/block/chess.png");

    /**
     * The board art is sampled as a CROP_SIZE square at the top-left corner of a TEXTURE_FILE_SIZE
     * square file; see extractBackground.
     */
    private static final int TEXTURE_FILE_SIZE = 64;
    private static final int CROP_SIZE = 28;

    /**
     * ARGB colours with alpha in the top byte, so the dot (0x80) is half-transparent green and the
     * last-move tint (0x60) is a little more transparent.
     */
    private static final int MOVE_DOT_COLOR = 0x8022AA22;
    private static final int MOVE_DOT_HALF_SIZE = 4;

    private static final int LAST_MOVE_COLOR = 0x603399FF;

    private static final int STATUS_TEXT_COLOR = 0xFFFFAA00;
    private static final int STATUS_HEIGHT = 14;
    private static final int ROW_HEIGHT = 24;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 8;
    /**
     * The screen is the square board plus a status strip and a button row below it, 14 + 24 = 38
     * extra pixels; extractBackground subtracts this so the board texture covers only the square.
     */
    private static final int EXTRA_HEIGHT = STATUS_HEIGHT + ROW_HEIGHT;

    /**
     * Which buttons the bottom row shows; onSlotPress reads it to turn a slot index into a button
     * id, so it must match what updateButtons last laid out.
     */
    private enum RowMode { RESIGN_DRAW, JOIN_BOTH, LEAVE, NEW_GAME, PROMOTION, NONE }

    private RowMode rowMode = RowMode.NONE;
    /**
     * Four buttons are reused across all row modes; slot2 and slot3 appear only for promotion.
     */
    private Button slot0;
    private Button slot1;
    private Button slot2;
    private Button slot3;

    public ChessBoardScreen(ChessBoardMenu menu, Inventory playerInv, Component title) {
        // Width is the board size; height adds EXTRA_HEIGHT for the status strip and the button
        // row.
        super(menu, playerInv, title, ChessBoardMenu.BOARD_IMAGE_SIZE, ChessBoardMenu.BOARD_IMAGE_SIZE + EXTRA_HEIGHT);
    }

    @Override
    protected void init() {
        super.init();
        // Centres the 20-pixel buttons in the 24-pixel row: the offset is (24 - 20) / 2 = 2, so
        // rowY sits 22 pixels above the bottom edge.
        int rowY = topPos + imageHeight - ROW_HEIGHT + (ROW_HEIGHT - BUTTON_HEIGHT) / 2;
        // These bounds are placeholders; updateButtons sets the real position, width, label and
        // visibility. Each lambda passes a fixed slot index, not a button id.
        slot0 = addRenderableWidget(Button.builder(Component.empty(), b -> onSlotPress(0))
                .bounds(leftPos, rowY, 20, BUTTON_HEIGHT).build());
        slot1 = addRenderableWidget(Button.builder(Component.empty(), b -> onSlotPress(1))
                .bounds(leftPos, rowY, 20, BUTTON_HEIGHT).build());
        slot2 = addRenderableWidget(Button.builder(Component.empty(), b -> onSlotPress(2))
                .bounds(leftPos, rowY, 20, BUTTON_HEIGHT).build());
        slot3 = addRenderableWidget(Button.builder(Component.empty(), b -> onSlotPress(3))
                .bounds(leftPos, rowY, 20, BUTTON_HEIGHT).build());
        // Must run after all four buttons exist, since it dereferences each of them.
        updateButtons();
    }

    /**
     * Sends the id as a container button click, tagged with this menu's container id.
     */
    private void click(int buttonId) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
    }

    // Maps the pressed row slot to the menu button id for the current row mode
    private void onSlotPress(int slotIndex) {
        // Two-button modes send the first id for slot 0 and the second for any other index;
        // single-button modes ignore the index. Example: in PROMOTION, slot 2 gives
        // BUTTON_PROMOTE_BISHOP, and any index past 2 falls through to the knight.
        int id = switch (rowMode) {
            case RESIGN_DRAW -> slotIndex == 0
                    ? ChessBoardMenu.BUTTON_RESIGN
                    : ChessBoardMenu.BUTTON_DRAW;
            case JOIN_BOTH -> slotIndex == 0
                    ? ChessBoardMenu.BUTTON_JOIN_WHITE
                    : ChessBoardMenu.BUTTON_JOIN_BLACK;
            case LEAVE -> ChessBoardMenu.BUTTON_LEAVE;
            case NEW_GAME -> ChessBoardMenu.BUTTON_NEW_GAME;
            case PROMOTION -> switch (slotIndex) {
                case 0 -> ChessBoardMenu.BUTTON_PROMOTE_QUEEN;
                case 1 -> ChessBoardMenu.BUTTON_PROMOTE_ROOK;
                case 2 -> ChessBoardMenu.BUTTON_PROMOTE_BISHOP;
                default -> ChessBoardMenu.BUTTON_PROMOTE_KNIGHT;
            };
            case NONE -> -1;
        };
        // NONE yields -1, so a press while the row is hidden sends nothing.
        if (id >= 0) click(id);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Lays the row out again every tick so it follows the menu's state without the screen
        // being reopened.
        updateButtons();
    }

    private void updateButtons() {
        ChessGamePhase phase = menu.gamePhase();
        ChessSide viewer = menu.viewerSide();

        // A pending promotion is checked before the plain in-progress case. Only a viewer whose
        // side is to move gets the piece choices; everyone else, a null viewer included, gets an
        // empty row.
        if (phase == ChessGamePhase.IN_PROGRESS && menu.pendingPromotion()) {
            rowMode = (viewer != null && viewer == menu.sideToMove())
                    ? RowMode.PROMOTION : RowMode.NONE;
        } else if (phase == ChessGamePhase.IN_PROGRESS) {
            rowMode = RowMode.RESIGN_DRAW;
        } else if (phase == ChessGamePhase.FINISHED) {
            rowMode = RowMode.NEW_GAME;
        } else if (phase == ChessGamePhase.ADJOURNED) {
            rowMode = RowMode.NONE;
        } else if (viewer != null) {
            rowMode = RowMode.LEAVE;
        } else {
            rowMode = RowMode.JOIN_BOTH;
        }

        // Same row position as in init. With an imageWidth of 176, for example, halfWidth is (176
        // - 8) / 2 = 84 and quarterWidth is (176 - 24) / 4 = 38, leaving BUTTON_GAP between
        // neighbours.
        int rowY = topPos + imageHeight - ROW_HEIGHT + (ROW_HEIGHT - BUTTON_HEIGHT) / 2;
        int halfWidth = (imageWidth - BUTTON_GAP) / 2;
        int quarterWidth = (imageWidth - 3 * BUTTON_GAP) / 4;
        // Hidden up front so they disappear once promotion ends; only layoutFour shows them again.
        slot2.visible = false;
        slot3.visible = false;
        switch (rowMode) {
            case RESIGN_DRAW -> layoutTwo(rowY, halfWidth,
                    "pastimes.chess.button.resign", "pastimes.chess.button.draw", true, true);
            // Each join button is disabled while its side is already seated, but both stay
            // visible.
            case JOIN_BOTH -> layoutTwo(rowY, halfWidth,
                    "pastimes.chess.button.join_white", "pastimes.chess.button.join_black",
                    !menu.whiteSeated(), !menu.blackSeated());
            case LEAVE -> layoutOne(rowY, "pastimes.chess.button.leave");
            case NEW_GAME -> layoutOne(rowY, "pastimes.chess.button.new_game");
            case PROMOTION -> layoutFour(rowY, quarterWidth);
            case NONE -> {
                slot0.visible = false;
                slot1.visible = false;
            }
        }
    }

    /**
     * One full-width button in slot0; slot1 is hidden so a button left over from a two-button mode
     * is not shown.
     */
    private void layoutOne(int y, String key) {
        slot0.visible = true;
        slot0.active = true;
        slot0.setX(leftPos);
        slot0.setY(y);
        slot0.setWidth(imageWidth);
        slot0.setMessage(Component.translatable(key));
        slot1.visible = false;
    }

    /**
     * Two equal buttons separated by BUTTON_GAP; the caller decides whether each one is enabled.
     */
    private void layoutTwo(int y, int halfWidth, String key0, String key1,
                           boolean active0, boolean active1) {
        slot0.visible = true;
        slot0.active = active0;
        slot0.setX(leftPos);
        slot0.setY(y);
        slot0.setWidth(halfWidth);
        slot0.setMessage(Component.translatable(key0));

        slot1.visible = true;
        slot1.active = active1;
        slot1.setX(leftPos + halfWidth + BUTTON_GAP);
        slot1.setY(y);
        slot1.setWidth(halfWidth);
        slot1.setMessage(Component.translatable(key1));
    }

    /**
     * The key order must match the slot-to-piece mapping in onSlotPress: queen, rook, bishop,
     * knight. Button i starts at leftPos + i * (quarterWidth + BUTTON_GAP).
     */
    private void layoutFour(int y, int quarterWidth) {
        String[] keys = {
                "pastimes.chess.button.promote_queen",
                "pastimes.chess.button.promote_rook",
                "pastimes.chess.button.promote_bishop",
                "pastimes.chess.button.promote_knight"
        };
        Button[] slots = {slot0, slot1, slot2, slot3};
        for (int i = 0; i < slots.length; i++) {
            slots[i].visible = true;
            slots[i].active = true;
            slots[i].setX(leftPos + i * (quarterWidth + BUTTON_GAP));
            slots[i].setY(y);
            slots[i].setWidth(quarterWidth);
            slots[i].setMessage(Component.translatable(keys[i]));
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Stretches a CROP_SIZE square from texture position 0,0 of a TEXTURE_FILE_SIZE file over
        // the board area only, so the status strip and button row get no board art.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                BOARD_TEXTURE,
                leftPos, topPos,
                0f, 0f,
                imageWidth, imageHeight - EXTRA_HEIGHT,
                CROP_SIZE, CROP_SIZE,
                TEXTURE_FILE_SIZE, TEXTURE_FILE_SIZE
        );
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Component status = computeStatusText();
        int textWidth = font.width(status);
        // Centres the status text across imageWidth; an empty component has width 0.
        int drawX = (imageWidth - textWidth) / 2;
        int drawY = 227;
        graphics.text(font, status, drawX, drawY, STATUS_TEXT_COLOR, true);
    }

    /**
     * Checks run in priority order: finished result, adjourned, waiting, pending promotion, draw
     * offer, then whose turn. The first match wins, so a draw offer hides the turn message.
     */
    private Component computeStatusText() {
        ChessGamePhase phase = menu.gamePhase();
        if (phase == ChessGamePhase.FINISHED) {
            ChessResult r = menu.gameResult();
            // The result key is built from the enum constant's lower-cased name; Locale.ROOT keeps
            // the lowering the same in every locale. A null result gives empty text.
            return r == null ? Component.empty()
                    : Component.translatable("pastimes.chess.result." + r.name().toLowerCase(Locale.ROOT));
        }
        ChessSide viewer = menu.viewerSide();
        ChessSide turn = menu.sideToMove();
        if (phase == ChessGamePhase.ADJOURNED) {
            return Component.translatable("pastimes.chess.status.adjourned");
        }
        if (phase == ChessGamePhase.WAITING_FOR_PLAYERS) {
            return Component.translatable(viewer != null
                    ? "pastimes.chess.status.waiting"
                    : "pastimes.chess.status.choose_side");
        }
        if (menu.pendingPromotion()) {
            boolean isMover = viewer != null && viewer == turn;
            return Component.translatable(isMover
                    ? "pastimes.chess.status.choose_promotion"
                    : "pastimes.chess.status.waiting_promotion");
        }
        if (menu.drawOfferedBy() != null) {
            return Component.translatable("pastimes.chess.status.draw_offered");
        }
        // With no viewer side, the text names the colour to move instead of saying whose turn it
        // is relative to the viewer.
        if (viewer == null) {
            return Component.translatable(turn == ChessSide.WHITE
                    ? "pastimes.chess.status.white_to_move"
                    : "pastimes.chess.status.black_to_move");
        }
        return Component.translatable(viewer == turn
                ? "pastimes.chess.status.your_turn"
                : "pastimes.chess.status.opponent_turn");
    }

    @Override
    protected void extractSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The last-move tint is filled before super.extractSlots so pieces draw over it; the
        // legal-move dots are filled afterwards, so they sit on top of pieces.
        Square lastFrom = menu.lastMoveFrom();
        Square lastTo = menu.lastMoveTo();
        for (Slot s : menu.slots) {
            Square sq = Square.fromIndex(s.getContainerSlot());
            if (sq.equals(lastFrom) || sq.equals(lastTo)) {
                // A slot position marks its 16-pixel item area; stepping back 4 pixels on each
                // axis and filling SQUARE_SIZE across covers the square around it.
                int x = s.x - 4;
                int y = s.y - 4;
                graphics.fill(x, y, x + ChessBoardMenu.SQUARE_SIZE, y + ChessBoardMenu.SQUARE_SIZE, LAST_MOVE_COLOR);
            }
        }
        super.extractSlots(graphics, mouseX, mouseY);
        for (Slot s : menu.slots) {
            Square sq = Square.fromIndex(s.getContainerSlot());
            if (menu.isLegalDestination(sq)) {
                // Adding 8 reaches the centre of the 16-pixel slot; the dot spans twice
                // MOVE_DOT_HALF_SIZE, 8 pixels, around that point.
                int cx = s.x + 8;
                int cy = s.y + 8;
                graphics.fill(cx - MOVE_DOT_HALF_SIZE, cy - MOVE_DOT_HALF_SIZE,
                        cx + MOVE_DOT_HALF_SIZE, cy + MOVE_DOT_HALF_SIZE,
                        MOVE_DOT_COLOR);
            }
        }
    }
}
