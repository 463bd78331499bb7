package org.solrovex.gd656peek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

import host.ConsoleGame;

class ServerSideTest extends GameTest {

    @Test
    void loadsConfigsWithDefaultsAndRebakesAnEditedFile() throws Exception {
        assertTrue(Files.readString(dir.resolve("config/gd656peek-client.toml")).contains("leanAngle = 15.0"));
        assertEquals(15.0, Config.leanAngle);
        assertEquals(0.6, ServerConfig.playerLateralOffset, 1e-9);

        clientConfig("leanAngle = 20.0\npeekInputMode = \"sideways\"\n");
        run("tick 1");
        assertEquals(20.0, Config.leanAngle);
        assertEquals(Config.PeekInputMode.HOLD, Config.peekInputMode);
        assertTrue(Files.readString(dir.resolve("config/gd656peek-client.toml")).contains("peekInputMode = \"hold\""));
    }

    @Test
    void dedicatedServerLoadsNoClientClass() throws Exception {
        Path serverDir = Files.createTempDirectory("gd656peek-server");
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-verbose:class",
                "-cp", System.getProperty("java.class.path"), "host.ConsoleGame", "--server")
                .directory(serverDir.toFile()).redirectErrorStream(true).redirectInput(write(serverDir,
                        "/gdp clientreload\n/gdp serverreload\njoin Bob\nas Bob -15 -1\ntick 3\n")).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertTrue(out.contains("gd656peek loaded on a dedicated server"), out);
        assertTrue(out.contains("Unknown or incomplete command: gdp clientreload"), out);
        assertTrue(out.contains("[GD656Peek] 服务端配置已重载"), out);
        assertTrue(out.contains("{Bob=4}"), out);
        assertTrue(Files.exists(serverDir.resolve("run/world/serverconfig/gd656peek-server.toml")));
        assertFalse(out.contains("org.solrovex.gd656peek.client.") || out.contains("ClientCommands"), out);
    }

    private static File write(Path dir, String input) throws Exception {
        return Files.writeString(dir.resolve("input.txt"), input).toFile();
    }

    @Test
    void clientReloadRereadsTheFileOrReportsFailure() throws Exception {
        clientConfig("leanAngle = 10.0\n");
        assertTrue(run("/gdp clientreload").contains("[GD656Peek] 客户端配置已重载"));
        assertEquals(10.0, Config.leanAngle);

        clientConfig("leanAngle = = 5\n");
        assertTrue(run("/gdp clientreload").contains("[GD656Peek] 客户端配置重载失败"));
        assertEquals(10.0, Config.leanAngle);
    }

    @Test
    void serverReloadNeedsOpTwoStopsManualPeeksAndResendsTheConfig() throws Exception {
        run("join Cara", "as Cara -15 -1", "tick 30");
        serverConfig("keyPeekEnabled = false\n");
        assertTrue(run("op 1", "/gdp serverreload").contains("Unknown or incomplete command: gdp serverreload"));
        assertTrue(ServerConfig.keyPeekEnabled);

        int before = packetsTo("Cara");
        assertTrue(run("op 2", "/gdp serverreload").contains("[GD656Peek] 服务端配置已重载"));
        assertFalse(ServerConfig.keyPeekEnabled);
        run("tick 5");
        // The config packet, then one state packet a tick while Cara eases back upright.
        assertEquals(before + 6, packetsTo("Cara"));

        serverConfig("keyPeekEnabled = \"\n");
        assertTrue(run("/gdp serverreload").contains("[GD656Peek] 服务端配置重载失败"));
        assertFalse(ServerConfig.keyPeekEnabled);
        run("leave Cara");
    }

    @Test
    void loginSendsTheConfigAndPeeksAreBroadcastUntilIdle() {
        run("join Ann");
        assertEquals(1, packetsTo("Ann"));
        run("as Ann -15 -1", "tick 5");
        assertEquals(6, packetsTo("Ann"));
        run("as Ann 0 0", "tick 100");
        int settled = packetsTo("Ann");
        run("tick 20");
        assertEquals(settled, packetsTo("Ann"), "the idle state is dropped");
        run("leave Ann");
    }

    @Test
    void logoutDropsThePeekAtOnce() {
        run("join Eve", "as Eve -15 -1", "tick 30", "leave Eve", "join Eve");
        int afterLogin = packetsTo("Eve");
        run("tick 20");
        assertEquals(afterLogin, packetsTo("Eve"));
        run("leave Eve");
    }

    @Test
    void keyPeekingOffLetsOnlyAutomaticInputThrough() throws Exception {
        serverConfig("keyPeekEnabled = false\n");
        run("/gdp serverreload", "join Max", "as Max -15 -1");
        int before = packetsTo("Max");
        run("tick 5");
        assertEquals(before, packetsTo("Max"), "manual input is zeroed");
        run("as Max -15 -1 auto", "tick 5");
        assertEquals(before + 5, packetsTo("Max"), "automatic input leans");
        run("leave Max");
    }

    @Test
    void spectatorsAreRejectedAndPutUpright() {
        run("join Sam");
        ServerPlayer sam = ConsoleGame.server.m_6846_().m_11314_().stream()
                .filter(player -> player.name.equals("Sam")).findFirst().orElseThrow();
        sam.spectator = true;
        run("as Sam -15 -1");
        int before = packetsTo("Sam");
        run("tick 5");
        assertEquals(before, packetsTo("Sam"), "no state for a spectator's input");

        sam.spectator = false;
        run("as Sam -15 -1", "tick 40");
        sam.spectator = true;
        before = packetsTo("Sam");
        run("tick 5");
        assertEquals(before + 5, packetsTo("Sam"), "eases back upright");
        run("leave Sam");
    }
}
