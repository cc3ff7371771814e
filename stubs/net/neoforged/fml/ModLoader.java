// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.MixinInjections;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * FML's part: scans the compiled classes of the mod package on the classpath (directories or jars) for @Mod and
 * @EventBusSubscriber, constructs the mod with its mod bus, adds each static @SubscribeEvent method to the bus the
 * annotation names (MOD -> mod bus, GAME -> NeoForge.EVENT_BUS) with its priority and receiveCanceled, honours
 * the Dist filter, then posts the mod-bus loading events in order. Loads once per JVM, applying the mod's mixins first.
 */
public final class ModLoader {
    public static final String MOD_PACKAGE = "net.galvador";
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ModLoader.class);
    private static ModContainer loaded;

    private ModLoader() {
    }

    /** Boots the mod (once; later calls return the same container). */
    public static synchronized ModContainer load() {
        if (loaded == null) loaded = doLoad(MOD_PACKAGE);
        return loaded;
    }

    private static ModContainer doLoad(String modPackage) {
        // Vanilla registry entries come from their owners' static init.
        for (String vanilla : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.world.item.CreativeModeTabs")) {
            try {
                Class.forName(vanilla, true, ModLoader.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        MixinInjections.apply(ModLoader.class.getClassLoader());
        List<Class<?>> classes = scan(modPackage);
        Class<?> modClass = null;
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) {
                if (modClass != null) throw new IllegalStateException("Two @Mod classes: " + modClass + ", " + c);
                modClass = c;
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class in package " + modPackage);
        String modId = modClass.getAnnotation(Mod.class).value();
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).allowPerPhasePost().build();

        Object mod = construct(modClass, modBus);
        int subscribers = 0;
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            registerSubscriber(c, sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS);
            subscribers++;
        }
        LOGGER.info("Loaded mod {} ({}) with {} event subscriber classes", modId, modClass.getName(), subscribers);
        ModContainer container = new ModContainer(modId, mod, modBus);
        fireLoadingEvents(modBus);
        return container;
    }

    private static Object construct(Class<?> modClass, IEventBus modBus) {
        try {
            // Only a public constructor whose one parameter is IEventBus, or else a public
            // no-argument one, is tried here, whereas NeoForge can also pass a ModContainer or
            // Dist to the mod constructor.
            for (Constructor<?> ctor : modClass.getConstructors()) {
                Class<?>[] params = ctor.getParameterTypes();
                if (params.length == 1 && params[0] == IEventBus.class) return ctor.newInstance(modBus);
            }
            return modClass.getConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            // An exception from the mod constructor is rethrown here as its raw cause, whereas
            // NeoForge gathers construction failures into a ModLoadingException.
            throw sneaky(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSubscriber(Class<?> c, IEventBus bus) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
            if (ann == null) continue;
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must be static with one Event parameter");
            }
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            MethodHandle handle;
            try {
                m.setAccessible(true);
                handle = MethodHandles.lookup().unreflect(m);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Consumer listener = event -> {
                try {
                    handle.invoke(event);
                } catch (Throwable t) {
                    throw sneaky(t);
                }
            };
            bus.addListener(ann.priority(), ann.receiveCanceled(), (Class) type, listener);
        }
    }

    /**
     * Only registration events are posted here, plus the client ones on the client side; lifecycle
     * events such as FMLCommonSetupEvent and FMLClientSetupEvent, which NeoForge fires during
     * loading, never reach the mod bus in this stub.
     */
    private static void fireLoadingEvents(IEventBus modBus) {
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(List.of(Registries.BLOCK, Registries.ITEM,
                Registries.ENTITY_TYPE, Registries.MOB_EFFECT, Registries.CREATIVE_MODE_TAB));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (!order.contains(registry.key())) order.add(registry.key());
        }
        for (ResourceKey<? extends Registry<?>> key : order) {
            modBus.post(new RegisterEvent(key, BuiltInRegistries.REGISTRY.get(key.location())));
        }
        modBus.post(new net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent());
        modBus.post(new net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent());
        modBus.post(new net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent());
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(true);
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(parameters, modBus);
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(new net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent());
            modBus.post(new net.neoforged.neoforge.client.event.RegisterShadersEvent());
            modBus.post(new net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers());
            modBus.post(new net.neoforged.neoforge.client.event.EntityRenderersEvent.AddLayers());
        }
    }

    /** The classes of a package found on the classpath, from class directories and from jars. */
    static List<Class<?>> scan(String pkg) {
        String path = pkg.replace('.', '/');
        ClassLoader loader = ModLoader.class.getClassLoader();
        SortedSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(path);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path dir = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(f -> f.toString().endsWith(".class")).forEach(f -> {
                            String rel = dir.relativize(f).toString().replace(File.separatorChar, '/');
                            names.add(path + "/" + rel);
                        });
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (name.startsWith(path + "/") && name.endsWith(".class")) names.add(name);
                        }
                    }
                }
            }
            if (names.isEmpty()) {
                // Jars written without directory entries: look through the class path's jars directly.
                for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                    if (!entry.endsWith(".jar") || !new File(entry).isFile()) continue;
                    try (JarFile jar = new JarFile(entry)) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (name.startsWith(path + "/") && name.endsWith(".class")) names.add(name);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String file : names) {
            String className = file.substring(0, file.length() - ".class".length()).replace('/', '.');
            if (className.endsWith("module-info") || className.endsWith("package-info")) continue;
            try {
                classes.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
