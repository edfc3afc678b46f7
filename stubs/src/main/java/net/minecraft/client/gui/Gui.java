// Stand-in for Minecraft's Gui (not the real class): only what Pastimes calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

// The in-game HUD: only the title and the action-bar message it was last told to show.
public class Gui {
    private @Nullable Component title;
    private @Nullable Component overlayMessage;

    public void setTitle(Component title) {
        this.title = title;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
    }

    public @Nullable Component getTitle() {
        return title;
    }

    public @Nullable Component getOverlayMessage() {
        return overlayMessage;
    }
}
