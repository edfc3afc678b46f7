// Stand-in for NeoForge's Dist (not the real class): only what Pastimes calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
