// Stand-in for the Minecraft 1.20.1 client, its integrated server and Forge's mod loader: a console game that loads the mod.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

import org.joml.Vector3f;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.*;
import org.solrovex.gd656peek.network.PeekNetworking;

import net.minecraft.client.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.*;
import net.minecraftforge.event.*;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.*;

public final class ConsoleGame {
    public static Path gameDir;
    public static MinecraftServer server;
    // The player whose client runs here (none on a dedicated server); the one whose client sends.
    public static ServerPlayer localPlayer;
    public static ServerPlayer sender;
    public static final Map<String, Integer> dropped = new TreeMap<>();

    private static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);
    private static final StringBuilder LOG = new StringBuilder();
    private static final Map<Bus, List<Method>> LISTENERS = new EnumMap<>(Bus.class);
    private static final Map<ModConfig, CommentedFileConfig> CONFIG_FILES = new HashMap<>();
    private static final Map<ModConfig, String> CONFIG_TEXTS = new HashMap<>();
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    private static CommandDispatcher<CommandSourceStack> clientCommands;
    private static CommandDispatcher<CommandSourceStack> serverCommands;
    private static Minecraft minecraft;
    private static int opLevel = 4;

    public static void main(String[] args) throws Exception {
        start(Path.of("run"), List.of(args).contains("--server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("quit"); line = in.readLine()) {
            command(line);
        }
    }

    // The mod's statics allow one load a JVM.
    public static void start(Path dir, boolean dedicated) throws Exception {
        gameDir = dir;
        FMLEnvironment.dist = dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        URL modsToml = ConsoleGame.class.getResource("/META-INF/mods.toml");
        loadMod(modsToml);
        if (!dedicated) {
            post(Bus.MOD, new RegisterKeyMappingsEvent(KEYS));
            loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
            post(Bus.FORGE, new RegisterClientCommandsEvent(clientCommands = new CommandDispatcher<>()));
            minecraft = Minecraft.m_91087_();
        }
        server = new MinecraftServer(dir.resolve("world"));
        loadConfigs(ModConfig.Type.SERVER, server.m_129843_(LevelResource.f_78182_).resolve("serverconfig"));
        post(Bus.FORGE, new RegisterCommandsEvent(serverCommands = new CommandDispatcher<>()));
        print("gd656peek loaded on the " + FMLEnvironment.dist);
        if (!dedicated) {
            String lang = new String(ConsoleGame.class.getResourceAsStream("/assets/gd656peek/lang/en_us.json").readAllBytes(), StandardCharsets.UTF_8);
            for (KeyMapping key : KEYS) {
                print("key " + (char) key.key + ": " + lang.replaceAll("(?s).*\"" + key.name + "\": \"([^\"]*).*", "$1"));
            }
            minecraft.f_91074_ = new LocalPlayer("Dev");
            minecraft.f_91074_.position = new Vec3(0.5, 64, 0.5);
            minecraft.f_91074_.level = new Level();
            sender = localPlayer = new ServerPlayer("Dev");
            join(localPlayer);
        }
    }

    public static String command(String line) {
        int start = LOG.length();
        try {
            run(line.trim().split("\\s+"), line.trim());
        } catch (Exception e) {
            print(e.toString());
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
                // Input for other players goes through this process by switching sender; in
                // Minecraft each player's own client sends it.
                PeekNetworking.sendPeekInput(Float.parseFloat(words[2]), Integer.parseInt(words[3]), line.endsWith(" auto"));
                sender = localPlayer;
            }
            case "press", "release" -> {
                for (KeyMapping key : KEYS) {
                    if (key.key == Character.toUpperCase(words[1].charAt(0))) {
                        key.clicks += words[0].equals("press") && !key.down ? 1 : 0;
                        key.down = words[0].equals("press");
                    }
                }
            }
            case "crouch" -> minecraft.f_91074_.crouching = words[1].equals("on");
            case "aim" -> minecraft.f_91074_.aiming = words[1].equals("on");
            case "block" -> minecraft.f_91074_.level.solidBlocks.add(Stream.of(words).skip(1).map(Integer::valueOf).toList());
            case "camera" -> minecraft.f_91066_.cameraType = words[1].equals("third") ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON;
            case "tick" -> tick(Integer.parseInt(words[1]));
            default -> {
                if (!line.startsWith("/")) {
                    print("Unknown command: " + line);
                } else if (clientCommands == null || !runCommand(clientCommands, line.substring(1), null)) {
                    runCommand(serverCommands, line.substring(1), server);
                }
            }
        }
    }

    private static boolean runCommand(CommandDispatcher<CommandSourceStack> dispatcher, String input, MinecraftServer on) {
        try {
            dispatcher.execute(input, new CommandSourceStack(opLevel, on));
            return true;
        } catch (CommandSyntaxException e) {
            if (on != null) print(e.getMessage());
            return false;
        }
    }

    private static void join(ServerPlayer player) throws Exception {
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        player.position = new Vec3(0.5 + 2 * players.size(), 64, 0.5);
        players.add(player);
        post(Bus.FORGE, new PlayerEvent.PlayerLoggedInEvent(player));
        print(player.name + " joined the game");
    }

    private static ServerPlayer player(String name) {
        return server.m_6846_().m_11314_().stream().filter(player -> player.name.equals(name)).findFirst().orElseThrow();
    }

    private static void tick(int ticks) throws Exception {
        for (int i = 0; i < ticks; i++) {
            for (TickEvent.Phase phase : TickEvent.Phase.values()) {
                // Client and server ticks take turns on one thread here; Minecraft runs the
                // integrated server on its own thread.
                if (minecraft != null) post(Bus.FORGE, new TickEvent.ClientTickEvent(phase));
                post(Bus.FORGE, new TickEvent.ServerTickEvent(phase, server));
            }
            // Config files are polled each tick and reloaded when their text changes, where Forge
            // watches the files for changes.
            for (ModConfig config : CONFIG_FILES.keySet()) {
                if (!Files.readString(CONFIG_FILES.get(config).getNioPath()).equals(CONFIG_TEXTS.get(config))) {
                    loadConfig(config, new ModConfigEvent.Reloading(config));
                }
            }
        }
        if (minecraft != null) {
            // The camera event fires once per tick command here, while Minecraft fires it for
            // every rendered frame.
            ViewportEvent.ComputeCameraAngles camera = new ViewportEvent.ComputeCameraAngles();
            post(Bus.FORGE, camera);
            print(String.format(Locale.ROOT, "camera roll %.2f", camera.getRoll()));
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player != localPlayer) {
                    render(player);
                } else if (!minecraft.f_91066_.m_92176_().m_90612_()) {
                    render(minecraft.f_91074_);
                }
            }
        }
        print("packets to players with no client here: " + dropped);
    }

    private static void render(Player player) throws Exception {
        PoseStack poseStack = new PoseStack();
        poseStack.m_85837_(player.position.f_82479_, player.position.f_82480_, player.position.f_82481_);
        // No model is drawn between Pre and Post, unlike Minecraft's renderer; only two points are
        // transformed to read the pose.
        post(Bus.FORGE, new RenderPlayerEvent.Pre(player, poseStack));
        Vector3f feet = poseStack.pose().transformPosition(new Vector3f());
        Vector3f head = poseStack.pose().transformPosition(new Vector3f(0, 1.8f, 0));
        post(Bus.FORGE, new RenderPlayerEvent.Post(player, poseStack));
        print(String.format(Locale.ROOT, "%s feet %.3f %.3f %.3f head %.3f %.3f %.3f",
                player.name, feet.x, feet.y, feet.z, head.x, head.y, head.z));
    }

    private static void loadConfigs(ModConfig.Type type, Path dir) throws Exception {
        Files.createDirectories(dir);
        for (ModConfig config : ModLoadingContext.get().configs) {
            if (config.getType() == type) {
                CONFIG_FILES.put(config, CommentedFileConfig.builder(dir.resolve(config.getFileName())).sync().preserveInsertionOrder().build());
                loadConfig(config, new ModConfigEvent.Loading(config));
            }
        }
    }

    private static void loadConfig(ModConfig config, ModConfigEvent event) throws Exception {
        CommentedFileConfig file = CONFIG_FILES.get(config);
        try {
            file.load();
            config.getSpec().setConfig(file);
            post(Bus.MOD, event);
        } catch (RuntimeException e) {
            print(config.getFileName() + " could not be read: " + e.getMessage());
        }
        CONFIG_TEXTS.put(config, Files.readString(file.getNioPath()));
    }

    // Reads the annotations without loading the classes, so a class for another dist never loads.
    private static void loadMod(URL modsToml) throws Exception {
        List<Config> mods = new TomlParser().parse(modsToml.openStream(), StandardCharsets.UTF_8).get("mods");
        String modId = ModLoadingContext.get().modId = mods.get(0).get("modId");
        List<String[]> subscribers = new ArrayList<>();
        List<Path> classes;
        try (Stream<Path> files = Files.walk(Path.of(modsToml.toURI()).getParent().getParent())) {
            classes = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
                    values.put((String) annotation.values.get(i), annotation.values.get(i + 1));
                }
                String name = node.name.replace('/', '.');
                if (annotation.desc.equals("Lnet/minecraftforge/fml/common/Mod;") && modId.equals(values.get("value"))) {
                    Class.forName(name).getConstructor().newInstance();
                } else if (annotation.desc.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;") && modId.equals(values.get("modid"))) {
                    List<?> dists = (List<?>) values.getOrDefault("value", List.of((Object) new String[] {"", FMLEnvironment.dist.name()}));
                    if (dists.stream().anyMatch(dist -> ((String[]) dist)[1].equals(FMLEnvironment.dist.name()))) {
                        subscribers.add(new String[] {name, ((String[]) values.getOrDefault("bus", new String[] {"", "FORGE"}))[1]});
                    }
                }
            }
        }
        for (String[] subscriber : subscribers) {
            for (Method method : Class.forName(subscriber[0]).getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class)) {
                    method.setAccessible(true);
                    LISTENERS.computeIfAbsent(Bus.valueOf(subscriber[1]), bus -> new ArrayList<>()).add(method);
                }
            }
        }
    }

    /**
     * Listeners are matched by parameter type alone, while Forge's event bus also honours priority
     * and cancellation.
     */
    private static void post(Bus bus, Object event) throws Exception {
        for (Method listener : LISTENERS.getOrDefault(bus, List.of())) {
            if (listener.getParameterTypes()[0].isInstance(event)) {
                listener.invoke(null, event);
            }
        }
    }
}
