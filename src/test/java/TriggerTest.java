/*
 * Runs small test levels through Frames.frame, one call per game step, and checks what each
 * trigger kind leaves behind: actors shown or removed (via Game.findActor), player positions,
 * level index, fade level, checkpoint, stats and flags. The helpers keep the held-key mask apart
 * from the pressed-this-frame mask, so a test can hold a key for many frames or press it once.
 * Each test calls start first, which loads the sheets, texts and level that the following frames
 * step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Triggers, switches, teleporters, doors, checkpoints, timers, locks and pickups, each in a small
 * level of its own (src/test/resources/l40..l49, l95/l96), played through the frame steps of Game.run.
 */
public class TriggerTest {

    /** One frame as Game.run steps it, the keys of mask held (and pressed this frame if press). */
    private static void frame(int keys, boolean press) {
        // The second mask is the keys newly pressed; zero means the keys are only held.
        Frames.frame(keys, press ? keys : 0);
    }

    private static void frames(int keys, int count) {
        for (int i = 0; i < count; i++) {
            frame(keys, false);
        }
    }

    /** Loads the level as the game does and runs its first frame. */
    private static void start(int level) throws Exception {
        Game.loadSheets();
        Game.loadTexts();
        Game.setState(1);
        Game.loadLevel(level);
        // The single empty frame means each test begins after the level's first update.
        frame(0, false);
    }

    private static int px(int fixed) {
        // Positions are fixed point with 8 fraction bits: 76800 >> 8 is 300.
        return fixed >> 8;
    }

    @Test
    public void aLogicTriggerShowsItsTargetWhenThePlayerEntersItsBox() throws Exception {
        start(40);
        Actor target = Game.findActor(30);
        frames(PlayerSprite.KEY_RIGHT, 10);
        assertFalse("still hidden", target.isVisible());
        frames(PlayerSprite.KEY_RIGHT, 5);
        assertTrue("shown once the player is in the box", target.isVisible());
        // Uid 20 is the trigger, which is removed once it fires.
        assertNull("the trigger is used up", Game.findActor(20));
    }

    @Test
    public void anEventTriggerWarpsThePlayerBehindAFade() throws Exception {
        start(41);
        frames(PlayerSprite.KEY_RIGHT, 15);
        assertNull("the warp fired", Game.findActor(21));
        frames(0, 20);
        assertEquals(300, px(Game.player.posX));
        assertEquals(200, px(Game.player.posY));
        // A fade level of 0 means the screen has fully faded back in.
        assertEquals("faded back in", 0, Game.fadeLevel);
    }

    @Test
    public void aSwitchHeldDownOnceTheStoryFlagIsSetActivatesAndOpensWhatWaitsOnIt() throws Exception {
        start(42);
        Actor pressure = Game.findActor(22);
        frames(PlayerSprite.KEY_RIGHT, 15);
        // State 1 is pressed; the chain stays put until flag 32 is set.
        assertEquals("pressed, but the chain waits for flag 32", 1, pressure.state);
        Game.setSlot(32);
        // setSlot alone does not move the switch; applying the variables passes the new flag to
        // the level.
        Game.applyVariables(Game.variables);
        frames(0, 5);
        assertEquals("activated", 4, pressure.state);
        // 45 more frames give the mode-23 trigger time to open actor 30.
        frames(0, 45);
        assertTrue("the mode-23 trigger opened its target", Game.findActor(30).isVisible());
    }

    @Test
    public void aTeleporterWalksThePlayerToItsWaypoint() throws Exception {
        start(43);
        frames(0, 3);
        assertEquals("special-mode idle", 12, Game.player.state);
        // Key 1 is held first, then 5 is pressed.
        Game.noteKeyPress(2);
        frame(2, true);
        frames(2, 3);
        assertEquals("holding 1 keeps the idle", 12, Game.player.state);
        Game.noteKeyPress(32);
        // Key 1 stays held (mask 2) while key 5 (mask 32) is pressed in this frame.
        Frames.frame(2 | 32, 32);
        assertEquals("on its way", 63, Game.player.state);
        frames(0, 40);
        assertTrue("arrived", Game.player.teleported);
        assertTrue(px(Game.player.posX) >= 200);
        assertEquals(60, px(Game.player.posY));
    }

    @Test
    public void aDoorTakesThePlayerIntoTheOtherArea() throws Exception {
        start(44);
        frames(PlayerSprite.KEY_RIGHT, 15);
        frame(PlayerSprite.KEY_FIRE, true);
        frames(0, 20);
        assertEquals(45, Game.levelIndex);
        assertEquals(100, px(Game.player.posX));
        assertEquals(100, px(Game.player.posY));
        assertEquals(0, Game.fadeLevel);
    }

