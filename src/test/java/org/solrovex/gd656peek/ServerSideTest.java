/*
 * Tests the server side and config handling: config defaults and corrections, a dedicated server
 * in a child JVM, reload commands and their permission, the packets sent to a player with no
 * client here, input clamping, key peeking turned off, and spectators.
 */
package org.solrovex.gd656peek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.ConsoleGame;

class ServerSideTest extends GameTest {

    @Test
    void configsLoadWithDefaultsAndRebakeWhenEdited() throws Exception {
        assertEquals(0.6, ServerConfig.playerLateralOffset, 1e-6);
        // sideways is not a valid mode, so the tick's reload applies leanAngle and rewrites the
        // mode to hold.
        config(CLIENT, "leanAngle = 20.0\npeekInputMode = \"sideways\"\n");
        run("tick 1");
        assertEquals(20.0, Config.leanAngle);
        assertTrue(Files.readString(dir.resolve(CLIENT)).contains("peekInputMode = \"hold\""));
    }

    @Test
    void dedicatedServerLoadsNoClientClass() throws Exception {
        Path serverDir = Files.createTempDirectory("gd656peek");
        Path input = Files.writeString(serverDir.resolve("in"), "/gdp serverreload\njoin Bob\nas Bob -15 -1\ntick 3\n");
        // -verbose:class makes the child JVM print every class it loads, which the check below
        // searches for client classes.
        String out = new String(new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-verbose:class",
                "-cp", System.getProperty("java.class.path"), "host.ConsoleGame", "--server")
                .directory(serverDir.toFile()).redirectInput(input.toFile()).start().getInputStream().readAllBytes(), "UTF-8");
        // Bob's 4 dropped packets are the login config plus a state on each of 3 ticks.
        assertTrue(out.contains("[GD656Peek] 服务端配置已重载") && out.contains("{Bob=4}") && Files.exists(serverDir.resolve("run/" + SERVER)), out);
        assertFalse(out.contains("gd656peek.client.") || out.contains("ClientCommands"), out);
    }

    @Test
    void clientReloadRereadsTheFileOrReportsFailure() throws Exception {
        config(CLIENT, "leanAngle = 10.0\n");
        assertTrue(run("/gdp clientreload").contains("[GD656Peek] 客户端配置已重载"));
        config(CLIENT, "leanAngle = = 5\n");
        // The malformed file fails to parse and the earlier leanAngle of 10.0 stays.
        assertTrue(run("/gdp clientreload").contains("[GD656Peek] 客户端配置重载失败"));
        assertEquals(10.0, Config.leanAngle);
    }

    @Test
    void serverReloadNeedsOpTwoPutsManualPeeksUprightAndResendsTheConfig() throws Exception {
        run("join Cara", "as Cara -15 -1", "tick 30");
        config(SERVER, "keyPeekEnabled = false\n");
        // At op 1 the command's requirement fails, so the dispatcher treats it as unknown.
        assertTrue(run("op 1", "/gdp serverreload").contains("Unknown or incomplete command"));
        int before = packetsTo("Cara");
        assertTrue(run("op 2", "/gdp serverreload").contains("[GD656Peek] 服务端配置已重载"));
        run("tick 5");
        assertEquals(before + 6, packetsTo("Cara"), "the config, then a state each tick while easing back");
        // An unterminated string fails to load, leaving keyPeekEnabled false.
        config(SERVER, "keyPeekEnabled = \"\n");
        assertTrue(run("/gdp serverreload").contains("[GD656Peek] 服务端配置重载失败"));
        assertFalse(ServerConfig.keyPeekEnabled);
    }

    @Test
    void loginSendsTheConfigAndIdleOrLoggedOutPeeksAreDropped() {
        run("join Ann");
        assertEquals(1, packetsTo("Ann"));
        run("as Ann -15 -1", "tick 5");
        // Five ticks of peeking add five state packets to the login config.
        assertEquals(6, packetsTo("Ann"));
        run("as Ann 0 0", "tick 100");
        int idle = packetsTo("Ann");
        run("tick 20");
        // Once Ann is upright and idle, no more packets go out.
        assertEquals(idle, packetsTo("Ann"));
        run("as Ann -15 -1", "tick 30", "leave Ann", "join Ann");
        int login = packetsTo("Ann");
        run("tick 20");
        // After rejoining, the peek from before leaving does not resume sending.
        assertEquals(login, packetsTo("Ann"));
    }

    @Test
    void inputIsClampedAndKeyPeekingOffLetsOnlyAutomaticInputThrough() throws Exception {
        run("join Kim", "as Kim -90 -1");
        // The -90 input is limited, so one tick leans the model only 10.2 degrees.
        assertEquals(0.34 * 30, lean(run("tick 1"), "Kim"), 0.01);
        config(SERVER, "keyPeekEnabled = false\n");
        assertEquals(0, lean(run("/gdp serverreload", "as Kim -15 -1", "tick 30"), "Kim"), 0.01);
        // A trailing auto marks the input automatic, which passes with keys off.
        assertEquals(15, lean(run("as Kim -15 -1 auto", "tick 30"), "Kim"), 0.01);
    }

    @Test
    void spectatorsAreRejectedAndPutUpright() {
        run("join Sam", "as Sam -15 -1", "tick 30");
        // Index 1 is Sam, after Dev.
        ConsoleGame.server.m_6846_().m_11314_().get(1).spectator = true;
        assertEquals(0, lean(run("tick 30"), "Sam"), 0.01);
        assertEquals(0, lean(run("as Sam -15 -1", "tick 30"), "Sam"), 0.01);
    }
}
