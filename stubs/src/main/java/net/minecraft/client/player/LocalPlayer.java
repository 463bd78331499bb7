// Stand-in for Minecraft's LocalPlayer, which TACZ makes its gun operator.
package net.minecraft.client.player;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player implements IClientPlayerGunOperator {
    public boolean aiming;

    public LocalPlayer(String name) {
        super(name);
    }

    @Override
    public boolean isAim() {
        return aiming;
    }
}
