/*
 * Holds the server-side peek settings: a ranged lateral offset and a key-peek switch in a Forge
 * spec, copied into static fields by bake. The nested Events handlers bake when the mod bus loads
 * or reloads this spec, and reloadFromDisk reads the world's serverconfig TOML directly.
 * offsetForDirection turns a signed lean direction into a lateral offset, using the baked
 * playerLateralOffset.
 */
package org.solrovex.gd656peek;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ServerConfig {

    private ServerConfig() {}

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    private static final ForgeConfigSpec.DoubleValue PLAYER_LATERAL_OFFSET_CONFIG = BUILDER
            .comment("玩家实体侧头偏移格数")
            .defineInRange("playerLateralOffset", 0.6, 0.0, 3.0);
    private static final ForgeConfigSpec.BooleanValue KEY_PEEK_ENABLED_CONFIG = BUILDER
            .comment("是否启用按键探头")
            .define("keyPeekEnabled", true);
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    public static double playerLateralOffset;
    public static boolean keyPeekEnabled;

    /**
     * The handlers sit in a nested class with its own mod-bus registration. They compare spec
     * identity because events for Config.SPEC arrive here too.
     */
    @Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Events {
        private Events() {}

        @SubscribeEvent
        static void onLoad(final ModConfigEvent event) {
            if (event.getConfig().getSpec() == SPEC) {
                bake();
            }
        }

        @SubscribeEvent
        static void onReload(final ModConfigEvent.Reloading event) {
            if (event.getConfig().getSpec() == SPEC) {
                bake();
            }
        }
    }

    private static void bake() {
        playerLateralOffset = PLAYER_LATERAL_OFFSET_CONFIG.get();
        keyPeekEnabled = KEY_PEEK_ENABLED_CONFIG.get();
    }

    /**
     * Only the sign of direction matters. With offset 0.6, direction -1 or -5 gives 0.6, direction
     * 2 gives -0.6, and 0 gives 0.0.
     */
    public static float offsetForDirection(int direction) {
        if (direction < 0) {
            return (float) playerLateralOffset;
        }
        if (direction > 0) {
            return -(float) playerLateralOffset;
        }
        return 0.0f;
    }

    /**
     * A null server returns false at once. Otherwise the TOML is resolved under "serverconfig" in
     * the directory server.m_129843_ returns for LevelResource.f_78182_, and missing parent
     * directories are created. The file is then loaded into SPEC and baked, and the method returns
     * false if any of those steps throws.
     */
    public static boolean reloadFromDisk(MinecraftServer server) {
        if (server == null) {
            return false;
        }
        Path configPath = server.m_129843_(LevelResource.f_78182_).resolve("serverconfig").resolve("gd656peek-server.toml");
        try {
            Files.createDirectories(configPath.getParent());
            try (CommentedFileConfig config = CommentedFileConfig.builder(configPath).sync().build()) {
                config.load();
                SPEC.setConfig(config);
                bake();
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
