// The stand-in game (Minecraft and NeoForge are not served here): loads the mod as NeoForge 21.1 does (mods.toml,
// buses, config, mixins, lifecycle events), runs an integrated server with one player, or a dedicated one, and
// reads the player's commands and actions from standard input. It does the host's part and no more.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import dev.protomanly.pmweather.event.GameBusEvents;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class GameHost {
    private final PrintStream out;
    private final StringBuilder transcript = new StringBuilder();
    private final ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
    private volatile Throwable tickError;
    private Object mod;
    private World world;

    private GameHost(PrintStream out) {
        this.out = out;
    }

    /** Options: --gameDir DIR (default: the working directory), --dedicated, --serene-seasons. */
    public static void main(String[] args) throws Exception {
        GameHost host = start(System.out, args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) host.run(line);
        }
        host.stop();
        System.exit(0);
    }

    /** Loads the mod and starts the server; what the game shows goes to out. */
    public static GameHost start(PrintStream out, String... args) throws Exception {
        Path gameDir = Path.of("");
        boolean dedicated = false;
        boolean seasons = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--dedicated" -> dedicated = true;
                case "--serene-seasons" -> seasons = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        FMLEnvironment.dist = dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        FMLPaths.loadAbsolutePaths(gameDir);
        GameHost host = new GameHost(out);
        host.load(seasons);
        host.world = new World(host, gameDir.resolve("world"), dedicated);
        host.serverThread.submit(host.world::start).get();
        host.serverThread.scheduleAtFixedRate(host::tick, 50, 50, TimeUnit.MILLISECONDS);
        host.check();
        return host;
    }

    /** The loader: the mod file, its mixins, its @Mod class on a mod bus of its own, its config, its setup events. */
    private void load(boolean seasons) throws Exception {
        URL toml = GameHost.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Path root;
        if (toml.getProtocol().equals("jar")) {
            String jar = toml.getPath().substring(0, toml.getPath().indexOf("!/"));
            root = FileSystems.newFileSystem(Path.of(URI.create(jar))).getPath("/");
        } else {
            root = Path.of(toml.toURI()).getParent().getParent();
        }
        Config modsToml;
        try (Reader reader = Files.newBufferedReader(root.resolve("META-INF/neoforge.mods.toml"))) {
            modsToml = new TomlParser().parse(reader);
        }
        String modId = modsToml.<List<Config>>get("mods").get(0).get("modId");
        List<String> mixinConfigs = modsToml.<List<Config>>get("mixins").stream().map(c -> c.<String>get("config")).toList();
        HostMixinService.apply(mixinConfigs, FMLEnvironment.dist);

        IModFile modFile = path -> root.resolve(String.join("/", path));
        IModFileInfo modInfo = () -> modFile;
        // Other mods have no file here; in FML each loaded mod's info gives its file.
        IModFileInfo other = () -> null;
        ModList.of(seasons ? Map.of(modId, modInfo, "pmweather", other, "sereneseasons", other)
                : Map.of(modId, modInfo, "pmweather", other));

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId);
        // Only this constructor is tried; FML also accepts others, such as one taking Dist.
        mod = Class.forName(findModClass(root, modId)).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (ModConfig config : container.getConfigs()) {
            config.spec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        }
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        modBus.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.register(GameBusEvents.class);
    }

    /** The class annotated @Mod(modId), found by reading the mod file's classes as FML's scan does. */
    private static String findModClass(Path root, String modId) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String[] found = new String[2];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        found[0] = name;
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals("Lnet/neoforged/fml/common/Mod;")) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                if (modId.equals(value)) found[1] = found[0].replace('/', '.');
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
                if (found[1] != null) return found[1];
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    private void tick() {
        try {
            world.tick();
        } catch (Throwable t) {
            if (tickError == null) tickError = t;
            t.printStackTrace();
        }
    }

    /** Runs one console line on the server thread between ticks; returns what it printed. */
    public String run(String line) throws Exception {
        int from;
        synchronized (transcript) {
            from = transcript.length();
        }
        serverThread.submit(() -> {
            world.handle(line.stripLeading());
            return null;
        }).get();
        world.awaitClient();
        check();
        synchronized (transcript) {
            return transcript.substring(from);
        }
    }

    /** Fails loudly where weaving a class or a tick failed. */
    private void check() {
        Throwable failure = HostMixinService.weaveError != null ? HostMixinService.weaveError : tickError;
        if (failure != null) throw new IllegalStateException("The game failed: " + failure, failure);
    }

    /** What the game shows: chat, command feedback, the host's own lines. */
    void print(String text) {
        synchronized (transcript) {
            transcript.append(text).append('\n');
            out.println(text);
        }
    }

    /** Stops the server (ServerStoppingEvent), then unloads the mod as the end of the process would. */
    public void stop() throws Exception {
        serverThread.submit(world::stop).get();
        serverThread.shutdownNow();
        NeoForge.EVENT_BUS.unregister(mod);
        NeoForge.EVENT_BUS.unregister(GameBusEvents.class);
    }
}
