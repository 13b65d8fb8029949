import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayerTest {

    // Level 70 (src/test/resources/l70): 12x10 floor tiles (code 1) with a wall column (code 2) at
    // tile x 8, pixels 160..179; the player (uid 1) at pixel (50, 50) facing down, an enemy soldier
    // (kind 27, uid 2, 100 HP) at (50, 150) below it.
    @Before
    public void loadTheLevel() throws Exception {
        // This class never starts the MIDlet. It loads what the level needs itself, and
        // Frames.frame paints only if another class has made the screen.
        Game.loadSheets();
        Game.loadTexts();
        Game.loadScripts();
        Game.loadLevel(70);
        Game.setState(1);
        // The first frame takes the player from its load state 0 to the free stand.
        frame(0, 0);
    }

    /** One frame as Game.run steps it, with the key mask it latched: held keys and fresh presses. */
    private static void frame(int held, int pressed) {
        Frames.frame(held, pressed);
    }

    @Test
    public void holdingRightWalksThePlayerUntilTheWallStopsIt() {
        PlayerSprite player = Game.player;
        // The first frame is a fresh press with nothing held. The following frames only hold the
        // key.
        frame(0, PlayerSprite.KEY_RIGHT);
        for (int i = 0; i < 10; i++) {
            frame(PlayerSprite.KEY_RIGHT, 0);
        }
        int x = player.posX >> 8;
        assertTrue("walks right", x > 70);
        for (int i = 0; i < 40; i++) {
            frame(PlayerSprite.KEY_RIGHT, 0);
        }
        int stopped = player.posX >> 8;
        frame(PlayerSprite.KEY_RIGHT, 0);
        assertEquals("the wall holds it", stopped, player.posX >> 8);
        // The wall starts at pixel 160, so the player must halt short of it.
        assertTrue("stopped at the wall", stopped > 140 && stopped < 160);
        assertEquals(50, player.posY >> 8);
    }

    @Test
    public void aVaultZoneCarriesThePlayerOverTheWall() {
        // l160: a wall at x 100..119; the vault zone at x 70..100 faces right and spans 60 px.
        Game.loadLevel(160);
        frame(0, 0);
        for (int i = 0; i < 40; i++) {
            frame(PlayerSprite.KEY_RIGHT, 0);
        }
        assertTrue("over the wall", (Game.player.posX >> 8) >= 120);
        // The vault keeps the player on its row: y stays 50.
        assertEquals(50, Game.player.posY >> 8);
    }

    @Test
    public void onASlopeThePlayerWalksItsDiagonal() {
        // l161: a slope at x 60..140 running from y 40 down to y 80.
        Game.loadLevel(161);
        frame(0, 0);
        for (int i = 0; i < 25; i++) {
            frame(PlayerSprite.KEY_RIGHT, 0);
        }
        int x = Game.player.posX >> 8;
        assertTrue(x > 110 && x < 140);
        // The slope falls 1 px per 2 px across. At x 120 that gives y 40 + 30 = 70, within 1 px.
        assertEquals(40 + (x - 60) / 2, Game.player.posY >> 8, 1);
    }
}
