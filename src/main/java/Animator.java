import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation of a sheet at a screen position: it steps through the aframes as time
 * passes (each lasts its number of updates of Clock.frameTime ms), plays them the number of times
 * asked (-1 for ever) and then holds the last one, finished. Animation -1 is none: nothing is
 * drawn and it counts as finished. The sheet may be null, which plays and draws nothing.
 */
final class Animator {
    /** Screen position of the origin. */
    int x;
    int y;
    /** Bit 1 mirrors x and bit 2 mirrors y. */
    int flags;
    TextRenderer sheet;
    private int anim;
    private int frame;
    private int loops = -1;
    private int played;
    /** Milliseconds spent in the current aframe. */
    int elapsed;
    private boolean finished;
    /** The sheet palette this animator draws in, -1 for the sheet's own. */
    private int palette = -1;
    /** Size in percent for the next draws, -1 for the natural size. */
    private int scale = -1;

    Animator(TextRenderer sheet, int x, int y) {
        this.sheet = sheet;
        this.x = x;
        this.y = y;
    }

    /**
     * Plays the animation loops times (-1 for ever). Asking again for the animation that is
     * playing only changes the count; a finished or another one starts from its first aframe.
     */
    void setAnimation(int anim, int loops) {
        this.loops = loops;
        if (anim == this.anim && anim >= 0 && !finished) {
            return;
        }
        this.anim = anim;
        frame = 0;
        elapsed = 0;
        played = 0;
        finished = anim < 0 || getFrameCount() <= 0 && loops != -1;
    }

    int getAnimation() {
        return anim;
    }

    /** The aframe shown, counted from 0. */
    int slot() {
        return frame;
    }

    /** Aframes in the animation, 0 with none. */
    int getFrameCount() {
        return sheet == null ? 0 : sheet.getAnimLength(anim);
    }

    /** The frame the current aframe shows, -1 with none. */
    int currentFrame() {
        return sheet == null ? -1 : sheet.getAnimFrame(anim, frame);
    }

    boolean isFinished() {
        return finished;
    }

    boolean isPlaying() {
        return !finished && getFrameCount() > 0;
    }

    /** Moves to aframe f of the animation (held within it) and starts its time again. */
    void setFrame(int f) {
        int count = getFrameCount();
        frame = f >= count ? count - 1 : f;
        if (frame < 0) {
            frame = 0;
        }
        elapsed = 0;
    }

    /** Advances the animation by ms milliseconds. */
    void update(int ms) {
        if (finished || anim < 0) {
            return;
        }
        int count = getFrameCount();
        if (count <= 0) {
            finished = loops != -1;
            return;
        }
        elapsed += ms;
        while (true) {
            int duration = Math.max(1, sheet.durationAt(anim, frame)) * Clock.frameTime;
            if (elapsed < duration) {
                break;
            }
            elapsed -= duration;
            if (frame + 1 < count) {
                frame++;
            } else if (loops < 0 || ++played < loops) {
                frame = 0;
            } else {
                finished = true;
                elapsed = 0;
                break;
            }
        }
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void setPalette(int p) {
        palette = p;
    }

    /** Draws at percent of the size until set back to -1 (or 100). */
    void setScale(int percent) {
        scale = percent;
    }

    int getScale() {
        return scale;
    }

    /** Plays another sheet; the next setAnimation starts afresh. */
    void setSheet(TextRenderer sheet) {
        this.sheet = sheet;
        anim = -1;
        finished = true;
    }

    /** Draws the current aframe at x, y with the flags, on Game.graphics as it is now. */
    void draw() {
        Graphics g = Game.graphics;
        if (g == null || sheet == null || anim < 0) {
            return;
        }
        int own = sheet.palette;
        if (palette >= 0) {
            sheet.palette = palette;
        }
        sheet.drawFrame(g, anim, frame, x, y, flags, scale > 0 ? scale : 100);
        sheet.palette = own;
    }

    // ── View and map ────────────────────────────────────────────────────────

    /** World x of the screen's left edge for the map layer: the camera's. */
    static int viewX(int layer) {
        return Game.cameraX;
    }

    static int viewY(int layer) {
        return Game.cameraY;
    }

    /**
     * Draws the frame of the sheet at a world position of the layer, on Game.graphics; flags bits
     * 1 and 2 mirror it. b is not read (its one caller passes its own flag on).
     */
    static void draw(int layer, TextRenderer sheet, int frame, int worldX, int worldY, int flags, boolean b) {
        if (Game.graphics != null && sheet != null) {
            sheet.paint(Game.graphics, frame, worldX - viewX(layer), worldY - viewY(layer), flags & 3, 100);
        }
    }

    /** Draws map cell col, row of the layer, 20 pixels square, at x, y, in Game's tile colour. */
    static void drawTile(Graphics g, int layer, int col, int row, int x, int y) {
        g.setColor(Game.tileColor(Game.tileAt(col, row)));
        g.fillRect(x, y, 20, 20);
    }

    /** Fills the whole screen with the blank background; how is not read (its caller passes 2). */
    static void fillScreen(Graphics g, int how) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }
}
