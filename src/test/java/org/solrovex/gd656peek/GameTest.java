/*
 * Shared base for the game tests: the first test starts a ConsoleGame in a temporary directory,
 * and every test then resets configs, players, keys and camera before running commands and parsing
 * the printed log.
 */
package org.solrovex.gd656peek;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;

import host.ConsoleGame;

// One game a JVM: a client with its integrated server, reset before each test.
abstract class GameTest {
    static final String CLIENT = "config/gd656peek-client.toml";
    static final String SERVER = "world/serverconfig/gd656peek-server.toml";
    static Path dir;

    @BeforeEach
    void startWithDefaults() throws Exception {
        if (dir == null) {
            dir = Files.createTempDirectory("gd656peek");
            ConsoleGame.start(dir, false);
        }
        config(CLIENT, "");
        config(SERVER, "");
        // Skips the first player, Dev, and copies the list first because each leave removes from
        // it.
        ConsoleGame.server.m_6846_().m_11314_().stream().skip(1).toList().forEach(player -> run("leave " + player.name));
        // The 100 ticks let any lean left by the previous test ease back upright.
        run("op 4", "/gdp clientreload", "/gdp serverreload", "release z", "release c", "crouch off", "aim off", "camera first", "tick 100");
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

    static double[] numbers(String out, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(out);
        // Only the first match is read; with none, group() throws IllegalStateException.
        matcher.find();
        double[] numbers = new double[matcher.groupCount()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Double.parseDouble(matcher.group(i + 1));
        }
        return numbers;
    }

    static double roll(String... lines) {
        return numbers(run(lines), "camera roll (\\S+)")[0];
    }

    static int packetsTo(String name) {
        // tick 0 only prints the dropped-packet map, such as {Bob=4}, from which the count is
        // parsed.
        return (int) numbers(run("tick 0"), name + "=(\\d+)")[0];
    }

    // How far a player's model leans to its left, in degrees.
    static double lean(String out, String name) {
        double[] at = numbers(out, name + " feet (\\S+) (\\S+) \\S+ head (\\S+) (\\S+)");
        // Head minus feet gives the tilt: a head at dx 0.466, dy 1.739 gives atan2(0.466, 1.739) =
        // 15 degrees.
        return Math.toDegrees(Math.atan2(at[2] - at[0], at[3] - at[1]));
    }
}
