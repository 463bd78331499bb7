/*
 * Entry point Forge constructs for the mod: it registers the client and server config specs, then
 * calls PeekNetworking.register.
 */
package org.solrovex.gd656peek;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.solrovex.gd656peek.network.PeekNetworking;

@Mod("gd656peek")
public final class GD656Peek {
    public GD656Peek() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        PeekNetworking.register();
    }
}
