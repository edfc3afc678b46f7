// Stand-in for NeoForge's ModConfigSpec (not the real class): only what Pastimes calls.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

public final class ModConfigSpec implements IConfigSpec {
    private ModConfigSpec() {
    }

    public static final class Builder {
        public ModConfigSpec build() {
            // The spec holds no values, unlike a NeoForge-built one.
            return new ModConfigSpec();
        }
    }
}
