// Stand-in for NeoForge's ModLoader (not the real class): the host's loader, run once per JVM.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.AccessorMixins;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final ClassLoader LOADER = ModLoader.class.getClassLoader();
    private static boolean mixinsApplied;
    private static ModContainer container;

    private ModLoader() {
    }

    // Loads the one mod on the classpath: mixins, construction, registries, subscribers, setup, and with a client the
    // client registrations. A second call does nothing.
    public static synchronized void load(boolean client) {
        if (container != null) {
            return;
        }
        applyMixins();
        BuiltInRegistries.bootStrap();
        IEventBus modBus = BusBuilder.builder().build();
        // One container is shared by every mod found, where NeoForge gives each mod its own.
        container = new ModContainer();
        try {
            List<String> modIds = tomlValues("modId");
            List<Class<?>> classes = modClasses();
            for (Class<?> modClass : classes) {
                if (modClass.isAnnotationPresent(Mod.class) && modIds.contains(modClass.getAnnotation(Mod.class).value())) {
                    // Needs a public constructor taking exactly an IEventBus and a ModContainer,
                    // where NeoForge also accepts other parameter sets, such as none.
                    modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                }
            }
            for (Class<?> subscriber : classes) {
                EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
                if (annotation != null && Arrays.asList(annotation.value()).contains(client ? Dist.CLIENT : Dist.DEDICATED_SERVER)) {
                    (modBusEvents(subscriber) ? modBus : NeoForge.EVENT_BUS).register(subscriber);
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
        // RegisterEvent is posted for these five registries only, where NeoForge posts it for
        // every registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new FMLCommonSetupEvent());
        // Only these two client events are posted here, where NeoForge posts many more on the
        // client.
        if (client) {
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
    }

    // Applies the mixin configs named by neoforge.mods.toml; must run before any target class loads. A second call does nothing.
    public static synchronized void applyMixins() {
        if (mixinsApplied) {
            return;
        }
        for (String config : tomlValues("config")) {
            AccessorMixins.apply(LOADER, config);
        }
        mixinsApplied = true;
    }

    public static ModContainer container() {
        return container;
    }

    private static Path modsToml() {
        try {
            return Path.of(LOADER.getResource("META-INF/neoforge.mods.toml").toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    // The quoted values of a key in neoforge.mods.toml ("modId" in [[mods]], "config" in [[mixins]]).
    private static List<String> tomlValues(String key) {
        try {
            return Pattern.compile("(?m)^" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(Files.readString(modsToml())).results()
                    .map(match -> match.group(1)).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Every class in the classpath directory that holds neoforge.mods.toml, loaded without being initialised.
    private static List<Class<?>> modClasses() throws IOException, ClassNotFoundException {
        Path root = modsToml().getParent().getParent();
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(file -> root.relativize(file).toString()).filter(file -> file.endsWith(".class")).toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name.substring(0, name.length() - ".class".length()).replace(File.separatorChar, '.'), false, LOADER));
        }
        return classes;
    }

    // A subscriber of mod-bus events goes on the mod bus, any other on the game bus.
    private static boolean modBusEvents(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0])) {
                return true;
            }
        }
        return false;
    }
}
