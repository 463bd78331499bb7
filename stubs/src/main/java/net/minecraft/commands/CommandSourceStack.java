// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import host.ConsoleGame;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final int permissionLevel;
    private final MinecraftServer server;

    public CommandSourceStack(int permissionLevel, MinecraftServer server) {
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public void m_243053_(Component message) {
        ConsoleGame.print(message.getString());
    }
}
