// Stand-in for NeoForge's ModContainer (not the real class): only what Pastimes calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final List<ModConfig> configs = new ArrayList<>();

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
