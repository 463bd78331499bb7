// Stand-in for Forge's SimpleChannel.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import host.ConsoleGame;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final List<MessageBuilder<?>> messages = new ArrayList<>();

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id);
    }

    public <M> void sendToServer(M message) {
        // Runs the server handler at once with ConsoleGame.sender as sender, instead of sending
        // over a connection.
        transfer(message, ConsoleGame.sender);
    }

    // Only the local player's client runs here.
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            if (player == ConsoleGame.localPlayer) {
                transfer(message, null);
            } else {
                // Other players' messages are never delivered, only counted by name in
                // ConsoleGame.dropped.
                ConsoleGame.dropped.merge(player.name, 1, Integer::sum);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void transfer(M message, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        for (MessageBuilder<?> out : messages) {
            if (out.type == message.getClass()) {
                buf.writeByte(out.id);
                ((MessageBuilder<M>) out).encoder.accept(message, buf);
            }
        }
        int id = buf.readByte();
        MessageBuilder<M> in = (MessageBuilder<M>) messages.stream().filter(m -> m.id == id).findFirst().get();
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // Handles on the calling thread at once; Forge queues consumerMainThread handlers to the
        // main thread.
        in.consumer.accept(in.decoder.apply(buf), () -> context);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int id) {
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            messages.add(this);
        }
    }
}
