// Stand-in for Minecraft 1.20.1's LivingEntity: its body yaw.
package net.minecraft.world.entity;

import java.util.UUID;

public class LivingEntity extends Entity {
    public float f_20883_;

    public LivingEntity(UUID id) {
        super(id);
    }
}
