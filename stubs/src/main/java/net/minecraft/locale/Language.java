// Stand-in for Minecraft's Language (not the real class): only what Pastimes calls.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

// English only: every assets/<namespace>/lang/en_us.json on the classpath, over the stand-in's vanilla names.
public final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Map<String, String> VANILLA_NAMES = new ConcurrentHashMap<>();
    private static volatile Language instance;

    private final Map<String, String> storage;

    private Language(Map<String, String> storage) {
        this.storage = storage;
    }

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = new Language(loadClasspathFiles());
                }
                language = instance;
            }
        }
        return language;
    }

    // The stand-in's vanilla items and professions give their English names here (the game reads them from its own en_us.json).
    public static void addVanillaName(String key, String englishName) {
        VANILLA_NAMES.put(key, englishName);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String defaultValue) {
        String value = storage.get(key);
        if (value == null) {
            value = VANILLA_NAMES.get(key);
        }
        return value != null ? value : defaultValue;
    }

    public boolean has(String key) {
        return storage.containsKey(key) || VANILLA_NAMES.containsKey(key);
    }

    private static Map<String, String> loadClasspathFiles() {
        Map<String, String> storage = new HashMap<>();
        try {
            ClassLoader loader = Language.class.getClassLoader();
            for (URL root : Collections.list(loader.getResources("assets"))) {
                for (String file : langFiles(root)) {
                    try (InputStream in = loader.getResourceAsStream(file)) {
                        if (in != null) {
                            readInto(storage, new String(in.readAllBytes(), StandardCharsets.UTF_8), file);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the language files", e);
        }
        return Map.copyOf(storage);
    }

    private static List<String> langFiles(URL assetsRoot) throws IOException {
        if ("jar".equals(assetsRoot.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) assetsRoot.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                return jar.stream().map(JarEntry::getName).filter(name -> LANG_FILE.matcher(name).matches()).toList();
            }
        }
        try {
            Path assets = Path.of(assetsRoot.toURI());
            try (Stream<Path> namespaces = Files.list(assets)) {
                return namespaces.filter(dir -> Files.isRegularFile(dir.resolve("lang/en_us.json")))
                        .map(dir -> "assets/" + dir.getFileName() + "/lang/en_us.json")
                        .toList();
            }
        } catch (URISyntaxException e) {
            throw new IOException("Bad classpath location " + assetsRoot, e);
        }
    }

    private static void readInto(Map<String, String> storage, String json, String file) {
        if (!(JsonParser.parseString(json) instanceof JsonObject entries)) {
            throw new IllegalStateException(file + " is not a JSON object");
        }
        entries.entrySet().forEach(entry -> {
            if (!(entry.getValue() instanceof JsonPrimitive value && value.isString())) {
                throw new IllegalStateException(file + ": value of " + entry.getKey() + " is not a string");
            }
            storage.put(entry.getKey(), value.getAsString());
        });
    }
}
