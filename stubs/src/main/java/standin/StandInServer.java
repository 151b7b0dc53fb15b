// Part of the stand-in game server (see README): the console host that loads the plug-in and plays it.
package standin;

import com.hypixel.hytale.builtin.adventure.farming.states.FarmingBlock;
import com.hypixel.hytale.builtin.adventure.farming.states.TilledSoilBlock;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.modules.entity.component.DisplayNameComponent;
import com.hypixel.hytale.server.core.modules.entity.tracker.NetworkId;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.plugin.PluginLoader;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.entities.NPCEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joml.Vector3d;

/**
 * A plain stand-in for the game server: one world, a console that reads one line at a time, and
 * the plug-in loaded from its manifest.json. Time moves only with "wait". See README for the lines.
 */
public final class StandInServer {
    private static final Instant GAME_START = Instant.parse("2026-01-01T06:00:00Z");
    private static final Vector3d START_EYES = new Vector3d(0.5, 1.6, 0.5);

    private final ManualScheduler scheduler = (ManualScheduler) HytaleServer.SCHEDULED_EXECUTOR;
    private final World world = new World();
    private final CommandRegistry commands = new CommandRegistry();
    private final EventRegistry events = new EventRegistry();
    private final Universe universe = Universe.start();
    private final Map<String, PlayerRef> players = new LinkedHashMap<>();
    private final Map<String, Set<String>> grants = new HashMap<>();
    private final ClassLoader pluginLoader = StandInServer.class.getClassLoader();
    private final StringBuilder out = new StringBuilder();
    private int nextNetworkId = 1;

