/*
 * MIDlet entry point: startApp builds and initialises the shared Game canvas only on its first
 * call and resumes it on every call; pauseApp and destroyApp forward to Game's static pause and
 * shutdown, silencing sound first on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

final public class GloftGRFS extends MIDlet {

    /** The running game. */
    public static Game canvas;

    public static GloftGRFS instance;

    public GloftGRFS() {
        instance = this;
    }
    
    public final void startApp() {
        if (canvas == null) {
            canvas = new Game(this,Display.getDisplay(this));
            canvas.initGame();
        }
        canvas.resumeGame();
    }

    public final void pauseApp() {
        Game.pauseGame();
    }

    public final void destroyApp(boolean unconditional) {
        if (canvas != null) {
            SoundManager.silence();
            Game.shutdownGame();
        }
    }
}
