/*
 * Tests level loading, missile flight and camera tracking through Game's static state. Each test
 * loads the sprite sheets and a numbered level, then steps the world with updateWorld and compares
 * positions against pixel values worked out by hand. Actor positions are fixed point with 8
 * fractional bits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Level 9 (src/test/resources/l9): 36x24 tiles, the player (uid 1) at (60, 60), a missile (uid 5). */
public class WorldTest {

    private static void loadLevel() {
        Game.loadSheets();
        // Sets a fixed frame delta, which the per-frame distances asserted below rely on.
        Game.frameDelta = 50;
        Game.loadLevel(9);
    }

    private static void runFrames(int frames) {
        for (int i = 0; i < frames; i++) {
            Game.updateWorld();
        }
    }

    @Test
    public void aLevelFileLoadsItsActorsWithThePlayerSet() {
        loadLevel();
        assertEquals(2, Game.actorCount);
        assertSame(Game.player, Game.findActor(1));
        // 60 px is stored as 60 << 8 = 15360.
        assertEquals(60 << 8, Game.player.posX);
        assertEquals(60 << 8, Game.player.posY);
        assertEquals(32, Game.findActor(5).kind);
    }

    @Test
    public void aMissileFliesToItsTargetAndIsDroppedOnArrival() {
        loadLevel();
        Actor missile = Game.findActor(5);
        runFrames(1);
        // Kind 32 flies 15 px a frame from (100, 300) toward (400, 300).
        assertEquals(115 << 8, missile.posX);
        // There are 20 frames in all, and 20 × 15 = 300 px, which brings the missile from x 100
        // exactly to x 400.
        runFrames(19);
        assertEquals(400 << 8, missile.posX);
        assertNull("removed and dropped from the registry", Game.findActor(5));
    }

    @Test
    public void theCameraFollowsThePlayerWithinTheLevelBounds() {
        loadLevel();
        runFrames(1);
        assertEquals(0, Game.cameraX);
        assertEquals(0, Game.cameraY);

        Game.player.posX = 300 << 8;
        Game.player.posY = 250 << 8;
        runFrames(1);
        // After one frame the camera has only eased part of the way toward its target y of 90.
        assertTrue("eases toward the player", Game.cameraY > 0 && Game.cameraY < 90);
        runFrames(30);
        // The camera settles with the player 120 px right of and 160 px below its top-left corner.
        assertEquals(300 - 120, Game.cameraX);
        assertEquals(250 - 160, Game.cameraY);

        // Near the far corner the view stops at the level's edges (720x480 px).
        Game.player.posX = 700 << 8;
        Game.player.posY = 470 << 8;
        runFrames(30);
        // The unclamped target x would be 700 - 120 = 580, so it is held at 480.
        assertEquals(720 - 240, Game.cameraX);
        assertEquals(480 - 320, Game.cameraY);
    }

    @Test
    public void cameraRegionsHoldTheRightAndBottomEdgesOfTheView() {
        // l162: 1200x800 px; a right limit (kind 106) at x 1100, a bottom limit at y 700 near x 100.
        Game.loadSheets();
        Game.loadLevel(162);
        runFrames(30);
        assertEquals("the view ends at x 1100", 1100 - 240, Game.cameraX);
        runFrames(1);
        // One more frame checks that the camera stays at the limit and does not drift past it.
        assertEquals(1100 - 240, Game.cameraX);

        Game.player.posX = 150 << 8;
        Game.player.posY = 650 << 8;
        runFrames(30);
        // The unclamped target y would be 650 - 160 = 490, so it is held at 380.
        assertEquals("the view ends at y 700", 700 - 320, Game.cameraY);
        runFrames(1);
        assertEquals(700 - 320, Game.cameraY);
    }
}
