// Stand-in for Minecraft's Level.
package net.minecraft.world.level;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public final Set<List<Integer>> solidBlocks = new HashSet<>();

    public HitResult m_45547_(ClipContext context) {
        Vec3 from = context.from;
        Vec3 to = context.to;
        // Tests 101 evenly spaced points, not Minecraft's exact block walk, and gives no hit
        // position.
        for (int i = 0; i <= 100; i++) {
            double t = i / 100.0;
            if (solidBlocks.contains(List.of((int) Math.floor(from.f_82479_ + t * (to.f_82479_ - from.f_82479_)),
                    (int) Math.floor(from.f_82480_ + t * (to.f_82480_ - from.f_82480_)),
                    (int) Math.floor(from.f_82481_ + t * (to.f_82481_ - from.f_82481_))))) {
                return new HitResult(HitResult.Type.BLOCK);
            }
        }
        return new HitResult(HitResult.Type.MISS);
    }
}
