// Stand-in for NeoForge's IConfigSpec (not the real class): only what Pastimes calls.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
