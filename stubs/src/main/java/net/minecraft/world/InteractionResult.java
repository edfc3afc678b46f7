// Stand-in for Minecraft's InteractionResult (not the real class): only what Pastimes calls.
package net.minecraft.world;

/**
 * This is an enum of four plain values here. In the game, InteractionResult is a sealed interface
 * whose results can carry more data.
 */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    FAIL,
    PASS
}
