// Stand-in for Minecraft's FriendlyByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import java.util.UUID;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * Keeps its own read and write indices, where Minecraft's buffer uses the source's.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    public void m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
    }
}
