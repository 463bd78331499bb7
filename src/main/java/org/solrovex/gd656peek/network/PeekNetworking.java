/*
 * Sets up one Forge SimpleChannel carrying three peek messages: client input sent to the server,
 * and per-player peek state plus server config snapshots sent to clients. register must run before
 * any send so each packet class has its id. Ids come from nextId in registration order, so both
 * sides must register the same list in the same order. Server-bound input goes to
 * PeekServerRuntime, while client-bound packets reach the client PeekHandler by reflection, so
 * this class holds no direct reference to that class.
 */
package org.solrovex.gd656peek.network;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.solrovex.gd656peek.ServerConfig;
import org.solrovex.gd656peek.server.PeekServerRuntime;

public final class PeekNetworking {
    /**
     * Both sides must report exactly this version string; the equals predicates reject a peer on
     * any other protocol, so it has to change whenever a packet layout changes.
     */
    private static final String PROTOCOL = "2";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("gd656peek", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );
    /**
     * Incremented once per registered message: input gets 0, state 1, config 2.
     */
    private static int nextId = 0;
    /**
     * Resolved on first use and then reused; a failed lookup leaves the field null, so the lookup
     * is tried again on the next packet.
     */
    private static Method clientUpdatePeekStateMethod;
    private static Method clientUpdateServerConfigMethod;

    private PeekNetworking() {
    }

    public static void register() {
        CHANNEL.messageBuilder(PeekInputPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PeekInputPacket::encode)
                .decoder(PeekInputPacket::decode)
                .consumerMainThread(PeekNetworking::handleInput)
                .add();

        CHANNEL.messageBuilder(PeekStatePacket.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PeekStatePacket::encode)
                .decoder(PeekStatePacket::decode)
                .consumerMainThread(PeekNetworking::handleState)
                .add();

        CHANNEL.messageBuilder(ServerConfigPacket.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ServerConfigPacket::encode)
                .decoder(ServerConfigPacket::decode)
                .consumerMainThread(PeekNetworking::handleServerConfig)
                .add();
    }

    /**
     * Called on the client; the server clamps direction and angle itself, so these values are
     * requests rather than final state.
     */
    public static void sendPeekInput(float targetAngleDeg, int targetDirection, boolean automatic) {
        CHANNEL.sendToServer(new PeekInputPacket(targetAngleDeg, targetDirection, automatic));
    }

    public static void broadcastPeekState(ServerPlayer source, float currentAngleDeg, float currentOffset) {
        PeekStatePacket packet = new PeekStatePacket(source.m_20148_(), currentAngleDeg, currentOffset);
        // TRACKING_ENTITY_AND_SELF sends to every client tracking this player and to the player
        // itself, so the owner also receives the server-eased state.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> source), packet);
    }

