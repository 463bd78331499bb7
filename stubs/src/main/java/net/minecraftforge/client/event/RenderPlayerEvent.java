// Stand-in for Forge's RenderPlayerEvent.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.player.Player;

public class RenderPlayerEvent {
    public record Pre(Player getEntity, PoseStack getPoseStack) {
    }

    public record Post(Player getEntity, PoseStack getPoseStack) {
    }
}
