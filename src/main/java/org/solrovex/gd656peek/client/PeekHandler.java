/*
 * Drives peeking on the client. Each client tick it takes a direction from the peek keys, or from
 * a corner test built on block ray casts when the keys give none. It eases the local lean toward
 * that direction for the camera roll, and sends the input only when it changes. Broadcast states
 * are kept per player and applied to player models as a shift and roll, pushed in
 * onRenderPlayerPre and popped in onRenderPlayerPost.
 */
package org.solrovex.gd656peek.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.solrovex.gd656peek.Config;
import org.solrovex.gd656peek.network.PeekNetworking;

/**
 * Client side of peeking. PeekNetworking reaches the two update methods by name.
 */
@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PeekHandler {
    // Default keys Z and C (GLFW key codes).
    private static final KeyMapping PEEK_LEFT = new KeyMapping("key.gd656peek.peek_left", 90, "key.categories.gd656peek");
    private static final KeyMapping PEEK_RIGHT = new KeyMapping("key.gd656peek.peek_right", 67, "key.categories.gd656peek");
    /**
     * One tick at 20 ticks a second; divided by the animation duration it gives the lean's largest
     * change per tick.
     */
    private static final double TICK_SECONDS = 0.05;
    /**
     * Corner rays reach one block, so a farther wall never starts an automatic peek.
     */
    private static final double CORNER_RAY_LENGTH = 1.0;
    // Angle and offset of each player, as the server last broadcast them.
    private static final Map<UUID, float[]> REMOTE_STATES = new ConcurrentHashMap<>();

    // The server's defaults until its config arrives.
    private static float serverLateralOffset = 0.6f;
    private static boolean serverKeyPeekEnabled = true;

    /**
     * Key direction, -1, 0 or 1; it is kept while both keys are held unless Config.dualPeekResets
     * is set.
     */
    private static int manualDirection;
    private static int toggledDirection;
    // The local lean, from -1 (fully left) to 1 (fully right).
    private static float lean;
    /**
     * Last values sent; starting at 0, 0 and false, nothing goes out until the input first
     * differs.
     */
    private static int sentDirection;
    private static float sentAngle;
    private static boolean sentAutomatic;

    private PeekHandler() {
    }

    public static void updateServerConfigSnapshot(float playerLateralOffset, boolean keyPeekEnabled) {
        serverLateralOffset = playerLateralOffset;
        serverKeyPeekEnabled = keyPeekEnabled;
    }

    public static void updateRemotePeekState(UUID playerId, float currentAngleDeg, float currentOffset) {
        REMOTE_STATES.put(playerId, new float[] {currentAngleDeg, currentOffset});
    }

    /**
     * Acts only at the END phase with a local player; the corner test runs only when the keys give
     * 0.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (event.phase != TickEvent.Phase.END || player == null) {
            return;
        }
        int direction = readManualDirection();
        boolean automatic = false;
        if (direction == 0) {
            direction = autoPeekDirection(player);
            automatic = direction != 0;
        }

        // A zero duration makes the step infinite, so the lean reaches its direction at once.
        float step = (float) (TICK_SECONDS / Config.leanAnimationDuration);
        // Lean changes by at most one step a tick: a 0.3 s duration makes the step 1/6, so a left
        // peek from 0 reaches -1 on the sixth tick.
        lean += Mth.m_14036_(direction - lean, -step, step);

        // The target angle is sent, not the eased one, so editing Config.leanAngle mid-peek also
        // causes a send.
        float angle = direction * (float) Config.leanAngle;
        if (direction != sentDirection || angle != sentAngle || automatic != sentAutomatic) {
            PeekNetworking.sendPeekInput(angle, direction, automatic);
            sentDirection = direction;
            sentAngle = angle;
            sentAutomatic = automatic;
        }
    }

    /**
     * Drains the presses queued since the last tick; returns 0 whenever the server has key peeking
     * off.
     */
    private static int readManualDirection() {
        boolean leftDown = PEEK_LEFT.m_90857_();
        boolean rightDown = PEEK_RIGHT.m_90857_();
        boolean bothDown = leftDown && rightDown;
        // Presses are always consumed; in toggle mode each one turns its side on or off.
        boolean toggles = Config.isToggleMode() && !bothDown;
        // In toggle mode each queued press flips once, so two left presses within one tick turn
        // the left peek on and off again.
        while (PEEK_LEFT.m_90859_()) {
            if (toggles) toggledDirection = toggledDirection == -1 ? 0 : -1;
        }
        while (PEEK_RIGHT.m_90859_()) {
            if (toggles) toggledDirection = toggledDirection == 1 ? 0 : 1;
        }
        // In hold mode only one key can be down here; with both down and no reset, manualDirection
        // keeps its last value, the side held first.
        if (!bothDown) {
            manualDirection = Config.isToggleMode() ? toggledDirection : leftDown ? -1 : rightDown ? 1 : 0;
        } else if (Config.dualPeekResets) {
            manualDirection = 0;
            toggledDirection = 0;
        }
        return serverKeyPeekEnabled ? manualDirection : 0;
    }

    // A wall ahead whose end is on one side: peek to that side, when posture and aim allow it.
    private static int autoPeekDirection(LocalPlayer player) {
        // m_6047_ picks which posture setting applies; a failing check returns 0 before any ray is
        // cast.
        boolean postureAllowed = player.m_6047_() ? Config.autoPeekAllowCrouch : Config.autoPeekAllowStanding;
        if (!postureAllowed || (Config.autoPeekRequireAim && !isAiming(player))) {
            return 0;
        }
        double yaw = Math.toRadians(player.m_146908_());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw)).m_82490_(CORNER_RAY_LENGTH);
        // The player's left, the side a positive offset moves the model to.
        Vec3 left = new Vec3(Math.cos(yaw), 0, Math.sin(yaw)).m_82490_(serverLateralOffset);
        Vec3 eye = player.m_146892_();
        if (!isBlocked(player, eye, forward)) {
            return 0;
        }
        // Facing +Z from x 0.5 with a 0.6 offset, side rays start at x 1.1 and -0.1; blocks ahead
        // at x -1 and 0 leave only the left clear, giving -1.
        boolean leftClear = !isBlocked(player, eye.m_82549_(left), forward);
        boolean rightClear = !isBlocked(player, eye.m_82549_(left.m_82490_(-1)), forward);
        return leftClear == rightClear ? 0 : leftClear ? -1 : 1;
    }

    private static boolean isBlocked(LocalPlayer player, Vec3 from, Vec3 ray) {
        // Only a BLOCK hit against collision shapes counts; fluids are ignored and a miss gives
        // false.
        ClipContext context = new ClipContext(from, from.m_82549_(ray), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        return player.m_9236_().m_45547_(context).m_6662_() == HitResult.Type.BLOCK;
    }

    // TACZ is optional, so it is reached by reflection; without it the player never aims.
    private static boolean isAiming(LocalPlayer player) {
        // Looked up again on every call; any exception, a missing class included, yields false.
        try {
            Class<?> operator = Class.forName("com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator");
            Object gunOperator = operator.getMethod("fromLocalPlayer", LocalPlayer.class).invoke(null, player);
            return (boolean) operator.getMethod("isAim").invoke(gunOperator);
        } catch (Exception ignored) {
            return false;
        }
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // m_90612_ of the camera type picks the full lean angle; otherwise the third-person angle
        // times Config.THIRD_PERSON_ROLL_MULT applies.
        boolean firstPerson = Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
        double angle = firstPerson ? Config.leanAngle : Config.thirdPersonLeanAngle * Config.THIRD_PERSON_ROLL_MULT;
        event.setRoll(lean * (float) angle);
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        float[] state = REMOTE_STATES.get(player.m_20148_());
        if (state == null) return;
        float bodyYaw = (float) Math.toRadians(player.f_20883_);
        // Only the angle passes through Mth.m_14036_ with this limit; the broadcast offset is
        // applied as sent.
        float leanLimit = (float) Config.PLAYER_LEAN_ANGLE;
        PoseStack poseStack = event.getPoseStack();
        // Popped in onRenderPlayerPost, which checks the same map, matching the early return
        // above.
        poseStack.m_85836_();
        // Shifts and leans in the body-yaw frame, whose +X is the model's left, then turns back.
        poseStack.m_252781_(new Quaternionf().rotationY(-bodyYaw));
        poseStack.m_85837_(state[1], 0, 0);
        poseStack.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(Mth.m_14036_(state[0], -leanLimit, leanLimit))));
        poseStack.m_252781_(new Quaternionf().rotationY(bodyYaw));
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        if (REMOTE_STATES.containsKey(event.getEntity().m_20148_())) {
            event.getPoseStack().m_85849_();
        }
    }

    /**
     * RegisterKeyMappingsEvent fires on the mod bus, hence this separate subscriber.
     */
    @Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class KeyRegistration {
        private KeyRegistration() {
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(PEEK_LEFT);
            event.register(PEEK_RIGHT);
        }
    }
}
