// Stand-in for Forge's FMLPaths.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

import host.ConsoleGame;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return ConsoleGame.gameDir.resolve("config");
    }
}
