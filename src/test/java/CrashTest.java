import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Crashes and soft-locks met when the game was played from the MIDlet's start, each in a small
 * level of its own (src/test/resources/l100..l119), stepped and painted as the frame loop does.
 */
public class CrashTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        // Run once for the class, so every test below shares one game and its stats.
        Frames.startGame();
    }

    /**
     * Steps count frames with the same held keys; the second argument stays 0 in every one.
     */
    private static void frames(int held, int count) {
        for (int i = 0; i < count; i++) {
            Frames.frame(held, 0);
        }
    }

    /** How many actors of the kind are in the world. */
    private static int count(int kind) {
        int n = 0;
        // Counts only the first actorCount entries of Game.actors.
        for (int i = 0; i < Game.actorCount; i++) {
            if (Game.actors[i].kind == kind) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aSecondPickupLabelTakesThePlaceOfTheOneStillShown() {
        // l100: two pickups 60 px apart right of the player; each shows a label of Game.customText,
        // whose end clears that text.
        Frames.enter(100);
        // Taken before the level, because stats carry over from earlier tests.
        int items = Game.stats[4];
        frames(PlayerSprite.KEY_RIGHT, 40);
        assertEquals(items + 2, Game.stats[4]);
        assertEquals("one label at a time", 1, count(35));
        // Painted each frame until it ends: no label is left reading a cleared text.
        frames(0, 80);
        assertEquals(0, count(35));
    }

    @Test
    public void aSoldierTheSpecialModePlayerWalksIntoIsNotKnockedAside() {
        // l103: the player starts in a kind-104 type-31 zone (special mode on) with an awake
        // soldier 40 px to its right. Only a player steering a vehicle (attachedActor) knocks soldiers
        // aside, away from it.
        Frames.enter(103);
        frames(PlayerSprite.KEY_RIGHT, 40);
        assertTrue(Game.player.isInSpecialMode());
        // Positions keep 8 fraction bits, so posX >> 8 is in pixels.
        assertTrue("walked past it", Game.player.posX >> 8 > 140);
        assertTrue(Game.findActor(10).state != 41);
    }

    /**
     * The timeout turns a frame that never returns into a failure.
     */
    @Test(timeout = 20000)
    public void aThrownObjectsBlastEnds() {
        // l101: the player stands in a kind-104 type-15 event that has soldier 10 throw object 11.
        Frames.enter(101);
        Actor thrown = Game.findActor(11);
        frames(0, 10);
        // Flag 0x8000 on the thrown object is taken as having been thrown and blown up.
        assertTrue("thrown and blown up", (thrown.flags & 0x8000) != 0);
        assertEquals("the blast ended", 0, count(7));
    }

    @Test
    public void aimModeWaitsForATargetBeforeTheReticleShows() {
        // Script 91: one global track whose step 0 is the 1-argument command 7, aim mode.
        Game.scripts = new byte[][][] {{{0, 0, 0, 0, 0, 0, 1, 37, 7, 0, 4, 0}}};
        Game.scriptIds = new int[] {91};
        // l102: the player, the reticle (kind 37, uid 20), a starter of script 91, a soldier below.
        Frames.enter(102);
        Actor reticle = Game.findActor(20);
        frames(0, 2);
        assertTrue("aiming", Game.player.isFacingLocked);
        assertTrue("hidden while the player has no target", reticle.hasFlag(16));
        // The target is looked for within the next two frames.
        frames(0, 2);
        assertSame("the soldier is the target", Game.findActor(10), Game.player.target);
        assertFalse("shown on it", reticle.hasFlag(16));
    }

    @Test
    public void aDeadPlayerLosesTheLevelOnceItsDeathPoseHasShown() {
        // l104: the player (health 30) walks into a damage zone (40 a hit) 40 px to its right.
        Frames.enter(104);
        PlayerSprite dead = Game.player;
        frames(PlayerSprite.KEY_RIGHT, 12);
        assertTrue(dead.isDead());
        frames(0, 10);
        assertSame("the death pose shows", dead, Game.player);
        // No fade has begun while the death pose shows.
        assertEquals(0, Game.fadeLevel);
        // The level is lost: it restarts behind a fade, with the player back at its start.
        frames(0, 20);
        assertFalse(Game.player.isDead());
        assertEquals(60, Game.player.posX >> 8);
        PlayerSprite restarted = Game.player;
        // Forty more frames pass with no second restart.
        frames(0, 40);
        assertSame("lost once", restarted, Game.player);
        assertEquals(0, Game.fadeLevel);
    }

    @Test
    public void theShippedChoiceTriggerIsAnsweredWithTheChoiceKeysAndALoadClosesItsBox() {
        // l0 opens with a hidden choice trigger (uid 99, flags 0x220, mode 22) beside its intro.
        Frames.enter(0);
        PlayerSprite player = Game.player;
        frames(0, 2);
        assertTrue("the box is open", Game.choiceShown);
        // Left moves to the first option, the left soft key confirms it: no level restart.
        Frames.frame(PlayerSprite.KEY_LEFT, PlayerSprite.KEY_LEFT);
        // 32768 is bit 15, held and passed as the second argument in one frame.
        Frames.frame(32768, 32768);
        assertFalse(Game.choiceShown);
        assertNull(Game.findActor(99));
        frames(0, 10);
        assertSame("the level goes on", player, Game.player);
        assertEquals(0, Game.fadeLevel);
        // A level loaded while the box is open starts with it closed.
        Frames.enter(0);
        frames(0, 1);
        // Entered while the box from l0 is still open.
        Frames.enter(104);
        Frames.frame(PlayerSprite.KEY_RIGHT, PlayerSprite.KEY_RIGHT);
        frames(PlayerSprite.KEY_RIGHT, 5);
        assertTrue("the world runs", Game.player.posX >> 8 > 60);
    }

    @Test
    public void aLostLevelRestartsTheSavedLevelAtItsStartNotAtTheCheckpointLeft() throws Exception {
        // The saved progress is at level 107, whose actor 27 is a hidden pickup at (200, 200).
        Game.levelIndex = 107;
        // Stores level 107 in the "GRFSprogress" record store, which the lost level goes back to.
        Game.saveProgress();
        // l106: the player (health 30) takes checkpoint 27, then dies in a damage zone.
        Frames.enter(106);
        frames(PlayerSprite.KEY_RIGHT, 40);
        assertSame(Game.findActor(27), Game.checkpoint);
        assertTrue(Game.player.isDead());
        frames(0, 30);
        assertEquals(107, Game.levelIndex);
        assertEquals(60, Game.player.posX >> 8);
        assertEquals(60, Game.player.posY >> 8);
        // Deleted so later tests find no saved progress.
        RecordStore.deleteRecordStore("GRFSprogress");
    }

    @Test
    public void aType37TriggerMovesAPlayerWhoIsOnNoSlope() {
        // l110: the player (y 60, no slope under it) stands in a kind-104 type-37 trigger (uid 20)
        // from y 20 to 360, whose bottom is below the view.
        Frames.enter(110);
        Frames.frame(0, 0);
        // 40 is 360 - 320, the trigger's bottom less the 320 px view height.
        assertEquals("moved from the bottom edge to 320 px below the top", 40, Game.player.posY >> 8);
        assertNull(Game.findActor(20));
    }

    @Test
    public void aSoldierSentToAMissingWaypointWaitsWhereItStands() {
        // l111: a mode-3 soldier (uid 10) far from the player patrols from waypoint 5, which the
        // level does not have.
        Frames.enter(111);
        Actor soldier = Game.findActor(10);
        frames(0, 10);
        // The soldier stays in state 4 at its start, 200, 240, for all ten frames.
        assertEquals(4, soldier.state);
        assertEquals(200, soldier.posX >> 8);
        assertEquals(240, soldier.posY >> 8);
    }

    @Test
    public void theIdlePlatformCarriesAPlayerWhoIsOnNoSlope() {
        // l112: an idle platform (kind 5, uid 5, flag 0x100 so it is redrawn over the player)
        // 40 px right of the player moves right at 2 px a frame toward path node 1; the player
        // walks after it at 3 px a frame onto its back edge.
        Frames.enter(112);
        frames(PlayerSprite.KEY_RIGHT, 31);
        // 0x900 in params[30] is the value the player holds while the platform carries it.
        assertEquals("carried", 0x900, Game.player.params[30]);
        frames(PlayerSprite.KEY_RIGHT, 5);
        assertTrue("walks on", Game.player.posX >> 8 > 160);
    }

    @Test
    public void anAwakeSoldierOnALaunchPadFliesOffAloneAndIsDrawnAsItLeaves() {
        // l113: an awake soldier (uid 10) stands in a kind-104 type-33 launch pad; it carries
        // nothing. Launched, it flies up and out over the top edge, drawn scaled as it goes.
        Frames.enter(113);
        frames(0, 36);
        // A negative y puts it above the top edge of the view.
        assertTrue("launched", Game.findActor(10).posY >> 8 < 0);
    }
}
