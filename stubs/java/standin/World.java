// Part of the stand-in game: the integrated (or dedicated) server with its flat overworld, the player and the client,
// PMWeather's blocks near the player, vanilla's /tick sprint, /time set and /tp, and the console verbs.
package standin;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.protomanly.pmweather.block.MetarBlock;
import dev.protomanly.pmweather.block.SoundingViewerBlock;
import dev.protomanly.pmweather.block.entity.SoundingViewerBlockEntity;
import dev.protomanly.pmweather.block.entity.WeatherPlatformBlockEntity;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.render.SoundingViewerRenderer;
import dev.protomanly.pmweather.weather.Sounding;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
import dev.protomanly.pmweather.weather.WeatherHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Builds one world whose server level and client level share one block-entity map, holding a
 * sounding viewer linked to a weather platform, and drives it from console lines. start posts the
 * server-starting and command-registration events and, unless dedicated, adds the player and posts
 * its login; tick advances the server and then posts the post-tick event; stop posts the stopping
 * event and clears the current server. handle maps a line to a verb, with client-side work queued
 * and joined on the client thread, or else runs it through the dispatcher and prints syntax
 * errors. Without a player or client, the verbs that need them print a message instead.
 */
class World {
    private static final BlockPos METAR = new BlockPos(-2, 64, 0);
    private static final BlockPos PLATFORM = new BlockPos(1, 64, 4);
    private static final BlockPos VIEWER = new BlockPos(0, 64, 4);

    private final GameHost host;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final ServerLevel overworld = new ServerLevel(blockEntities);
    private final Level clientLevel = new Level(true, blockEntities);
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Minecraft client;
    private final CommandSourceStack source;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final MetarBlock metar = new MetarBlock();
    private final SoundingViewerBlock viewer = new SoundingViewerBlock();
    private final BlockState viewerState = new BlockState().setValue(SoundingViewerBlock.FACING, Direction.NORTH);
    private final SoundingViewerBlockEntity viewerEntity = new SoundingViewerBlockEntity(VIEWER, viewerState);
    private final WeatherPlatformBlockEntity platform = new WeatherPlatformBlockEntity(PLATFORM, new BlockState());
    private final SoundingViewerRenderer<SoundingViewerBlockEntity> renderer = new SoundingViewerRenderer<>();

    World(GameHost host, Path worldDir, boolean dedicated) throws Exception {
        this.host = host;
        Files.createDirectories(worldDir);
        server = new MinecraftServer(worldDir, overworld);
        player = dedicated ? null : new ServerPlayer("Player", new Vec3(0.5, 64, 0.5), c -> host.print(c.getString()));
        client = dedicated ? null : new Minecraft(player);
        source = dedicated ? new CommandSourceStack("Server", 4, overworld, c -> host.print(c.getString()))
                : new CommandSourceStack("Player", 4, overworld, c -> host.print(c.getString()));
        for (BlockEntity entity : new BlockEntity[] {viewerEntity, platform}) {
            entity.setLevel(overworld);
            blockEntities.put(entity.getBlockPos(), entity);
        }
        viewerEntity.isConnected = true;
        viewerEntity.connectedTo = PLATFORM;
        registerVanillaCommands();
    }

    /** Server start: ServerStartingEvent, commands, then the player joins. */
    void start() {
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        if (player != null) {
            overworld.players().add(player);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }
    }

    void tick() {
        server.tickServer();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        if (client != null) client.stop();
    }

    /** Waits until the client's thread has run what was enqueued on it. */
    void awaitClient() {
        if (Minecraft.getInstance() != null) Minecraft.getInstance().submit(() -> { }).join();
    }

    private void onClient(Runnable action) {
        if (client == null) {
            host.print("There is no client on a dedicated server");
        } else {
            client.submit(action).join();
        }
    }

