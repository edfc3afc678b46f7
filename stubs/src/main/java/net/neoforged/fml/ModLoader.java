// Stand-in for NeoForge's ModLoader (not the real class): the host's loader, run once per JVM.
package net.neoforged.fml;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.AccessorMixins;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private record ModFile(String modId, List<String> mixinConfigs, URL tomlLocation) {
    }

    private record Subscriber(String className, Set<Dist> dists) {
    }

    private static boolean mixinsApplied;
    private static boolean loaded;
    private static boolean clientLoaded;
    private static IEventBus modBus;
    private static ModContainer container;
    private static Object modInstance;
    private static List<Subscriber> subscribers = List.of();
    private static final Set<String> registeredSubscribers = new HashSet<>();

    private ModLoader() {
    }

    // Loads the one mod on the classpath: mixins, construction, registries, subscribers, setup, and with a client the client registrations.
    public static synchronized void load(boolean client) {
        if (!loaded) {
            ModFile mod = readModFile();
            applyMixins();
            BuiltInRegistries.bootStrap();
            ClassLoader loader = ModLoader.class.getClassLoader();
            List<String> modClasses = new ArrayList<>();
            List<Subscriber> found = new ArrayList<>();
            scan(mod, modClasses, found);
            if (modClasses.size() != 1) {
                throw new IllegalStateException("Expected one @Mod(\"" + mod.modId() + "\") class, found " + modClasses);
            }
            modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            container = new ModContainer(mod.modId());
            modInstance = construct(loadClass(loader, modClasses.getFirst()), client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
            subscribers = List.copyOf(found);
            registerSubscribers(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
            postRegister(Registries.BLOCK, BuiltInRegistries.BLOCK);
            postRegister(Registries.ITEM, BuiltInRegistries.ITEM);
            postRegister(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE);
            postRegister(Registries.MENU, BuiltInRegistries.MENU);
            postRegister(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB);
            modBus.post(new FMLCommonSetupEvent(container));
            loaded = true;
            LOGGER.info("Loaded mod {} ({})", mod.modId(), modInstance.getClass().getName());
        }
        // A later call with a client attaches one to a mod loaded without: client subscribers and registrations.
        if (client && !clientLoaded) {
            registerSubscribers(Dist.CLIENT);
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            clientLoaded = true;
        }
    }

    // Applies the mixin configs named by the mod's neoforge.mods.toml; idempotent. Must run before any target class loads.
    public static synchronized void applyMixins() {
        if (mixinsApplied) {
            return;
        }
        ModFile mod = readModFile();
        for (String config : mod.mixinConfigs()) {
            AccessorMixins.apply(ModLoader.class.getClassLoader(), config);
        }
        mixinsApplied = true;
    }

    public static synchronized IEventBus modBus() {
        if (modBus == null) {
            throw new IllegalStateException("ModLoader.load has not run");
        }
        return modBus;
    }

    public static synchronized ModContainer container() {
        if (container == null) {
            throw new IllegalStateException("ModLoader.load has not run");
        }
        return container;
    }

    private static void postRegister(ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
        modBus.post(new RegisterEvent(key, registry));
    }

    private static Object construct(Class<?> modClass, Dist dist) {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(modClass + " must have exactly one public constructor");
        }
        Constructor<?> constructor = constructors[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) {
                args[i] = modBus;
            } else if (types[i] == ModContainer.class) {
                args[i] = container;
            } else if (types[i] == Dist.class) {
                args[i] = dist;
            } else {
                throw new IllegalStateException(modClass + ": unsupported constructor argument " + types[i]);
            }
        }
        try {
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass, e.getCause() != null ? e.getCause() : e);
        }
    }

    private static void registerSubscribers(Dist dist) {
        for (Subscriber subscriber : subscribers) {
            if (subscriber.dists().contains(dist) && registeredSubscribers.add(subscriber.className())) {
                registerSubscriber(loadClass(ModLoader.class.getClassLoader(), subscriber.className()));
            }
        }
    }

    // A subscriber goes on the mod bus when its events are mod-bus events, else on the game bus.
    private static void registerSubscriber(Class<?> subscriberClass) {
        boolean modEvents = false;
        boolean gameEvents = false;
        for (Method method : subscriberClass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1) {
                if (IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    modEvents = true;
                } else {
                    gameEvents = true;
                }
            }
        }
        if (modEvents && gameEvents) {
            throw new IllegalStateException(subscriberClass + " mixes mod-bus and game-bus events");
        }
        (modEvents ? modBus : NeoForge.EVENT_BUS).register(subscriberClass);
    }

    private static Class<?> loadClass(ClassLoader loader, String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Mod class " + name + " not found", e);
        }
    }

    private static ModFile readModFile() {
        List<URL> tomls;
        try {
            tomls = Collections.list(ModLoader.class.getClassLoader().getResources(MODS_TOML));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (tomls.size() != 1) {
            throw new IllegalStateException("Expected one " + MODS_TOML + " on the classpath, found " + tomls);
        }
        URL location = tomls.getFirst();
        String modId = null;
        List<String> mixinConfigs = new ArrayList<>();
        String table = "";
        for (String raw : readText(location).split("\\R")) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                table = line.replaceAll("[\\[\\]\\s]", "");
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).strip();
            String value = unquote(line.substring(eq + 1).strip());
            if (table.equals("mods") && key.equals("modId") && modId == null) {
                modId = value;
            } else if (table.equals("mixins") && key.equals("config")) {
                mixinConfigs.add(value);
            }
        }
        if (modId == null) {
            throw new IllegalStateException(location + " names no modId");
        }
        return new ModFile(modId, List.copyOf(mixinConfigs), location);
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && (value.startsWith("\"") || value.startsWith("'"))) {
            int end = value.indexOf(value.charAt(0), 1);
            return end > 0 ? value.substring(1, end) : value;
        }
        return value;
    }

    private static String readText(URL location) {
        try (InputStream in = location.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Reads the annotations of every class next to the mod's neoforge.mods.toml without loading them.
    private static void scan(ModFile mod, List<String> modClasses, List<Subscriber> subscribers) {
        for (byte[] bytes : classFiles(mod.tomlLocation())) {
            new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
                private String className;

                @Override
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    className = name.replace('/', '.');
                }

                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (MOD_ANNOTATION.equals(descriptor)) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if ("value".equals(name) && mod.modId().equals(value)) {
                                    modClasses.add(className);
                                }
                            }
                        };
                    }
                    if (SUBSCRIBER_ANNOTATION.equals(descriptor)) {
                        return subscriberReader(mod.modId(), className, subscribers);
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
    }

    private static AnnotationVisitor subscriberReader(String modId, String className, List<Subscriber> subscribers) {
        return new AnnotationVisitor(Opcodes.ASM9) {
            private String modid = "";
            private Set<Dist> dists = EnumSet.allOf(Dist.class);

            @Override
            public void visit(String name, Object value) {
                if ("modid".equals(name)) {
                    modid = (String) value;
                }
            }

            @Override
            public AnnotationVisitor visitArray(String name) {
                if (!"value".equals(name)) {
                    return null;
                }
                dists = EnumSet.noneOf(Dist.class);
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visitEnum(String ignored, String descriptor, String value) {
                        dists.add(Dist.valueOf(value));
                    }
                };
            }

            @Override
            public void visitEnd() {
                if (modid.isEmpty() || modid.equals(modId)) {
                    subscribers.add(new Subscriber(className, dists));
                }
            }
        };
    }

    private static List<byte[]> classFiles(URL tomlLocation) {
        try {
            if ("jar".equals(tomlLocation.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) tomlLocation.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    List<byte[]> classes = new ArrayList<>();
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().endsWith(".class") && !entry.getName().endsWith("module-info.class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                classes.add(in.readAllBytes());
                            }
                        }
                    }
                    return classes;
                }
            }
            Path root = Path.of(tomlLocation.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                List<Path> classFiles = files.filter(p -> p.toString().endsWith(".class")).sorted().toList();
                List<byte[]> classes = new ArrayList<>();
                for (Path file : classFiles) {
                    classes.add(Files.readAllBytes(file));
                }
                return classes;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad mod location " + tomlLocation, e);
        }
    }
}
