// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID id;
    public boolean removed;
    public boolean crouching;
    public Vec3 position;
    public Level level;
    public float yRot;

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

    public boolean m_6047_() {
        return crouching;
    }

    public Level m_9236_() {
        return level;
    }

    public Vec3 m_146892_() {
        // Fixed eye height of 1.62; Minecraft's depends on pose, such as crouching.
        return position.m_82549_(new Vec3(0, 1.62, 0));
    }

    public float m_146908_() {
        return yRot;
    }
}
