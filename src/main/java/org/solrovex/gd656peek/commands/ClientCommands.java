/*
 * Registers a client-side command, gdp clientreload, when Forge fires the client command
 * registration event; running it rereads the client config from disk through Config.reloadFromDisk
 * and sends a success or failure message back to the command source.
 */
package org.solrovex.gd656peek.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.solrovex.gd656peek.Config;

@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientCommands {
    /**
     * Private constructor: the class only carries a static event handler and is never
     * instantiated.
     */
    private ClientCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("gdp")
                .then(Commands.m_82127_("clientreload")
                        .executes(ctx -> {
                            boolean ok = Config.reloadFromDisk();
                            if (ok) {
                                ctx.getSource().m_243053_(Component.m_237113_("[GD656Peek] 客户端配置已重载"));
                                // Brigadier takes the returned count as the command result: 1
                                // after a successful reload, 0 when reloadFromDisk returns false.
                                return 1;
                            }
                            ctx.getSource().m_243053_(Component.m_237113_("[GD656Peek] 客户端配置重载失败"));
                            return 0;
                        })));
    }
}