    public static void sendServerConfig(ServerPlayer player) {
        if (player == null) return;
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ServerConfigPacket((float) ServerConfig.playerLateralOffset, ServerConfig.keyPeekEnabled)
        );
    }

    public static void broadcastServerConfig(MinecraftServer server) {
        if (server == null) return;
        // Sends a separate config packet to each player the server lists.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendServerConfig(player);
        }
    }

    private static void handleInput(PeekInputPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        // The sender is null for packets that did not come from a player connection; those are
        // dropped but still marked handled.
        if (sender != null) {
            PeekServerRuntime.handleClientInput(sender, packet.targetAngleDeg, packet.targetDirection, packet.automatic);
        }
        context.setPacketHandled(true);
    }

    private static void handleState(PeekStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The dist check keeps the reflective call into client code from running outside a client
        // distribution.
        if (FMLEnvironment.dist.isClient()) {
            invokeClientPeekStateUpdate(packet.playerId, packet.currentAngleDeg, packet.currentOffset);
        }
        context.setPacketHandled(true);
    }

    private static void handleServerConfig(ServerConfigPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if (FMLEnvironment.dist.isClient()) {
            invokeClientServerConfigUpdate(packet.playerLateralOffset, packet.keyPeekEnabled);
        }
        context.setPacketHandled(true);
    }

    private static void invokeClientPeekStateUpdate(UUID playerId, float currentAngleDeg, float currentOffset) {
        try {
            if (clientUpdatePeekStateMethod == null) {
                Class<?> handlerClass = Class.forName("org.solrovex.gd656peek.client.PeekHandler");
                clientUpdatePeekStateMethod = handlerClass.getMethod(
                        "updateRemotePeekState", UUID.class, float.class, float.class
                );
            }
            clientUpdatePeekStateMethod.invoke(null, playerId, currentAngleDeg, currentOffset);
        } catch (Exception ignored) {
        }
    }

    private static void invokeClientServerConfigUpdate(float playerLateralOffset, boolean keyPeekEnabled) {
        try {
            if (clientUpdateServerConfigMethod == null) {
                Class<?> handlerClass = Class.forName("org.solrovex.gd656peek.client.PeekHandler");
                clientUpdateServerConfigMethod = handlerClass.getMethod(
                        "updateServerConfigSnapshot", float.class, boolean.class
                );
            }
            clientUpdateServerConfigMethod.invoke(null, playerLateralOffset, keyPeekEnabled);
        } catch (Exception ignored) {
        }
    }

    /**
     * Client request: desired lean angle in degrees, a direction the server clamps to -1, 0 or 1,
     * and whether it came from automatic rather than key input.
     */
    private static final class PeekInputPacket {
        private final float targetAngleDeg;
        private final int targetDirection;
        private final boolean automatic;

        private PeekInputPacket(float targetAngleDeg, int targetDirection, boolean automatic) {
            this.targetAngleDeg = targetAngleDeg;
            this.targetDirection = targetDirection;
            this.automatic = automatic;
        }

        private static PeekInputPacket decode(FriendlyByteBuf buf) {
            // Direction travels as a single signed byte, so values outside -128..127 wrap; the
            // server then clamps it to -1, 0 or 1.
            return new PeekInputPacket(buf.readFloat(), buf.readByte(), buf.readBoolean());
        }

        private void encode(FriendlyByteBuf buf) {
            buf.writeFloat(targetAngleDeg);
            buf.writeByte(targetDirection);
            buf.writeBoolean(automatic);
        }
    }

    private static final class PeekStatePacket {
        private final UUID playerId;
        private final float currentAngleDeg;
        private final float currentOffset;

        private PeekStatePacket(UUID playerId, float currentAngleDeg, float currentOffset) {
            this.playerId = playerId;
            this.currentAngleDeg = currentAngleDeg;
            this.currentOffset = currentOffset;
        }

        private static PeekStatePacket decode(FriendlyByteBuf buf) {
            // Field order on read must match encode: the UUID, then angle, then offset.
            return new PeekStatePacket(buf.m_130259_(), buf.readFloat(), buf.readFloat());
        }

        private void encode(FriendlyByteBuf buf) {
            buf.m_130077_(playerId);
            buf.writeFloat(currentAngleDeg);
            buf.writeFloat(currentOffset);
        }
    }

    /**
     * Snapshot of the two server settings the client needs: the lateral offset and whether
     * key-driven peeking is allowed.
     */
    private static final class ServerConfigPacket {
        private final float playerLateralOffset;
        private final boolean keyPeekEnabled;

        private ServerConfigPacket(float playerLateralOffset, boolean keyPeekEnabled) {
            this.playerLateralOffset = playerLateralOffset;
            this.keyPeekEnabled = keyPeekEnabled;
        }

        private static ServerConfigPacket decode(FriendlyByteBuf buf) {
            return new ServerConfigPacket(buf.readFloat(), buf.readBoolean());
        }

        private void encode(FriendlyByteBuf buf) {
            buf.writeFloat(playerLateralOffset);
            buf.writeBoolean(keyPeekEnabled);
        }
    }
}
