// Stand-in for TACZ's IClientPlayerGunOperator.
package com.tacz.guns.api.client.gameplay;

import net.minecraft.client.player.LocalPlayer;

public interface IClientPlayerGunOperator {
    static IClientPlayerGunOperator fromLocalPlayer(LocalPlayer player) {
        return player;
    }

    boolean isAim();
}