    @Test
    public void walkingIntoATravelZoneTakesThePlayerToTheOtherLevel() throws Exception {
        start(95);
        frames(PlayerSprite.KEY_RIGHT, 15);
        // State 27 is the player entering the zone while the fade runs.
        assertEquals("entering, behind the fade", 27, Game.player.state);
        frames(0, 20);
        assertEquals(96, Game.levelIndex);
        assertEquals(140, px(Game.player.posX));
        assertEquals(120, px(Game.player.posY));
        assertEquals(0, Game.fadeLevel);
    }

    @Test
    public void checkpointsAreTakenWhereThePlayerWalks() throws Exception {
        start(46);
        assertNull(Game.checkpoint);
        frames(PlayerSprite.KEY_RIGHT, 15);
        assertSame(Game.findActor(27), Game.checkpoint);
        frames(PlayerSprite.KEY_RIGHT, 20);
        assertNull("the checkpoint trigger is used up", Game.findActor(28));
        // A restart of the level puts the player back at the checkpoint.
        Game.resetGame();
        frames(0, 40);
        assertEquals(Game.findActor(27).posX, Game.player.posX);
        assertEquals(Game.findActor(27).posY, Game.player.posY);
    }

    @Test
    public void aTimerStartedByATriggerShowsItsTargetWhenItRunsOut() throws Exception {
        start(47);
        frames(PlayerSprite.KEY_RIGHT, 15);
        Actor timer = Game.findActor(31);
        assertTrue("started", timer.isVisible());
        // With 20 frames a second, as this count implies, 1780 frames are 89 s, and the 25 below
        // bring it to 90.25 s.
        frames(0, 90 * 20 - 20);
        assertFalse("90 s have not passed", Game.findActor(30).isVisible());
        frames(0, 25);
        assertNull(Game.findActor(31));
        assertTrue(Game.findActor(30).isVisible());
    }

    @Test
    public void aLockOpensOnlyWithItsItem() throws Exception {
        start(48);
        frames(PlayerSprite.KEY_RIGHT, 15);
        frames(0, 10);
        assertNotNull("no key yet", Game.findActor(33));
        // The first walk stopped at the lock (uid 33); this one goes on to the key (uid 32), and
        // the walk left brings it back to the lock.
        frames(PlayerSprite.KEY_RIGHT, 30);
        frames(0, 10);
        assertNull("the key is taken", Game.findActor(32));
        frames(PlayerSprite.KEY_LEFT, 30);
        frames(0, 10);
        assertNull("the lock opened", Game.findActor(33));
        // The shipped level's lock 58 wakes the actor its params[7] names, a hidden starter of
        // script 5; the key comes from lock 57 beside it.
        Game.loadScripts();
        start(0);
        Game.currentScript = null;
        // The level's choice box opens first; the right soft key cancels it.
        frame(65536, true);
        // The player is placed on lock 57 first, for its key, and then on lock 58, with 10 frames
        // at each.
        for (int uid = 57; uid <= 58; uid++) {
            Game.player.posX = Game.findActor(uid).posX;
            Game.player.posY = Game.findActor(uid).posY;
            frames(0, 10);
        }
        assertNull("lock 58 opened", Game.findActor(58));
        assertNotNull("its script runs", Game.currentScript);
    }

    @Test
    public void pickupsAreCollectedAndHoldingFireGathersAResource() throws Exception {
        start(49);
        int items = Game.stats[4];
        frames(PlayerSprite.KEY_RIGHT, 15);
        assertEquals(items + 1, Game.stats[4]);
        frames(PlayerSprite.KEY_RIGHT, 20);
        // Mask 16 is bit 4.
        assertTrue("marker bit 4", (Game.collectedMask & 16) != 0);
        frames(PlayerSprite.KEY_RIGHT, 20);
        frames(0, 10);
        int bonus = Game.bonusCount;
        frame(PlayerSprite.KEY_FIRE, true);
        // One press and 30 held frames make 31 frames, about 1.55 s, which is short of the 2 s.
        frames(PlayerSprite.KEY_FIRE, 30);
        assertFalse("not before 2 s", Game.findActor(30).isVisible());
        frames(PlayerSprite.KEY_FIRE, 15);
        // After 15 more frames (46 in all, 2.3 s) the gathering is done.
        assertEquals(bonus + 1, Game.bonusCount);
        assertTrue(Game.findActor(30).isVisible());
    }
}
