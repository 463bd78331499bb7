package org.solrovex.gd656peek;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;

import host.ConsoleGame;

/** Starts the one game this JVM may load, as a client with its integrated server, and resets it. */
abstract class GameTest {
    static Path dir;

    @BeforeEach
    void startWithDefaults() throws Exception {
        if (dir == null) {
            dir = Files.createTempDirectory("gd656peek");
            ConsoleGame.start(dir, false);
        }
        config("config/gd656peek-client.toml", "");
        config("world/serverconfig/gd656peek-server.toml", "");
        ConsoleGame.server.m_6846_().m_11314_().stream().skip(1).toList().forEach(player -> run("leave " + player.name));
        // Long enough for the local player's idle peek state to be dropped.
        run("op 4", "/gdp clientreload", "/gdp serverreload", "release z", "release c", "camera first", "tick 100");
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(ConsoleGame.command(line));
        }
        return out.toString();
    }

    static void config(String file, String toml) throws Exception {
        Files.writeString(dir.resolve(file), toml);
    }

    static double roll(String... lines) {
        Matcher matcher = Pattern.compile("camera roll (\\S+)").matcher(run(lines));
        matcher.find();
        return Double.parseDouble(matcher.group(1));
    }

    static int packetsTo(String name) {
        Matcher matcher = Pattern.compile(name + "=(\\d+)").matcher(run("tick 0"));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /** How far a player's model leans to its left, in degrees, in a tick read-out. */
    static double lean(String out, String name) {
        Matcher matcher = Pattern.compile(name + " feet (\\S+) (\\S+) \\S+ head (\\S+) (\\S+)").matcher(out);
        matcher.find();
        double[] at = new double[4];
        for (int i = 0; i < 4; i++) {
            at[i] = Double.parseDouble(matcher.group(i + 1));
        }
        return Math.toDegrees(Math.atan2(at[2] - at[0], at[3] - at[1]));
    }
}
