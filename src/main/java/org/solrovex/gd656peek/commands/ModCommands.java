/*
 * Registers a server-side command, gdp serverreload, on Forge's command registration event.
 * Running it rereads the server config from disk for the source's server. Only when that succeeds
 * does it call PeekServerRuntime.handleServerConfigReload, which resets key-driven peek targets
 * and pushes the new settings to every connected player, before reporting the outcome to the
 * caller.
 */
package org.solrovex.gd656peek.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.solrovex.gd656peek.ServerConfig;
import org.solrovex.gd656peek.server.PeekServerRuntime;

@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModCommands {
    private ModCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("gdp")
                .then(Commands.m_82127_("serverreload")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> {
                            boolean ok = ServerConfig.reloadFromDisk(ctx.getSource().m_81377_());
                            if (ok) {
                                PeekServerRuntime.handleServerConfigReload(ctx.getSource().m_81377_());
                                ctx.getSource().m_243053_(Component.m_237113_("[GD656Peek] 服务端配置已重载"));
                                return 1;
                            }
                            ctx.getSource().m_243053_(Component.m_237113_("[GD656Peek] 服务端配置重载失败"));
                            return 0;
                        })));
    }
}
