package org.solrovex.gd656peek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ClientSideTest extends GameTest {
    static final String CLIENT = "config/gd656peek-client.toml";

    @Test
    void holdingAKeyLeansOverTheAnimationDuration() throws Exception {
        assertEquals(-2.5, roll("press z", "tick 1"));
        assertEquals(-15, roll("tick 5"));
        assertEquals(-7.5, roll("release z", "tick 3"));
        config(CLIENT, "leanAnimationDuration = 0.0\n");
        assertEquals(15, roll("/gdp clientreload", "press c", "tick 1"));
    }

    @Test
    void toggleModeTurnsASideOnAndOff() throws Exception {
        config(CLIENT, "peekInputMode = \"TOGGLE\"\n");
        assertEquals(-15, roll("/gdp clientreload", "press z", "release z", "tick 10"));
        assertEquals(15, roll("press c", "release c", "tick 20"));
        assertEquals(0, roll("press c", "release c", "tick 20"));
    }

    @Test
    void bothKeysKeepTheHeldSideOrPutItUpright() throws Exception {
        assertEquals(-15, roll("press z", "tick 10", "press c", "tick 10"));
        config(CLIENT, "dualPeekResets = true\n");
        assertEquals(0, roll("/gdp clientreload", "tick 10"));
    }

    @Test
    void thirdPersonRollsLessAndModelsLeanFromTheBroadcast() {
        String out = run("camera third", "join Bob", "as Bob -15 -1", "press c", "tick 20");
        assertTrue(out.contains("camera roll 10.50\nDev feet -0.100 64.000 0.500"), out);
        assertEquals(-15, lean(out, "Dev"), 0.01);
        assertEquals(15, lean(out, "Bob"), 0.01);
    }

    @Test
    void keysDoNothingWhileTheServerTurnsKeyPeekingOff() throws Exception {
        config("world/serverconfig/gd656peek-server.toml", "keyPeekEnabled = false\n");
        assertEquals(0, roll("/gdp serverreload", "press z", "tick 10"));
    }
}
