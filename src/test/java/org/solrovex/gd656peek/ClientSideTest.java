/*
 * Client-side tests that feed key, posture, aim, block and camera commands to the shared game and
 * read back the printed camera roll and model lean; each call continues from the state the
 * previous one left.
 */
package org.solrovex.gd656peek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ClientSideTest extends GameTest {
    @Test
    void holdingAKeyLeansOverTheAnimationDuration() throws Exception {
        // The first tick gives one sixth of the full -15, and five more ticks reach it.
        assertEquals(-2.5, roll("press z", "tick 1"));
        assertEquals(-15, roll("tick 5"));
        config(CLIENT, "leanAnimationDuration = 0.0\n");
        // A zero duration reaches the full opposite lean in a single tick.
        assertEquals(15, roll("/gdp clientreload", "release z", "press c", "tick 1"));
    }

    @Test
    void toggleModeTurnsASideOnAndOff() throws Exception {
        config(CLIENT, "peekInputMode = \"TOGGLE\"\n");
        assertEquals(-15, roll("/gdp clientreload", "press z", "release z", "tick 10"));
        assertEquals(15, roll("press c", "release c", "tick 20"));
        // A second press of c turns the right peek off again.
        assertEquals(0, roll("press c", "release c", "tick 20"));
    }

    @Test
    void bothKeysKeepTheHeldSideOrPutItUpright() throws Exception {
        // Pressing c while z is held keeps the left lean.
        assertEquals(-15, roll("press z", "tick 10", "press c", "tick 10"));
        config(CLIENT, "dualPeekResets = true\n");
        assertEquals(0, roll("/gdp clientreload", "tick 10"));
    }

    @Test
    void thirdPersonRollsLessAndModelsLeanFromTheBroadcast() {
        String out = run("camera third", "join Bob", "as Bob -15 -1", "press c", "tick 20");
        // A full right lean rolls the third-person camera 10.50, and Dev's feet sit 0.6 right of x
        // 0.5.
        assertTrue(out.contains("camera roll 10.50\nDev feet -0.100 64.000 0.500"), out);
        assertEquals(-15, lean(out, "Dev"), 0.01);
        assertEquals(15, lean(out, "Bob"), 0.01);
    }

    @Test
    void autoPeekLeansToTheFreeSideOfACornerWhenPostureAndAimAllow() throws Exception {
        assertEquals(0, roll("crouch on", "aim on", "camera third", "tick 10"), "open view");
        assertEquals(10.5, roll("block 0 65 1", "block -1 65 1", "press c", "tick 20"), "a key wins");
        assertEquals(0, roll("release c", "aim off", "tick 20"), "not aiming");
        config(SERVER, "keyPeekEnabled = false\n");
        assertEquals(15, lean(run("/gdp serverreload", "aim on", "press c", "tick 20"), "Dev"), 0.01, "keys are off");
        assertEquals(0, roll("release c", "crouch off", "tick 10"), "standing");
        config(CLIENT, "autoPeekRequireAim = false\nautoPeekAllowStanding = true\nautoPeekAllowCrouch = false\n");
        assertEquals(-10.5, roll("/gdp clientreload", "aim off", "tick 10"));
        assertEquals(0, roll("crouch on", "tick 10"), "crouching");
        // A block at x 1 closes the left side too, so neither side is clear.
        assertEquals(0, roll("block 1 65 1", "crouch off", "tick 10"), "both sides blocked");
    }
}
