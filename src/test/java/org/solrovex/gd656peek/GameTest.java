package org.solrovex.gd656peek;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;

import host.ConsoleGame;

/** Starts the one game this JVM may load, as a client with its integrated server, with default configs. */
abstract class GameTest {
    static Path dir;

    @BeforeEach
    void startWithDefaults() throws Exception {
        if (dir == null) {
            dir = Files.createTempDirectory("gd656peek");
            ConsoleGame.start(dir, false);
        }
        clientConfig("");
        serverConfig("");
        run("op 4", "/gdp clientreload", "/gdp serverreload");
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(ConsoleGame.command(line));
        }
        return out.toString();
    }

    static void clientConfig(String toml) throws Exception {
        Files.writeString(dir.resolve("config/gd656peek-client.toml"), toml);
    }

    static void serverConfig(String toml) throws Exception {
        Files.writeString(dir.resolve("world/serverconfig/gd656peek-server.toml"), toml);
    }

    /** Packets sent so far to a player whose client does not run here, from a tick read-out. */
    static int packetsTo(String name) {
        Matcher matcher = Pattern.compile("\\b" + name + "=(\\d+)").matcher(run("tick 0"));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }
}
