// The stand-in host: a console server that loads RegionGuard as NeoForge would and plays the game's part from typed lines.
package host;

import com.midalia.regionguard.RegionGuardMod;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.session.SessionOwner;
import com.sk89q.worldedit.world.World;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ConsoleServer {
    private static final LevelResource SERVERCONFIG = new LevelResource("serverconfig");

    private final MinecraftServer server;
    private final ServerLevel level;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final ModContainer container = new ModContainer(RegionGuardMod.MODID);
    private final World worldEditWorld = new World("world");
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, String> shownWeather = new HashMap<>();
    private int nextEntityId = 1;
    private boolean stopped;

    public ConsoleServer(Path gameDir, Consumer<String> output) {
        // Each server gets a fresh game bus and WorldEdit sessions; the registries fill once.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        WorldEdit.getInstance().getSessionManager().clear();
        List.of(Blocks.AIR, Items.AIR, EntityType.PLAYER, PixelmonEntity.TYPE);
        FMLPaths.loadAbsolutePaths(gameDir);
        server = new MinecraftServer(gameDir, output);
        level = server.overworld();
        new RegionGuardMod(modBus, container);
        loadConfigs(false);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        // NeoForge posts ServerAboutToStartEvent and ServerStartingEvent before
        // ServerStartedEvent, but neither is posted here.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    public static void main(String[] args) throws IOException {
        ConsoleServer console = new ConsoleServer(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !console.stopped; line = input.readLine()) {
            console.run(line);
        }
        console.stop();
    }

    public MinecraftServer server() {
        return server;
    }

    // Runs one input line as the README's table says.
    public void run(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        String[] words = trimmed.split("\\s+");
        try {
            if (trimmed.startsWith("/")) {
                server.getCommands().performPrefixedCommand(new CommandSourceStack(server, level, null, 4), trimmed);
            } else if (words[0].equals("tab")) {
                complete(player(words[1]), line.substring(line.indexOf('/') + 1));
            } else if (!hostLine(words)) {
                playerLine(player(words[0]), words, trimmed.substring(words[0].length()).strip());
            }
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                String weather = player.connection.weather();
                if (!weather.equals(shownWeather.put(player.getUUID(), weather))) {
                    server.print("[" + player.getGameProfile().getName() + " weather] " + weather);
                }
            }
        } catch (RuntimeException ex) {
            server.print("error: " + ex.getMessage());
        }
    }

    public void stop() {
        if (!stopped) {
            stopped = true;
            // Only ServerStoppingEvent is posted, while NeoForge also posts ServerStoppedEvent
            // once the server has shut down.
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
            server.print("stopped");
        }
    }

    private boolean hostLine(String[] w) {
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 4 ? pos(w, 2) : new BlockPos(0, 64, 0));
            case "op" -> {
                join(w[1], new BlockPos(0, 64, 0)).setPermissionLevel(2);
                server.print(w[1] + " is an operator");
            }
            case "leave" -> {
                ServerPlayer player = player(w[1]);
                server.getPlayerList().remove(player);
                shownWeather.remove(player.getUUID());
                server.print(w[1] + " left");
            }
            case "setblock" -> setBlock(String.join(" ", w), pos(w, 1), w[4], new BlockEvent.NeighborNotifyEvent(level, pos(w, 1)));
            case "spawn", "summon" -> spawn(w);
            case "move" -> moveAndTick(entity(w[1]), w[1], w);
            case "explode" -> {
                Entity source = switch (w[4]) {
                    case "tnt" -> EntityType.TNT.create(level);
                    case "creeper" -> EntityType.CREEPER.create(level);
                    default -> null;
                };
                Explosion explosion = new Explosion(source, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                // Only ExplosionEvent.Start is posted and nothing is destroyed. The game also
                // posts ExplosionEvent.Detonate with the blocks and entities the blast affects.
                report(String.join(" ", w), post(new ExplosionEvent.Start(level, explosion)));
            }
            case "lightning" -> {
                Entity bolt = EntityType.LIGHTNING_BOLT.create(level);
                setPos(bolt, w, 1);
                server.print(String.join(" ", w) + (post(new EntityJoinLevelEvent(bolt, level)) ? ": denied" : ": struck"));
            }
            case "weather" -> {
                level.setWeatherParameters(0, 6000, !w[1].equals("clear"), w[1].equals("thunder"));
                server.getPlayerList().getPlayers().forEach(this::sendServerWeather);
                server.print("weather " + w[1] + ": done");
            }
            case "tick" -> {
                tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                server.getPlayerList().getPlayers().forEach(player -> server.print(player.getGameProfile().getName() + " " + where(player)));
                entities.forEach((id, entity) -> server.print("#" + id + " " + where(entity)));
                // Removed entities get EntityLeaveLevelEvent from this host only at this point,
                // after all the requested ticks have run and the positions are printed.
                entities.values().stream().filter(Entity::isRemoved).forEach(entity -> NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity)));
                entities.values().removeIf(Entity::isRemoved);
            }
            case "reload" -> {
                loadConfigs(true);
                server.print("reload: done");
            }
            case "stop" -> stop();
            default -> {
                return false;
            }
        }
        return true;
    }

    private void playerLine(ServerPlayer player, String[] w, String rest) {
        String name = w[0];
        switch (w[1]) {
            case "//pos1", "//pos2" -> {
                LocalSession session = WorldEdit.getInstance().getSessionManager().get(sessionOwner(player));
                BlockPos pos = player.blockPosition();
                BlockVector3 corner = BlockVector3.at(pos.getX(), pos.getY(), pos.getZ());
                if (w[1].equals("//pos1")) {
                    session.selectPrimary(worldEditWorld, corner);
                } else {
                    session.selectSecondary(worldEditWorld, corner);
                }
                player.displayClientMessage(Component.literal((w[1].equals("//pos1") ? "First" : "Second") + " position set to " + corner + "."), false);
            }
            case "tp" -> moveAndTick(player, name, w);
            case "hold" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[2]));
                if (item == null) {
                    throw new IllegalArgumentException("unknown item " + w[2]);
                }
                player.setMainHandItem(new ItemStack(item));
                server.print(name + " holds " + w[2]);
            }
            case "break" -> {
                BlockPos pos = pos(w, 2);
                if (!report(rest, post(new BlockEvent.BreakEvent(level, pos, player)))) {
                    level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                }
            }
            case "place" -> setBlock(rest, pos(w, 2), w[5], new BlockEvent.EntityPlaceEvent(level, pos(w, 2), player));
            case "use" -> {
                Direction face = w.length > 5 ? Direction.valueOf(w[5].toUpperCase(Locale.ROOT)) : Direction.UP;
                report(rest, post(new PlayerInteractEvent.RightClickBlock(player, pos(w, 2), face)));
            }
            case "useitem" -> report(rest, post(new PlayerInteractEvent.RightClickItem(player)));
            case "attack" -> {
                Entity target = entity(w[2]);
                // An attack that is not cancelled only discards a hanging entity. Any other target
                // takes no damage, unlike in the game.
                if (!report(rest, post(new AttackEntityEvent(player, target))) && target instanceof HangingEntity) {
                    target.discard();
                }
            }
            case "interact" -> {
                Entity target = entity(w[2]);
                report(rest, post(new PlayerInteractEvent.EntityInteractSpecific(player, target))
                        || post(new PlayerInteractEvent.EntityInteract(player, target)));
            }
            default -> {
                if (!rest.startsWith("/")) {
                    throw new IllegalArgumentException("unknown line: " + String.join(" ", w));
                }
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), rest);
            }
        }
    }

    private ServerPlayer join(String name, BlockPos at) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            return online;
        }
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.setPos(at.getX(), at.getY(), at.getZ());
        player.setOldPos();
        sendServerWeather(player);
        shownWeather.put(player.getUUID(), player.connection.weather());
        server.getPlayerList().placeNewPlayer(player);
        server.getProfileCache().add(profile);
        server.print(name + " joined " + where(player));
        return player;
    }

    private void spawn(String[] w) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(w[1]));
        if (type == null || type == EntityType.PLAYER) {
            throw new IllegalArgumentException("unknown entity " + w[1]);
        }
        Entity entity = type.create(level);
        setPos(entity, w, 2);
        entity.setOldPos();
        if (w.length > 5 && entity instanceof PixelmonEntity pixelmon) {
            pixelmon.setOwnerUUID(server.getProfileCache().get(w[5]).orElseThrow(() -> new IllegalArgumentException("unknown player " + w[5])).getId());
        }
        int id = nextEntityId++;
        // A summoned mob skips the natural spawn placement check, as /summon does.
        MobSpawnType spawnType = w[0].equals("summon") ? MobSpawnType.COMMAND : MobSpawnType.NATURAL;
        if (entity instanceof Mob mob) {
            mob.setSpawnType(spawnType);
        }
        boolean denied = entity instanceof Mob mob
                && (spawnType == MobSpawnType.NATURAL && NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, level, spawnType, entity.position().x, entity.position().y, entity.position().z))
                        .getResult() == MobSpawnEvent.PositionCheck.Result.FAIL
                || post(new FinalizeSpawnEvent(mob, spawnType)));
        denied = denied || post(new EntityJoinLevelEvent(entity, level));
        if (!denied) {
            level.addFreshEntity(entity);
            entities.put(id, entity);
        }
        server.print(w[0] + " " + w[1] + " #" + id + " at " + w[2] + " " + w[3] + " " + w[4] + (denied ? ": denied" : ": spawned"));
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            level.tickTime();
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                player.tickEffects();
                // Only the Post tick events are posted, while NeoForge also posts
                // PlayerTickEvent.Pre and EntityTickEvent.Pre before each tick.
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
                player.setOldPos();
            }
            for (Entity entity : List.copyOf(entities.values())) {
                if (!entity.isRemoved()) {
                    NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
                    entity.setOldPos();
                }
            }
        }
    }

    private void loadConfigs(boolean reloading) {
        for (ModConfig config : container.getConfigs()) {
            try {
                config.load(server.getWorldPath(SERVERCONFIG));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            modBus.post(reloading ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
        }
    }

    private void complete(ServerPlayer player, String partial) {
        List<Suggestion> suggestions = server.getCommands().getDispatcher()
                .getCompletionSuggestions(partial, player.createCommandSourceStack()).join().getList();
        server.print("[" + player.getGameProfile().getName() + " tab] " + suggestions.stream().map(Suggestion::getText).collect(Collectors.joining(", ")));
    }

    // What the server tells a client of its level's weather, as on joining or when the weather changes.
    private void sendServerWeather(ServerPlayer player) {
        player.connection.send(new ClientboundGameEventPacket(level.isRaining() ? ClientboundGameEventPacket.START_RAINING : ClientboundGameEventPacket.STOP_RAINING, 0.0F));
        player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.RAIN_LEVEL_CHANGE, level.isRaining() ? 1.0F : 0.0F));
        player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.THUNDER_LEVEL_CHANGE, level.isThundering() ? 1.0F : 0.0F));
    }

    private SessionOwner sessionOwner(ServerPlayer player) {
        return new SessionOwner() {
            @Override
            public String getName() {
                return player.getGameProfile().getName();
            }

            @Override
            public UUID getUniqueId() {
                return player.getUUID();
            }
        };
    }

    // Posts a cancellable event; true when a handler cancelled it.
    private boolean post(Event event) {
        return ((ICancellableEvent) NeoForge.EVENT_BUS.post(event)).isCanceled();
    }

    // Prints what became of an action; returns whether it was denied.
    private boolean report(String action, boolean denied) {
        server.print(action + (denied ? ": denied" : ": done"));
        return denied;
    }

    // Sets the block, posts the event about it, and puts the old block back when a handler cancels it.
    private void setBlock(String action, BlockPos pos, String id, Event event) {
        BlockState old = level.getBlockState(pos);
        level.setBlockAndUpdate(pos, block(id).defaultBlockState());
        if (report(action, post(event))) {
            level.setBlockAndUpdate(pos, old);
        }
    }

    // Moves a player or entity from where it stood to X Y Z (words 2 to 4), then runs one tick.
    private void moveAndTick(Entity entity, String label, String[] w) {
        entity.setOldPos();
        setPos(entity, w, 2);
        tick(1);
        server.print(label + " " + where(entity));
    }

    private static void setPos(Entity entity, String[] w, int from) {
        entity.setPos(Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private Entity entity(String ref) {
        Entity entity = entities.get(Integer.parseInt(ref.substring(1)));
        if (entity == null) {
            throw new IllegalArgumentException("no entity " + ref);
        }
        return entity;
    }

    private Block block(String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + id);
        }
        return block;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static String where(Entity entity) {
        return entity.isRemoved() ? "removed" : String.format(Locale.ROOT, "at %.1f %.1f %.1f", entity.position().x, entity.position().y, entity.position().z);
    }
}
