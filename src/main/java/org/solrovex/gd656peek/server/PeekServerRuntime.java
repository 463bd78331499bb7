/*
 * Keeps each peeking player's lean state on the server and eases it toward the client's requested
 * target every server tick. Client input only sets targets in STATES; onServerTick moves the
 * current angle and offset, broadcasts them through PeekNetworking, and drops entries for players
 * no longer found, removed, failing the status check, or idle for 80 ticks. Config reloads and
 * logins push the server settings to clients, and key-driven peeking is forced to neutral whenever
 * the config disables it, while automatic input still passes.
 */
package org.solrovex.gd656peek.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.solrovex.gd656peek.ServerConfig;
import org.solrovex.gd656peek.network.PeekNetworking;

@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PeekServerRuntime {
    private static final float MAX_ANGLE_DEG = 30.0f;
    private static final float EASING = 0.34f;
    /**
     * Concurrent map, so entries can be removed while onServerTick iterates and added by packet
     * handlers.
     */
    private static final Map<UUID, ServerPeekState> STATES = new ConcurrentHashMap<>();

    private PeekServerRuntime() {
    }

    public static void handleClientInput(ServerPlayer player, float targetAngleDeg, int targetDirection, boolean automatic) {
        // Input from a null player or one failing either status check is dropped and creates no
        // state.
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return;
        }

        int direction = Mth.m_14045_(targetDirection, -1, 1);
        // Automatic input counts only with a nonzero direction; for example automatic=true with
        // direction 0 is treated as key input, so with keyPeekEnabled off it is neutralised.
        boolean isAutomaticInput = automatic && direction != 0;
        if (!isAutomaticInput && !ServerConfig.keyPeekEnabled) {
            direction = 0;
            targetAngleDeg = 0.0f;
        }
        if (direction == 0) {
            targetAngleDeg = 0.0f;
        }

        ServerPeekState state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new ServerPeekState());
        state.targetDirection = direction;
        // Example: direction 1 with a requested 45 is clamped to 30; a neutral direction forces 0.
        state.targetAngleDeg = direction == 0 ? 0.0f : Mth.m_14036_(targetAngleDeg, -MAX_ANGLE_DEG, MAX_ANGLE_DEG);
        state.automaticInput = isAutomaticInput;
        // Fresh input resets the idle counter so an active entry is not removed.
        state.idleTicks = 0;
    }

    public static void handleServerConfigReload(MinecraftServer server) {
        for (ServerPeekState state : STATES.values()) {
            if (!ServerConfig.keyPeekEnabled && !state.automaticInput) {
                state.targetDirection = 0;
                state.targetAngleDeg = 0.0f;
            }
        }
        PeekNetworking.broadcastServerConfig(server);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PeekNetworking.sendServerConfig(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            STATES.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick in the END phase and skips all work when no player has state.
        if (event.phase != TickEvent.Phase.END || STATES.isEmpty()) {
            return;
        }

        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        for (Map.Entry<UUID, ServerPeekState> entry : STATES.entrySet()) {
            UUID playerId = entry.getKey();
            ServerPeekState state = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null || player.m_213877_() || !player.m_6084_()) {
                STATES.remove(playerId);
                continue;
            }

            updatePlayerState(player, state);
            if (state.shouldRemove()) {
                STATES.remove(playerId);
            }
        }
    }

    private static void updatePlayerState(ServerPlayer player, ServerPeekState state) {
        if (player.m_5833_()) {
            state.targetDirection = 0;
            state.targetAngleDeg = 0.0f;
            state.automaticInput = false;
        } else if (!ServerConfig.keyPeekEnabled && !state.automaticInput) {
            state.targetDirection = 0;
            state.targetAngleDeg = 0.0f;
        }

        // The offset target depends only on direction; the angle target is eased separately.
        float targetOffset = ServerConfig.offsetForDirection(state.targetDirection);
        float previousAngle = state.currentAngleDeg;
        float previousOffset = state.currentOffset;

        state.currentAngleDeg = approach(state.currentAngleDeg, state.targetAngleDeg);
        state.currentOffset = approach(state.currentOffset, targetOffset);

        // Moves under 0.0005 do not trigger an immediate broadcast.
        if (Math.abs(state.currentAngleDeg - previousAngle) > 0.0005f
                || Math.abs(state.currentOffset - previousOffset) > 0.0005f) {
            state.changed = true;
        }

        if (Math.abs(state.targetAngleDeg) < 0.001f
                && Math.abs(state.currentAngleDeg) < 0.001f
                && Math.abs(targetOffset) < 0.001f
                && Math.abs(state.currentOffset) < 0.001f) {
            state.idleTicks++;
        } else {
            state.idleTicks = 0;
        }

        state.broadcastTicks++;
        // Broadcasts whenever the state moved, and otherwise at least every 10 ticks as a refresh.
        if (state.changed || state.broadcastTicks >= 10) {
            PeekNetworking.broadcastPeekState(player, state.currentAngleDeg, state.currentOffset);
            state.broadcastTicks = 0;
            state.changed = false;
        }
    }

    private static float approach(float current, float target) {
        float next = Mth.m_14179_(EASING, current, target);
        // Once within 0.0005 of the target the value snaps to it, so easing ends exactly on the
        // target and the idle check can see zero.
        if (Math.abs(next - target) < 0.0005f) {
            return target;
        }
        return next;
    }

    private static final class ServerPeekState {
        private int targetDirection;
        private float targetAngleDeg;
        private float currentAngleDeg;
        private float currentOffset;
        private boolean automaticInput;
        private boolean changed;
        private int broadcastTicks;
        private int idleTicks;

        private boolean shouldRemove() {
            // 80 idle ticks at neutral before the entry is dropped; new input recreates it through
            // computeIfAbsent.
            return idleTicks >= 80;
        }
    }
}
