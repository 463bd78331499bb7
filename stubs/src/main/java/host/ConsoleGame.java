// Stand-in for the Minecraft 1.20.1 client, its integrated server and Forge's mod loader: a console game that loads the mod.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.solrovex.gd656peek.network.PeekNetworking;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ConsoleGame {
    public static Path gameDir;
    public static MinecraftServer server;
    /** The server side of the player whose client runs here; null on a dedicated server. */
    public static ServerPlayer localPlayer;
    /** The player whose client sends the next client-to-server packet. */
    public static ServerPlayer sender;
    /** Packets for players with no client here, by name. */
    public static final Map<String, Integer> dropped = new TreeMap<>();

    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private static final StringBuilder LOG = new StringBuilder();
    private static final Map<Bus, List<Method>> LISTENERS = new EnumMap<>(Bus.class);
    private static final Map<ModConfig, CommentedFileConfig> CONFIG_FILES = new LinkedHashMap<>();
    private static final Map<ModConfig, byte[]> CONFIG_CONTENTS = new HashMap<>();
    private static CommandDispatcher<CommandSourceStack> clientCommands;
    private static CommandDispatcher<CommandSourceStack> serverCommands;
    private static int opLevel = 4;

    private ConsoleGame() {
    }

    public static void main(String[] args) throws Exception {
        start(Path.of("run"), Arrays.asList(args).contains("--server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("quit"); line = in.readLine()) {
            command(line);
        }
    }

    /** Loads the mod and starts the game; the mod's statics allow this once per JVM. */
    public static synchronized void start(Path dir, boolean dedicated) throws Exception {
        gameDir = dir;
        FMLEnvironment.dist = dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        loadMod();
        if (!dedicated) {
            loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
            clientCommands = new CommandDispatcher<>();
            post(Bus.FORGE, new RegisterClientCommandsEvent(clientCommands));
        }
        server = new MinecraftServer(dir.resolve("world"));
        loadConfigs(ModConfig.Type.SERVER, server.m_129843_(LevelResource.f_78182_).resolve("serverconfig"));
        serverCommands = new CommandDispatcher<>();
        post(Bus.FORGE, new RegisterCommandsEvent(serverCommands));
        print("gd656peek loaded on a " + (dedicated ? "dedicated server" : "client with its integrated server"));
        if (!dedicated) {
            localPlayer = new ServerPlayer("Dev");
            sender = localPlayer;
            join(localPlayer);
        }
    }

    /** Runs one console line and returns what it printed. */
    public static synchronized String command(String line) {
        int start = LOG.length();
        try {
            run(line.trim().split("\\s+"), line.trim());
        } catch (Exception e) {
            print("Error: " + e);
        }
        return LOG.substring(start);
    }

    public static void print(String text) {
        LOG.append(text).append('\n');
        OUT.println(text);
    }

    private static void run(String[] words, String line) throws Exception {
        switch (words[0]) {
            case "op" -> opLevel = Integer.parseInt(words[1]);
            case "join" -> join(new ServerPlayer(words[1]));
            case "leave" -> {
                ServerPlayer player = player(words[1]);
                post(Bus.FORGE, new PlayerEvent.PlayerLoggedOutEvent(player));
                server.m_6846_().m_11314_().remove(player);
                player.removed = true;
            }
            case "as" -> {
                sender = player(words[1]);
                PeekNetworking.sendPeekInput(Float.parseFloat(words[2]), Integer.parseInt(words[3]),
                        words.length > 4 && words[4].equals("auto"));
                sender = localPlayer;
            }
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    tick();
                }
                print("packets to players without a client here: " + dropped);
            }
            default -> {
                if (!line.startsWith("/")) {
                    print("Unknown command: " + line);
                } else if (!runCommand(clientCommands, line.substring(1), null)) {
                    runCommand(serverCommands, line.substring(1), server);
                }
            }
        }
    }

    /** A line goes to the client's commands when it parses there in full, else to the server's. */
    private static boolean runCommand(CommandDispatcher<CommandSourceStack> dispatcher, String input, MinecraftServer on) {
        try {
            if (dispatcher == null) {
                return false;
            }
            dispatcher.execute(input, new CommandSourceStack(opLevel, on));
            return true;
        } catch (CommandSyntaxException e) {
            if (on != null) {
                print(e.getMessage());
            }
            return false;
        }
    }

    private static void join(ServerPlayer player) throws Exception {
        server.m_6846_().m_11314_().add(player);
        post(Bus.FORGE, new PlayerEvent.PlayerLoggedInEvent(player));
        print(player.name + " joined the game");
    }

    private static ServerPlayer player(String name) {
        return server.m_6846_().m_11314_().stream().filter(player -> player.name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    private static void tick() throws Exception {
        for (TickEvent.Phase phase : TickEvent.Phase.values()) {
            post(Bus.FORGE, new TickEvent.ServerTickEvent(phase, server));
        }
        for (Map.Entry<ModConfig, CommentedFileConfig> entry : CONFIG_FILES.entrySet()) {
            ModConfig config = entry.getKey();
            if (!Arrays.equals(Files.readAllBytes(entry.getValue().getNioPath()), CONFIG_CONTENTS.get(config))) {
                try {
                    readConfig(config, entry.getValue());
                    post(Bus.MOD, new ModConfigEvent.Reloading(config));
                } catch (RuntimeException e) {
                    CONFIG_CONTENTS.put(config, Files.readAllBytes(entry.getValue().getNioPath()));
                    print(config.getFileName() + " could not be read: " + e.getMessage());
                }
            }
        }
    }

    private static void loadConfigs(ModConfig.Type type, Path dir) throws Exception {
        Files.createDirectories(dir);
        for (ModConfig config : ModLoadingContext.get().configs) {
            if (config.getType() == type) {
                CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(config.getFileName())).sync()
                        .preserveInsertionOrder().build();
                CONFIG_FILES.put(config, file);
                readConfig(config, file);
                post(Bus.MOD, new ModConfigEvent.Loading(config));
            }
        }
    }

    private static void readConfig(ModConfig config, CommentedFileConfig file) throws Exception {
        file.load();
        config.getSpec().setConfig(file);
        CONFIG_CONTENTS.put(config, Files.readAllBytes(file.getNioPath()));
    }

    /** Reads the mod id from mods.toml, scans the mod's classes, subscribes its listeners and constructs it. */
    private static void loadMod() throws Exception {
        URL modsToml = ConsoleGame.class.getClassLoader().getResource("META-INF/mods.toml");
        String modId;
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            modId = mods.get(0).get("modId");
        }
        ModLoadingContext.get().modId = modId;
        String modClass = null;
        List<Object[]> subscribers = new ArrayList<>();
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(Path.of(modsToml.toURI()).getParent().getParent())) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : classFiles) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
                    values.put((String) annotation.values.get(i), annotation.values.get(i + 1));
                }
                String name = node.name.replace('/', '.');
                if (annotation.desc.equals("Lnet/minecraftforge/fml/common/Mod;") && modId.equals(values.get("value"))) {
                    modClass = name;
                }
                if (annotation.desc.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")
                        && modId.equals(values.get("modid"))) {
                    List<?> dists = (List<?>) values.get("value");
                    if (dists == null || dists.stream().anyMatch(dist -> ((String[]) dist)[1].equals(FMLEnvironment.dist.name()))) {
                        subscribers.add(new Object[] {name, ((String[]) values.getOrDefault("bus", new String[] {"", "FORGE"}))[1]});
                    }
                }
            }
        }
        Class.forName(modClass).getConstructor().newInstance();
        for (Object[] subscriber : subscribers) {
            for (Method method : Class.forName((String) subscriber[0]).getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                    method.setAccessible(true);
                    LISTENERS.computeIfAbsent(Bus.valueOf((String) subscriber[1]), bus -> new ArrayList<>()).add(method);
                }
            }
        }
    }

    /** A listener gets every event assignable to its parameter. */
    private static void post(Bus bus, Object event) throws Exception {
        for (Method listener : LISTENERS.getOrDefault(bus, List.of())) {
            if (listener.getParameterTypes()[0].isInstance(event)) {
                listener.invoke(null, event);
            }
        }
    }
}
