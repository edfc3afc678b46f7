/*
 * Client screen for a checkers board menu. It draws a cropped board texture, highlights the last
 * move's squares, puts dots on legal destinations around the slot items, and shows a status line
 * under the board with a row of up to two buttons. Both buttons are made once in init and reused.
 * On every tick, updateButtons picks a RowMode from the menu's phase and seat data and lays the
 * buttons out again. A press turns the slot index and the current mode into a menu button id that
 * is sent through the game mode. The screen reads all game state from the menu.
 */
package dev.soldevan.pastimes.client;

import dev.soldevan.pastimes.block.checkers.CheckersBoardMenu;
import dev.soldevan.pastimes.game.checkers.CheckersGamePhase;
import dev.soldevan.pastimes.game.checkers.CheckersResult;
import dev.soldevan.pastimes.game.checkers.CheckersSide;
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

public class CheckersBoardScreen extends AbstractContainerScreen<CheckersBoardMenu> {
	private static final Identifier BOARD_TEXTURE = Identifier.fromNamespaceAndPath("pastimes", "textures/block/chess.png");
	private static final int TEXTURE_FILE_SIZE = 64;
	/**
	 * Only the top-left 28x28 pixels of the 64x64 texture file are used, stretched to fill the
	 * board image square.
	 */
	private static final int CROP_SIZE = 28;
	private static final int MOVE_DOT_COLOR = 0x8022AA22;
	/**
	 * Legal-move dots are 8x8 pixels around a slot's centre, and last-move highlights reach 4
	 * pixels past each edge of the 16-pixel slot, which makes them 24x24.
	 */
	private static final int MOVE_DOT_HALF_SIZE = 4;
	// Translucent highlight (AARRGGBB 0x603399FF) drawn under both squares of the last move.
	private static final int LAST_MOVE_COLOR = 0x603399FF;

	private static final int STATUS_TEXT_COLOR = 0xFFFFAA00;
	private static final int STATUS_HEIGHT = 14;
	private static final int ROW_HEIGHT = 24;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_GAP = 8;
	/**
	 * The screen is this much taller than the board image: 14 for the status text plus 24 for the
	 * button row, 38 in all.
	 */
	private static final int EXTRA_HEIGHT = STATUS_HEIGHT + ROW_HEIGHT;

	/**
	 * Chooses what the two reused buttons mean and how they are laid out; onSlotPress and
	 * updateButtons both switch on it.
	 */
	private enum RowMode { RESIGN_DRAW, JOIN_BOTH, LEAVE, NEW_GAME, NONE }

	private RowMode rowMode = RowMode.NONE;
	private Button slot0;
	private Button slot1;

	public CheckersBoardScreen(CheckersBoardMenu menu, Inventory inv, Component title) {
		super(menu, inv, title, CheckersBoardMenu.BOARD_IMAGE_SIZE, CheckersBoardMenu.BOARD_IMAGE_SIZE + EXTRA_HEIGHT);
	}

	@Override
	protected void init() {
		super.init();
		// Both buttons start at the same placeholder spot and size; updateButtons, called just
		// below, sets their real positions, widths, labels and visibility.
		int rowY = this.topPos + CheckersBoardMenu.BOARD_IMAGE_SIZE + STATUS_HEIGHT + 2;
		this.slot0 = this.addRenderableWidget(Button.builder(Component.empty(), b -> this.onSlotPress(0))
				.bounds(this.leftPos, rowY, BUTTON_HEIGHT, BUTTON_HEIGHT).build());
		this.slot1 = this.addRenderableWidget(Button.builder(Component.empty(), b -> this.onSlotPress(1))
				.bounds(this.leftPos, rowY, BUTTON_HEIGHT, BUTTON_HEIGHT).build());
		this.updateButtons();
	}

