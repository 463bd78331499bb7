// Stand-in for Forge 47's FMLPaths: the config folder under the stand-in host's game folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

import host.ConsoleGame;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return ConsoleGame.gameDir.resolve("config");
    }
}
