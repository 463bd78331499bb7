// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import host.ConsoleGame;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public record CommandSourceStack(int permissionLevel, MinecraftServer m_81377_) {
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * Prints to the console, where Minecraft sends the message to the source.
     */
    public void m_243053_(Component message) {
        ConsoleGame.print(message.getString());
    }
}
