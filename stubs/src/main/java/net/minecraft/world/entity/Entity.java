// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID id;
    public boolean removed;
    public Vec3 position;

    public Entity(UUID id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return id;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }
}
