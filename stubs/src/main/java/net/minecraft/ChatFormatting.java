// Stand-in for Minecraft's ChatFormatting (not the real class): only what Pastimes calls.
package net.minecraft;

public enum ChatFormatting {
    GOLD
}