    /** Starts the world with the given players online, then loads the plug-in with its data directory. */
    public StandInServer(Path dataDirectory, List<String> online) throws ReflectiveOperationException, IOException {
        scheduler.reset();
        Assets.load();
        ClientView.translations = Assets.LANG::get;
        ClientView.documents = this::readUiDocument;
        world.getEntityStore().getStore().putResource(WorldTimeResource.getResourceType(),
            new WorldTimeResource(GAME_START, scheduler::now));
        online.forEach(name -> addPlayer(name, false));
        PluginLoader.load(pluginLoader, dataDirectory, commands, events);
        out.append("plug-in loaded; data directory ").append(dataDirectory).append('\n');
        endLine();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Path data = Path.of("run", "blocchio");
        List<String> online = List.of();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--data" -> data = Path.of(args[i + 1]);
                case "--online" -> online = Arrays.asList(args[i + 1].split(","));
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StandInServer server = new StandInServer(data, online);
        System.out.print(server.takeOutput());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.print(server.exec(line));
            System.out.flush();
        }
    }

    /** Runs one console line; returns what it printed: replies, errors and every property that changed. */
    public synchronized String exec(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            run(line.trim(), w);
        } catch (RuntimeException e) {
            out.append("error: ").append(e.getMessage()).append('\n');
        }
        endLine();
        return takeOutput();
    }

    /** The client of an online player. */
    public ClientView client(String name) {
        return player(name).getClient();
    }

    private String takeOutput() {
        String text = out.toString();
        out.setLength(0);
        return text;
    }

    private void run(String line, String[] w) {
        switch (w[0]) {
            case "", "#" -> { }
            case "join" -> {
                if (players.containsKey(arg(w, 1))) {
                    throw new IllegalArgumentException(w[1] + " is already online");
                }
                addPlayer(w[1], true);
            }
            case "leave" -> {
                PlayerRef ref = player(arg(w, 1));
                events.dispatch(new PlayerDisconnectEvent(ref));
                world.runPendingTasks();
                world.getEntityStore().getStore().removeEntity(ref.getReference());
                ref.setReference(null);
                universe.removePlayer(ref);
                players.remove(w[1]);
                out.append(ref.getClient().flush());
            }
            case "tp" -> body(arg(w, 1)).position().set(number(w, 2), number(w, 3), number(w, 4));
            case "look" -> {
                Body body = body(arg(w, 1));
                body.look().set(number(w, 2), number(w, 3), number(w, 4)).sub(body.position()).normalize();
            }
            case "setblock" -> setBlock(integer(w, 1), integer(w, 2), integer(w, 3), arg(w, 4), w.length > 5 ? integer(w, 5) : 0);
            case "crop" -> crop(w);
            case "spawn" -> spawn(w);
            case "grant" -> grants.computeIfAbsent(arg(w, 1), k -> new HashSet<>()).add(arg(w, 2));
            case "click" -> client(arg(w, 1)).click(player(w[1]).getReference(), arg(w, 2));
            case "change" -> client(arg(w, 1)).change(player(w[1]).getReference(), arg(w, 2), line.split("\\s+", 4)[3]);
            case "wait" -> scheduler.advance(Long.parseLong(arg(w, 1)), world::runPendingTasks);
            case "show" -> out.append(client(arg(w, 1)).describe());
            case "call" -> call(w);
            case "console" -> commands.dispatch(null, Set.of(), command(line),
                message -> out.append("console: ").append(ClientView.plainText(message)).append('\n'));
            default -> {
                if (w.length < 2 || !w[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line: " + line + " (see README for the lines)");
                }
                PlayerRef ref = player(w[0]);
                commands.dispatch(ref, grants.getOrDefault(w[0], Set.of()), command(line), ref.getClient()::chat);
            }
        }
    }

    private void addPlayer(String name, boolean withEvents) {
        PlayerRef ref = new PlayerRef(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)),
            new ClientView(name));
        players.put(name, ref);
        universe.addPlayer(ref);
        if (withEvents) {
            events.dispatch(new PlayerConnectEvent(ref));
        }
        Store<EntityStore> store = world.getEntityStore().getStore();
        Ref<EntityStore> entity = store.addEntity();
        Player player = new Player(ref);
        store.putComponent(entity, Player.getComponentType(), player);
        store.putComponent(entity, Body.getComponentType(), new Body(new Vector3d(START_EYES), new Vector3d(0, 0, 1)));
        store.putComponent(entity, NetworkId.getComponentType(), new NetworkId(nextNetworkId++));
        store.putComponent(entity, DisplayNameComponent.getComponentType(), new DisplayNameComponent(Message.raw(name)));
        ref.setReference(entity);
        if (withEvents) {
            events.dispatch(new PlayerReadyEvent(player));
        }
    }

    private void setBlock(int x, int y, int z, String type, int rotation) {
        int id = BlockType.getAssetMap().getIndex(type);
        if (id < 0) {
            throw new IllegalArgumentException("no block type " + type);
        }
        ChunkStore chunks = world.getChunkStore();
        chunks.getStore().getComponent(chunks.loadSectionAtBlock(x, y, z), BlockSection.getComponentType())
            .set(x, y, z, id, rotation);
    }

    /** crop X Y Z SET PROGRESS [GEN] [watered] [fertilized]: the crop's state, on tilled soil below. */
    private void crop(String[] w) {
        int x = integer(w, 1), y = integer(w, 2), z = integer(w, 3);
        ChunkStore chunks = world.getChunkStore();
        BlockType type = BlockType.getAssetMap().getAsset(chunks.getBlock(x, y, z));
        if (type == null || type.getFarming() == null) {
            throw new IllegalArgumentException("no crop block at " + x + " " + y + " " + z);
        }
        List<String> flags = Arrays.asList(w).subList(Math.min(w.length, 6), w.length);
        int generation = flags.isEmpty() || !flags.get(0).matches("\\d+") ? 0 : Integer.parseInt(flags.get(0));
        Instant now = world.getEntityStore().getStore().getResource(WorldTimeResource.getResourceType()).getGameTime();
        putBlockState(x, y, z, FarmingBlock.getComponentType(),
            new FarmingBlock(arg(w, 4), (float) number(w, 5), generation, 1.0f, now));
        setBlock(x, y - 1, z, Assets.tilledSoil, 0);
        putBlockState(x, y - 1, z, TilledSoilBlock.getComponentType(),
            new TilledSoilBlock(flags.contains("watered") ? now.plus(Duration.ofDays(1)) : null, false, flags.contains("fertilized")));
    }

    private <C> void putBlockState(int x, int y, int z, com.hypixel.hytale.component.ComponentType<ChunkStore, C> type, C state) {
        Store<ChunkStore> store = world.getChunkStore().getStore();
        BlockComponentSection section = store.getComponent(world.getChunkStore().loadSectionAtBlock(x, y, z),
            BlockComponentSection.getComponentType());
        Ref<ChunkStore> block = section.getBlockReference(ChunkUtil.indexBlock(x, y, z));
        if (block == null) {
            block = store.addEntity();
            section.putBlockReference(ChunkUtil.indexBlock(x, y, z), block);
        }
        store.putComponent(block, type, state);
    }

    /** spawn ROLE X Y Z [HP MAX] [DISPLAY NAME...] */
    private void spawn(String[] w) {
        Store<EntityStore> store = world.getEntityStore().getStore();
        Ref<EntityStore> npc = store.addEntity();
        int id = nextNetworkId++;
        boolean health = w.length > 6 && w[5].matches("[\\d.]+") && w[6].matches("[\\d.]+");
        store.putComponent(npc, NPCEntity.getComponentType(), new NPCEntity(arg(w, 1)));
        store.putComponent(npc, NetworkId.getComponentType(), new NetworkId(id));
        store.putComponent(npc, Body.getComponentType(),
            new Body(new Vector3d(number(w, 2), number(w, 3), number(w, 4)), new Vector3d(0, 0, 1)));
        EntityStatMap stats = new EntityStatMap();
        stats.put(DefaultEntityStatTypes.getHealth(), health
            ? new EntityStatValue(Float.parseFloat(w[5]), Float.parseFloat(w[6])) : new EntityStatValue(20, 20));
        store.putComponent(npc, EntityStatMap.getComponentType(), stats);
        String name = String.join(" ", Arrays.asList(w).subList(Math.min(w.length, health ? 7 : 5), w.length));
        if (!name.isEmpty()) {
            store.putComponent(npc, DisplayNameComponent.getComponentType(), new DisplayNameComponent(Message.raw(name)));
        }
        out.append("spawned ").append(w[1]).append(" #").append(id).append('\n');
    }

    /** call CLASS#METHOD [ARGS...]: a static method with text arguments, as another plug-in would call it. */
    private void call(String[] w) {
        String[] target = arg(w, 1).split("#", 2);
        List<String> args = Arrays.asList(w).subList(2, w.length);
        try {
            for (Method method : Class.forName(target[0], true, pluginLoader).getMethods()) {
                if (method.getName().equals(target[1]) && method.getParameterCount() == args.size()
                    && Arrays.stream(method.getParameterTypes()).allMatch(String.class::equals)) {
                    out.append("returned ").append(method.invoke(null, args.toArray())).append('\n');
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("call failed: " + e);
        }
        throw new IllegalArgumentException("no static method " + w[1] + " taking " + args.size() + " text arguments");
    }

    private String readUiDocument(String path) {
        try (InputStream in = pluginLoader.getResourceAsStream("Common/UI/Custom/" + path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The world's thread catches up, then each client's changes are printed. */
    private void endLine() {
        world.runPendingTasks();
        players.values().forEach(p -> out.append(p.getClient().flush()));
    }

    private PlayerRef player(String name) {
        PlayerRef ref = players.get(name);
        if (ref == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return ref;
    }

    private Body body(String name) {
        return world.getEntityStore().getStore().getComponent(player(name).getReference(), Body.getComponentType());
    }

    private static String command(String line) {
        return line.substring(line.indexOf('/'));
    }

    private static String arg(String[] w, int i) {
        if (i >= w.length) {
            throw new IllegalArgumentException("missing argument " + i + " of " + w[0]);
        }
        return w[i];
    }

    private static double number(String[] w, int i) {
        return Double.parseDouble(arg(w, i));
    }

    private static int integer(String[] w, int i) {
        return Integer.parseInt(arg(w, i));
    }
}
