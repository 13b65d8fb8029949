import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game for the tests: the real MIDlet, and frames stepped the way Game.run steps them. */
final class Frames {

    static final int FIRE = 16384;
    static Image screen;

    /** Starts the MIDlet headless in MicroEmulator and ends its own loop; the tests step the frames. */
    static void startGame() throws Exception {
        // Same arguments as GloftGRFSTest: the MIDlet headless on a 240x320 resizable device.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GloftGRFS"});
        // Waits up to 5 s (100 x 50 ms) for two frames of the game's own loop before that loop is
        // ended.
        for (int i = 0; i < 100 && Game.frameCounter < 2; i++) {
            Thread.sleep(50);
        }
        // Read before destroyApp, so the join waits on the thread that was running.
        Thread loop = Game.loop;
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
        loop.join(2000);
        // Frames paint only once this image exists.
        screen = Image.createImage(240, 320);
    }

    /** Enters level id in play, as the game does after a load, with no script or panel left running. */
    static void enter(int id) {
        Game.currentScript = null;
        Game.globalDialogue = null;
        Game.loadLevel(id);
        Game.setState(1);
    }

    /** One frame with the keys held and those newly pressed, painted when the game was started. */
    static void frame(int held, int pressed) {
        Game.frameDelta = Clock.frameTime;
        Game.keysPressed = pressed;
        // A pressed key also counts as held this frame.
        Game.keysDown = held | pressed;
        Game.updateFrame();
        if (screen != null) {
            GloftGRFS.canvas.paint(screen.getGraphics());
        }
        SoundManager.update();
    }
}
