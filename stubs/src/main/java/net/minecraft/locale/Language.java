// Stand-in for Minecraft's Language (not the real class): only what Pastimes calls.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

// English only: every assets/<namespace>/lang/en_us.json in the classpath's directories, over the stand-in's vanilla names.
public final class Language {
    private static final Map<String, String> VANILLA_NAMES = new ConcurrentHashMap<>();
    private static final Language INSTANCE = new Language(loadClasspathFiles());

    private final Map<String, String> storage;

    private Language(Map<String, String> storage) {
        this.storage = storage;
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    // The stand-in's vanilla items and professions give their English names here (the game reads them from its own en_us.json).
    public static void addVanillaName(String key, String englishName) {
        VANILLA_NAMES.put(key, englishName);
    }

    public String getOrDefault(String key) {
        String value = storage.get(key);
        return value != null ? value : VANILLA_NAMES.getOrDefault(key, key);
    }

    private static Map<String, String> loadClasspathFiles() {
        Map<String, String> storage = new HashMap<>();
        try {
            for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                    for (Path file : namespaces.map(dir -> dir.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()
                                .forEach(entry -> storage.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the language files", e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad classpath location", e);
        }
        return storage;
    }
}
