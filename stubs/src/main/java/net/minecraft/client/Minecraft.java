// Stand-in for Minecraft's Minecraft (not the real class): only what Pastimes calls.
package net.minecraft.client;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

// The client of an integrated game: its player is the local player's server entity, reached through
// that player's connection (packets sent to it are handled here).
public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode;
    /**
     * Here this is the local player's server entity, unlike Minecraft, whose player is a
     * client-side LocalPlayer.
     */
    public final ServerPlayer player;
    public @Nullable Screen screen;
    // Size of the GUI-scaled window.
    private final int guiWidth = 640;
    private final int guiHeight = 360;
    private final ClientPacketListener connection;
    private boolean shiftDown;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher =
            new BlockEntityRenderDispatcher(new ItemModelResolver());

    private Minecraft(ServerPlayer localPlayer) {
        this.player = localPlayer;
        this.connection = new ClientPacketListener(this);
        this.gameMode = new MultiPlayerGameMode(this);
    }

    // Starts the client for the given player: packets sent to that player now reach this client.
    public static Minecraft start(ServerPlayer localPlayer) {
        if (instance != null) {
            instance.setScreen(null);
            instance.player.connection.client = null;
        }
        Minecraft minecraft = new Minecraft(localPlayer);
        instance = minecraft;
        localPlayer.connection.client = minecraft.connection;
        return minecraft;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // The size is always 640 by 360 here, unlike Minecraft, which takes it from the window
            // size and GUI scale.
            screen.init(this, guiWidth, guiHeight);
        }
    }

    // One client tick: the open screen ticks.
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
    }

    // One frame of the open screen, recorded; the mouse rests at the window's corner.
    public GuiGraphicsExtractor renderFrame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) {
            screen.extractRenderState(graphics, 0, 0, 0.0F);
        }
        return graphics;
    }

    // Left-clicks the middle of the shown button with this label. False when the button is shown but inactive.
    public boolean pressButton(String label) {
        List<Button> shown = screen.renderables().stream()
                .filter(r -> r instanceof Button b && b.visible)
                .map(r -> (Button) r)
                .toList();
        for (Button button : shown) {
            if (button.getMessage().getString().equals(label)) {
                if (!button.active) {
                    return false;
                }
                return click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
            }
        }
        throw new IllegalStateException("No button '" + label + "' shown; shown: "
                + shown.stream().map(b -> b.getMessage().getString()).toList());
    }

    // Left-clicks the middle of the menu slot with this index on the open container screen.
    public boolean clickSlot(int slotIndex) {
        AbstractContainerScreen<?> containerScreen = (AbstractContainerScreen<?>) screen;
        Slot slot = containerScreen.getMenu().slots.get(slotIndex);
        return click(containerScreen.getGuiLeft() + slot.x + 8, containerScreen.getGuiTop() + slot.y + 8);
    }

    // The same with shift held: the screen sends it as a quick move.
    public boolean shiftClickSlot(int slotIndex) {
        shiftDown = true;
        try {
            return clickSlot(slotIndex);
        } finally {
            shiftDown = false;
        }
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public boolean click(double x, double y) {
        return screen.mouseClicked(x, y, 0);
    }

    // Renders one block entity as the level renderer would, the camera at the origin: the poses
    // recorded are in world coordinates.
    public SubmitNodeStorage renderBlockEntity(BlockEntity blockEntity) {
        CameraRenderState camera = new CameraRenderState();
        BlockEntityRenderState state = blockEntityRenderDispatcher.tryExtractRenderState(blockEntity, 0.0F, null, camera);
        if (state == null) {
            throw new IllegalStateException("No renderer registered for " + blockEntity.getType());
        }
        SubmitNodeStorage storage = new SubmitNodeStorage();
        blockEntityRenderDispatcher.submit(state, new PoseStack(), storage, camera);
        return storage;
    }
}
