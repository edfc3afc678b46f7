// Stand-in for NeoForge's ModConfig (not the real class): only what Pastimes calls.
package net.neoforged.fml.config;

public final class ModConfig {
    private final Type type;
    private final IConfigSpec spec;

    public ModConfig(Type type, IConfigSpec spec) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public enum Type {
        COMMON
    }
}
