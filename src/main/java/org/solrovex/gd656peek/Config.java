/*
 * Builds a Forge config spec with three ranged doubles, four booleans and a validated mode string,
 * then copies their current values into public static fields through bake. Bake runs when the mod
 * bus delivers a load or reload event for this spec, or when reloadFromDisk reads the client TOML
 * file directly. Other code reads the static fields rather than the spec entries, so a value only
 * takes effect once a bake has run.
 */
package org.solrovex.gd656peek;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Config {

    private Config() {}

    /**
     * Static initializers run top to bottom, so every define call on this builder must come before
     * SPEC is built at the SPEC field. An entry defined after that point would not be part of
     * SPEC.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.DoubleValue LEAN_ANGLE_CONFIG = BUILDER
            .comment("侧头角度")
            .defineInRange("leanAngle", 15.0, 0.0, 30.0);

    private static final ForgeConfigSpec.DoubleValue THIRD_PERSON_LEAN_ANGLE_CONFIG = BUILDER
            .comment("第三人称侧头角度（摄像机滚转）")
            .defineInRange("thirdPersonLeanAngle", 15.0, 0.0, 30.0);

    private static final ForgeConfigSpec.DoubleValue LEAN_ANIMATION_DURATION_CONFIG = BUILDER
            .comment("侧头动画总时长")
            .defineInRange("leanAnimationDuration", 0.3, 0.0, 5.0);

    private static final ForgeConfigSpec.BooleanValue AUTO_PEEK_ALLOW_STANDING_CONFIG = BUILDER
            .comment("是否启用站立时自动侧头")
            .define("autoPeekAllowStanding", false);

    private static final ForgeConfigSpec.BooleanValue AUTO_PEEK_REQUIRE_AIM_CONFIG = BUILDER
            .comment("是否仅在开镜时触发自动侧头（检测 TACZ 开镜状态）")
            .define("autoPeekRequireAim", true);

    private static final ForgeConfigSpec.BooleanValue AUTO_PEEK_ALLOW_CROUCH_CONFIG = BUILDER
            .comment("是否启用下蹲时触发自动侧头")
            .define("autoPeekAllowCrouch", true);

    private static final ForgeConfigSpec.BooleanValue DUAL_PEEK_RESETS_CONFIG = BUILDER
            .comment("是否启用同时按下双 Peek 键回正")
            .define("dualPeekResets", false);

    /**
     * The validator accepts only a String equal to an enum id after lowercasing. For example,
     * "Toggle" passes and "press" does not.
     */
    private static final ForgeConfigSpec.ConfigValue<String> PEEK_INPUT_MODE_CONFIG = BUILDER
            .comment("探头切换模式，可选值：hold（长按）、toggle（切换）")
            .define("peekInputMode", PeekInputMode.HOLD.id,
                    it -> it instanceof String value && PeekInputMode.isValid(value));

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    public enum PeekInputMode {
        HOLD("hold"),
        TOGGLE("toggle");

        private final String id;

        PeekInputMode(String id) {
            this.id = id;
        }

        /**
         * Lowercasing uses Locale.ROOT so matching does not depend on the default locale. Null and
         * unknown ids both fall back to HOLD. For example, "TOGGLE" gives TOGGLE and "press" gives
         * HOLD.
         */
        public static PeekInputMode fromId(String id) {
            String normalized = id == null ? HOLD.id : id.toLowerCase(Locale.ROOT);
            for (PeekInputMode mode : values()) {
                if (mode.id.equals(normalized)) {
                    return mode;
                }
            }
            return HOLD;
        }

        /**
         * Matches the same way as fromId but reports a miss instead of defaulting. Null becomes an
         * empty string, which matches no id.
         */
        public static boolean isValid(String id) {
            String normalized = id == null ? "" : id.toLowerCase(Locale.ROOT);
            for (PeekInputMode mode : values()) {
                if (mode.id.equals(normalized)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * These fields keep Java defaults (0.0 and false) until the first bake, while peekInputMode
     * starts as HOLD.
     */
    public static double leanAngle;
    public static double thirdPersonLeanAngle;
    public static double leanAnimationDuration;
    public static boolean autoPeekAllowStanding;
    public static boolean autoPeekRequireAim;
    public static boolean autoPeekAllowCrouch;
    public static boolean dualPeekResets;
    public static PeekInputMode peekInputMode = PeekInputMode.HOLD;

    public static final double FIRST_PERSON_ROLL_MULT = 55.0;
    public static final double THIRD_PERSON_ROLL_MULT = 0.7;
    public static final double THIRD_PERSON_SHIFT_BLOCKS_MAX = 0.15;
    public static final double PLAYER_LEAN_ANGLE = 15.0;

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // The spec is compared by identity because this handler receives the mod's config events
        // for any spec, including ServerConfig.SPEC.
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

    /**
     * Reads each spec entry once into its field. The mode string goes through fromId, so a
     * mixed-case value such as "TOGGLE" still produces an enum constant.
     */
    private static void bake() {
        leanAngle = LEAN_ANGLE_CONFIG.get();
        thirdPersonLeanAngle = THIRD_PERSON_LEAN_ANGLE_CONFIG.get();
        leanAnimationDuration = LEAN_ANIMATION_DURATION_CONFIG.get();
        autoPeekAllowStanding = AUTO_PEEK_ALLOW_STANDING_CONFIG.get();
        autoPeekRequireAim = AUTO_PEEK_REQUIRE_AIM_CONFIG.get();
        autoPeekAllowCrouch = AUTO_PEEK_ALLOW_CROUCH_CONFIG.get();
        dualPeekResets = DUAL_PEEK_RESETS_CONFIG.get();
        peekInputMode = PeekInputMode.fromId(PEEK_INPUT_MODE_CONFIG.get());
    }

    public static boolean isToggleMode() {
        return peekInputMode == PeekInputMode.TOGGLE;
    }

    /**
     * Parent directories are created first so a missing config folder does not cause a failure.
     * The file is loaded into a synced file config, which is attached to SPEC and then baked.
     * Returns true when every step completes, and false if any step throws.
     */
    public static boolean reloadFromDisk() {
        Path configPath = FMLPaths.CONFIGDIR.get().resolve("gd656peek-client.toml");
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
