import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped level the game starts into: a walk through it. */
public class LevelTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        Frames.startGame();
        assertEquals("the game starts into level 0", 0, Game.levelIndex);
    }

    /** Hits the player took on the walk; each is healed at once, so that the walk goes on. */
    private static int hits;

    /** Holds a direction key (firing now and then) until the player's x or y passes to. */
    private static void walk(int key, int to) {
        for (int f = 0; f < 800; f++) {
            int at = key == 8192 || key == 4096 ? Game.player.posX >> 8 : Game.player.posY >> 8;
            if (key == 8192 || key == 2048 ? at >= to : at <= to) {
                return;
            }
            Frames.frame(key, f % 15 == 0 ? Frames.FIRE : 0);
            // Each hit is counted, then health is set back to full, so the long walk is never
            // ended by the player's death.
            if (Game.player.params[2] < Game.player.params[1]) {
                hits++;
                Game.player.params[2] = Game.player.params[1];
            }
        }
        // The failure names where the player stopped.
        throw new AssertionError("stopped at " + (Game.player.posX >> 8) + "," + (Game.player.posY >> 8));
    }

    @Test
    public void thePlayerWalksTheRoomsToTheDoorAndThroughToTheSecondArea() {
        Frames.enter(0);
        // Through the intro, then room by room: row 0 right, row 1 left, row 2 right to the door.
        for (int f = 0; f < 200; f++) {
            Frames.frame(0, f % 10 == 0 ? Frames.FIRE : 0);
        }
        walk(8192, 1170);
        walk(2048, 390);
        walk(4096, 50);
        walk(2048, 700);
        walk(8192, 1310);
        // The soldiers of each room woke as the player walked in (the encounter zone's second
        // waits for its first to fall) and shot at the player; those shot down are gone.
        int[] soldiers = {63, 64, 66, 73, 76, 79, 80};
        for (int i = 0; i < soldiers.length; i++) {
            Actor soldier = Game.findActor(soldiers[i]);
            assertTrue("soldier " + soldiers[i], soldier == null || (soldier.flags & 0x30) == 0);
        }
        assertTrue(hits > 0);
        // At most 60 frames, fire every fifth, for the game to pass into level 1.
        for (int f = 0; f < 60 && Game.levelIndex == 0; f++) {
            Frames.frame(0, f % 5 == 0 ? Frames.FIRE : 0);
        }
        assertEquals(1, Game.levelIndex);
    }
}
