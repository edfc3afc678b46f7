package dev.soldevan.pastimes;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's common config; it holds no values yet. */
public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