	private void click(int buttonId) {
		// Only the button id goes out; the menu's handling of that id decides what actually
		// happens.
		this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, buttonId);
	}

	private void onSlotPress(int slotIndex) {
		// The mode is read at press time, so a press follows the layout from the most recent tick.
		// LEAVE and NEW_GAME ignore slotIndex because only slot0 is visible then, and NONE returns
		// -1, which sends nothing.
		int button = switch (this.rowMode) {
			case RESIGN_DRAW -> slotIndex == 0 ? CheckersBoardMenu.BUTTON_RESIGN : CheckersBoardMenu.BUTTON_DRAW;
			case JOIN_BOTH -> slotIndex == 0 ? CheckersBoardMenu.BUTTON_JOIN_WHITE : CheckersBoardMenu.BUTTON_JOIN_BLACK;
			case LEAVE -> CheckersBoardMenu.BUTTON_LEAVE;
			case NEW_GAME -> CheckersBoardMenu.BUTTON_NEW_GAME;
			case NONE -> -1;
		};
		if (button >= 0) this.click(button);
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// Phase and seats come from menu data that can change while the screen is open, so the row
		// is worked out again on every tick.
		this.updateButtons();
	}

	private void updateButtons() {
		CheckersGamePhase phase = this.menu.gamePhase();
		CheckersSide viewer = this.menu.viewerSide();
		// Phase is checked before seating, so the viewer's seat only matters in phases other than
		// the three named here.
		if (phase == CheckersGamePhase.IN_PROGRESS) {
			this.rowMode = RowMode.RESIGN_DRAW;
		} else if (phase == CheckersGamePhase.FINISHED) {
			this.rowMode = RowMode.NEW_GAME;
		} else if (phase == CheckersGamePhase.ADJOURNED) {
			this.rowMode = RowMode.NONE;
		} else if (viewer != null) {
			this.rowMode = RowMode.LEAVE;
		} else {
			// Viewer has no seat yet: offer both colours.
			this.rowMode = RowMode.JOIN_BOTH;
		}

		int rowY = this.topPos + CheckersBoardMenu.BOARD_IMAGE_SIZE + STATUS_HEIGHT + 2;
		// Integer halving after taking off the gap. For a 144-pixel board, (144 - 8) / 2 = 68, so
		// slot1 starts 76 pixels from leftPos.
		int halfWidth = (CheckersBoardMenu.BOARD_IMAGE_SIZE - BUTTON_GAP) / 2;
		switch (this.rowMode) {
			case RESIGN_DRAW ->
					this.layoutTwo(rowY, halfWidth, "pastimes.checkers.button.resign", "pastimes.checkers.button.draw", true, true);
			case JOIN_BOTH ->
					this.layoutTwo(rowY, halfWidth, "pastimes.checkers.button.join_white", "pastimes.checkers.button.join_black", !this.menu.whiteSeated(), !this.menu.blackSeated());
			case LEAVE ->
					this.layoutOne(rowY, "pastimes.checkers.button.leave");
			case NEW_GAME ->
					this.layoutOne(rowY, "pastimes.checkers.button.new_game");
			case NONE -> {
				this.slot0.visible = false;
				this.slot1.visible = false;
			}
		}
	}

	/**
	 * One full-width button in slot0, with slot1 hidden.
	 */
	private void layoutOne(int y, String key) {
		this.slot0.visible = true;
		this.slot0.active = true;
		this.slot0.setX(this.leftPos);
		this.slot0.setY(y);
		this.slot0.setWidth(CheckersBoardMenu.BOARD_IMAGE_SIZE);
		this.slot0.setMessage(Component.translatable(key));
		this.slot1.visible = false;
	}

	/**
	 * Two equal buttons side by side; enabled flags control active, not visibility.
	 */
	private void layoutTwo(int y, int width, String key0, String key1, boolean enabled0, boolean enabled1) {
		this.slot0.visible = true;
		this.slot0.active = enabled0;
		this.slot0.setX(this.leftPos);
		this.slot0.setY(y);
		this.slot0.setWidth(width);
		this.slot0.setMessage(Component.translatable(key0));

		this.slot1.visible = true;
		this.slot1.active = enabled1;
		this.slot1.setX(this.leftPos + width + BUTTON_GAP);
		this.slot1.setY(y);
		this.slot1.setWidth(width);
		this.slot1.setMessage(Component.translatable(key1));
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		// Draws a square of BOARD_IMAGE_SIZE at the screen's corner from the 28x28 source region
		// at texture origin, in a 64x64 texture.
		graphics.blit(RenderPipelines.GUI_TEXTURED, BOARD_TEXTURE,
				this.leftPos, this.topPos,
				0, 0,
				CheckersBoardMenu.BOARD_IMAGE_SIZE, CheckersBoardMenu.BOARD_IMAGE_SIZE,
				CROP_SIZE, CROP_SIZE,
				TEXTURE_FILE_SIZE, TEXTURE_FILE_SIZE);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		Component status = this.computeStatusText();
		int statusWidth = this.font.width(status);
		// Centres the text across the board width. These coordinates leave out leftPos and topPos,
		// unlike the ones in init, and put the text 3 pixels below the board image.
		int statusX = (CheckersBoardMenu.BOARD_IMAGE_SIZE - statusWidth) / 2;
		graphics.text(this.font, status, statusX, CheckersBoardMenu.BOARD_IMAGE_SIZE + 3, STATUS_TEXT_COLOR, true);
	}

	private Component computeStatusText() {
		CheckersGamePhase phase = this.menu.gamePhase();
		if (phase == CheckersGamePhase.FINISHED) {
			CheckersResult result = this.menu.gameResult();
			// A finished game with no result yet synced shows an empty status.
			return result == null
					? Component.empty()
					: Component.translatable("pastimes.checkers.result." + result.name().toLowerCase(Locale.ROOT));
		}

		CheckersSide viewer = this.menu.viewerSide();
		CheckersSide toMove = this.menu.sideToMove();

		// Checked before any seat or turn logic, so an adjourned game always shows the same text.
		if (phase == CheckersGamePhase.ADJOURNED) {
			return Component.translatable("pastimes.checkers.adjourned_info");
		}
		if (phase == CheckersGamePhase.WAITING_FOR_PLAYERS) {
			return Component.translatable(viewer != null
					? "pastimes.checkers.status.waiting"
					: "pastimes.checkers.status.choose_side");
		}

		// In a chain-capture the same piece must jump again; tell the player who owes the move.
		if (this.menu.midChain() && viewer == toMove) {
			return Component.translatable("pastimes.checkers.status.must_continue_capture");
		}

		// A pending draw offer takes precedence over the turn indicator.
		if (this.menu.drawOfferedBy() != null) {
			return Component.translatable("pastimes.checkers.status.draw_offered");
		}

		// A viewer with no seat sees whose turn it is by colour; any side other than WHITE reads
		// as black to move.
		if (viewer == null) {
			return Component.translatable(toMove == CheckersSide.WHITE
					? "pastimes.checkers.status.white_to_move"
					: "pastimes.checkers.status.black_to_move");
		}
		return Component.translatable(viewer == toMove
				? "pastimes.checkers.status.your_turn"
				: "pastimes.checkers.status.opponent_turn");
	}

	@Override
	protected void extractSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		Square lastFrom = this.menu.lastMoveFrom();
		Square lastTo = this.menu.lastMoveTo();
		// Highlights are filled before super.extractSlots, so the piece items draw over them.
		for (Slot slot : this.menu.slots) {
			Square square = Square.fromIndex(slot.getContainerSlot());
			if (square.equals(lastFrom) || square.equals(lastTo)) {
				graphics.fill(slot.x - MOVE_DOT_HALF_SIZE, slot.y - MOVE_DOT_HALF_SIZE,
						slot.x + 16 + MOVE_DOT_HALF_SIZE, slot.y + 16 + MOVE_DOT_HALF_SIZE,
						LAST_MOVE_COLOR);
			}
		}

		super.extractSlots(graphics, mouseX, mouseY);

		// Dots are drawn after the items, so they sit on top of any piece in the target square.
		for (Slot slot : this.menu.slots) {
			Square square = Square.fromIndex(slot.getContainerSlot());
			if (this.menu.isLegalDestination(square)) {
				// Adding 8 finds the centre of the 16-pixel slot, which makes the dot span from 4
				// pixels left of that centre to 4 pixels right of it.
				int centerX = slot.x + 8;
				int centerY = slot.y + 8;
				graphics.fill(centerX - MOVE_DOT_HALF_SIZE, centerY - MOVE_DOT_HALF_SIZE,
						centerX + MOVE_DOT_HALF_SIZE, centerY + MOVE_DOT_HALF_SIZE,
						MOVE_DOT_COLOR);
			}
		}
	}
}