    private void registerVanillaCommands() {
        dispatcher.register(Commands.literal("tick").requires(s -> s.hasPermission(2))
                .then(Commands.literal("sprint").then(Commands.argument("ticks", IntegerArgumentType.integer(1, Integer.MAX_VALUE))
                        .executes(c -> {
                            int ticks = IntegerArgumentType.getInteger(c, "ticks");
                            // Runs all the ticks in a loop on the calling thread before answering,
                            // whereas vanilla's sprint runs them through the server's own loop and
                            // reports once they are done.
                            for (int i = 0; i < ticks; i++) tick();
                            c.getSource().sendSuccess(() -> Component.literal("Sprinted " + ticks + " ticks"), true);
                            return ticks;
                        }))));
        dispatcher.register(Commands.literal("time").requires(s -> s.hasPermission(2))
                .then(Commands.literal("set").then(Commands.argument("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                        .executes(c -> {
                            overworld.setDayTime(IntegerArgumentType.getInteger(c, "time"));
                            c.getSource().sendSuccess(() -> Component.literal("Set the time to " + overworld.getDayTime()), true);
                            return 1;
                        }))));
        // On a dedicated server /tp is never registered, unlike vanilla, which offers it there
        // too.
        if (player == null) return;
        dispatcher.register(Commands.literal("tp").requires(s -> s.hasPermission(2))
                .then(Commands.argument("x", IntegerArgumentType.integer(-30000000, 30000000))
                        .then(Commands.argument("y", IntegerArgumentType.integer(-64, 320))
                                .then(Commands.argument("z", IntegerArgumentType.integer(-30000000, 30000000)).executes(c -> {
                                    // Takes only whole block coordinates and centres x and z by
                                    // adding 0.5, so tp 3 70 -2 puts the player at (3.5, 70,
                                    // -2.5); vanilla /tp also takes decimal and relative
                                    // coordinates and target entities.
                                    player.setPos(IntegerArgumentType.getInteger(c, "x") + 0.5, IntegerArgumentType.getInteger(c, "y"),
                                            IntegerArgumentType.getInteger(c, "z") + 0.5);
                                    c.getSource().sendSuccess(() -> Component.literal("Teleported Player"), true);
                                    return 1;
                                })))));
    }

    /** One console line: a command, `complete <partial command>`, or a verb for what the player or PMWeather does. */
    void handle(String line) throws CommandSyntaxException {
        String[] words = line.trim().split(" +");
        WeatherHandler weather = GameBusEvents.MANAGERS.get(overworld.dimension());
        switch (words[0]) {
            case "complete" -> dispatcher.getCompletionSuggestions(stripSlash(line.substring(Math.min(line.length(), 9))), source)
                    .getList().forEach(host::print);
            case "use", "sneak-use" -> use(words[0].equals("sneak-use"), words.length > 1 ? words[1] : "");
            case "launch" -> {
                platform.sounding = new Sounding(weather);
                host.print("The weather balloon was launched");
            }
            case "render" -> onClient(() -> {
                BufferUploader.DRAWN.clear();
                renderer.render(viewerEntity, 0f, new PoseStack(), new net.minecraft.client.renderer.MultiBufferSource() { }, 0xF000F0, 0);
                if (BufferUploader.DRAWN.isEmpty()) host.print("Nothing drawn");
                for (MeshData mesh : BufferUploader.DRAWN) host.print("draw " + mesh.mode() + " " + mesh.vertexCount() + " vertices");
            });
            case "sample" -> {
                float above = Float.parseFloat(words[1]);
                Runnable sample = () -> {
                    Vec3 at = player != null ? player.position() : overworld.getSharedSpawnPos().getCenter();
                    int ground = overworld.getHeight(Heightmap.Types.WORLD_SURFACE, (int) at.x, (int) at.z);
                    ThermodynamicEngine.AtmosphericDataPoint point = ThermodynamicEngine.samplePoint(weather,
                            new Vec3(at.x, ground + above, at.z), client != null ? clientLevel : overworld, null, 0, ground);
                    host.print(String.format("T=%.2f Td=%.2f P=%.2f Tv=%.2f", point.temperature(), point.dewPoint(),
                            point.pressure(), point.virtualTemperature()));
                };
                if (client != null) onClient(sample); else sample.run();
            }
            case "rejoin" -> {
                if (player == null) {
                    host.print("There is no player on a dedicated server");
                } else {
                    NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
                    host.print("Player joined the game");
                }
            }
            case "risk" -> host.print(String.format("risk=%.4f", new Sounding(weather).getRisk(0)));
            default -> {
                try {
                    dispatcher.execute(stripSlash(line.trim()), source);
                } catch (CommandSyntaxException e) {
                    host.print(e.getMessage());
                }
            }
        }
    }

    private static String stripSlash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }

    /** A right-click on a block, on the client's level first and then on the server's, as the game does. */
    private void use(boolean sneaking, String block) {
        if (player == null) {
            host.print("There is no player on a dedicated server");
            return;
        }
        player.setShiftKeyDown(sneaking);
        for (Level level : new Level[] {clientLevel, overworld}) {
            Runnable click = switch (block) {
                case "metar" -> () -> metar.useWithoutItem(new BlockState(), level, METAR, player, new BlockHitResult());
                case "viewer" -> () -> host.print("use viewer (" + (level.isClientSide ? "client" : "server") + "): "
                        + viewer.useItemOn(ItemStack.EMPTY, viewerState, level, VIEWER, player, InteractionHand.MAIN_HAND, new BlockHitResult()));
                default -> () -> host.print("No such block: " + block);
            };
            if (level.isClientSide) onClient(click); else click.run();
        }
        player.setShiftKeyDown(false);
    }
}
