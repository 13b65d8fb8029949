import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet, which is also a font. Modules are rectangles of the sheet's image; a frame
 * places modules and carries boxes (0 hit box, 1 body box, 2 point) and markers; an animation is
 * a run of aframes, each a frame shown for some updates at an offset, with flags. Flags bit 1
 * mirrors x and bit 2 mirrors y. Text is drawn in the MIDP system font, in the colour of the
 * current palette; a backslash and a digit in a text switch to that palette and take no room.
 *
 * The data (big endian, as DataInputStream reads it):
 *
 * <pre>
 * u8  palettes  { UTF image, s32 text colour }
 * u16 modules   { s16 x, y, w, h }
 * u16 frames    { u8 n { s16 module, x, y, flags }  u8 n { s16 x, y, w, h }  u8 n { s16 x, y } }
 * u16 aframes   { s16 frame, updates, x, y, flags }
 * u16 anims     { s16 first aframe, aframe count }
 * s16 font size, s16 font style, s16 line spacing
 * </pre>
 */
final class TextRenderer {
    /** MIDP transform for each pair of mirror flags. */
    private static final int[] TRANSFORMS = {
        Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180
    };
    /** Images by resource name, shared by every sheet that names the same one. */
    private static Hashtable images = new Hashtable();
    /**
     * Static, so it holds the last measure taken on any sheet, not just this one.
     */
    private static int measuredWidth;
    /** What getMarker returns when given no array; each call overwrites it. */
    private static int[] marker = new int[4];

    private String[] imageNames;
    private int[] textColours;
    /** Blend mode per palette, set by setBlend for Game's fades; 0 draws opaque. */
    int[] blendModes;
    /** Opacity in percent each palette draws with; Game's fade lowers it for blended palettes. */
    private int[] alphas;
    /** x, y, w, h of each module. */
    private short[] modules;
    /** Per frame: module, x, y, flags of each placed module. */
    private short[][] placed;
    /** Per frame: x, y, w, h of each box. */
    private short[][] boxes;
    /** Per frame: x, y of each marker. */
    private short[][] markers;
    /** Per frame: the box around its placed modules. */
    private short[] bounds;
    /** frame, updates, x, y, flags of each aframe. */
    private short[] aframes;
    /** The first aframe of each animation. */
    short[] firstAframes;
    /**
     * Aframe count of each animation, read with its first aframe.
     */
    private short[] lengths;
    private int fontSize;
    private int fontStyle;
    private int lineSpacing;
    private Font font;

    /**
     * Read by image() and the text draws. A value the sheet has no palette for draws with palette
     * 0.
     */
    int palette;
    /** The alternative look a few actors pick (-1 the usual one); nothing drawn reads it. */
    private int pose = -1;
    /** Actor.setSelectable sets and clears bit 0x4000 (set at first); nothing drawn reads it. */
    int attributes = 0x4000;

    /**
     * Reads the fields in the order of the layout above. Every palette starts fully opaque (100).
     */
    TextRenderer(DataInputStream in) throws IOException {
        int count = in.readUnsignedByte();
        imageNames = new String[count];
        textColours = new int[count];
        blendModes = new int[count];
        alphas = new int[count];
        for (int i = 0; i < count; i++) {
            imageNames[i] = in.readUTF();
            textColours[i] = in.readInt();
            alphas[i] = 100;
        }
        modules = readShorts(in, 4 * in.readUnsignedShort());
        count = in.readUnsignedShort();
        placed = new short[count][];
        boxes = new short[count][];
        markers = new short[count][];
        // Frame f's box is at bounds[4f..4f+3]. A frame with no placed modules keeps 0, 0, 0, 0.
        bounds = new short[4 * count];
        for (int f = 0; f < count; f++) {
            placed[f] = readShorts(in, 4 * in.readUnsignedByte());
            boxes[f] = readShorts(in, 4 * in.readUnsignedByte());
            markers[f] = readShorts(in, 2 * in.readUnsignedByte());
            int left = 0, top = 0, right = 0, bottom = 0;
            for (int k = 0; k < placed[f].length; k += 4) {
                int m = 4 * placed[f][k];
                int x = placed[f][k + 1], y = placed[f][k + 2];
                // The first module seeds the box, so a frame lying wholly left of or above its
                // origin still gets the right edges.
                if (k == 0 || x < left) left = x;
                if (k == 0 || y < top) top = y;
                if (k == 0 || x + modules[m + 2] > right) right = x + modules[m + 2];
                if (k == 0 || y + modules[m + 3] > bottom) bottom = y + modules[m + 3];
            }
            bounds[4 * f] = (short) left;
            bounds[4 * f + 1] = (short) top;
            bounds[4 * f + 2] = (short) (right - left);
            bounds[4 * f + 3] = (short) (bottom - top);
        }
        aframes = readShorts(in, 5 * in.readUnsignedShort());
        count = in.readUnsignedShort();
        firstAframes = new short[count];
        lengths = new short[count];
        for (int a = 0; a < count; a++) {
            firstAframes[a] = in.readShort();
            lengths[a] = in.readShort();
        }
        fontSize = in.readShort();
        fontStyle = in.readShort();
        lineSpacing = in.readShort();
    }

    /**
     * Reads count big endian shorts in a row.
     */
    private static short[] readShorts(DataInputStream in, int count) throws IOException {
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    // ── Animations and frames ───────────────────────────────────────────────

    /** Aframes in the animation; 0 for an animation the sheet does not have. */
    int getAnimLength(int anim) {
        // An unknown animation has length 0, so aframe() finds nothing in it and every lookup
        // below falls back.
        return anim < 0 || anim >= lengths.length ? 0 : lengths[anim];
    }

    /** Index of aframe af of the animation among all aframes, -1 if there is none. */
    private int aframe(int anim, int af) {
        return af < 0 || af >= getAnimLength(anim) ? -1 : firstAframes[anim] + af;
    }

    /** The frame aframe af of the animation shows, -1 if there is none. */
    int getAnimFrame(int anim, int af) {
        int i = aframe(anim, af);
        return i < 0 ? -1 : aframes[5 * i];
    }

    /** How many updates aframe af of the animation lasts. */
    int durationAt(int anim, int af) {
        int i = aframe(anim, af);
        return i < 0 ? 0 : aframes[5 * i + 1];
    }

    /** Offsets of aframe i, counted over all aframes (offsets[anim] + af), in pixels. */
    int xOffset(int i) {
        return aframes[5 * i + 2];
    }

    int yOffset(int i) {
        return aframes[5 * i + 3];
    }

    private boolean isFrame(int frame) {
        return frame >= 0 && frame < placed.length;
    }

    int getModuleCount(int frame) {
        return isFrame(frame) ? placed[frame].length / 4 : 0;
    }

    /** Width of the box around the frame's modules. */
    int widthOf(int frame) {
        return isFrame(frame) ? bounds[4 * frame + 2] : 0;
    }

    /** How many boxes the frame has. */
    int boxCount(int frame) {
        return isFrame(frame) ? boxes[frame].length / 4 : 0;
    }

    /** Whether the frame has marker k, or any marker when k is negative. */
    boolean hasMarker(int frame, int k) {
        // Marker k exists when the frame holds more than k x, y pairs. A negative k checks for
        // marker 0.
        return isFrame(frame) && markers[frame].length > 2 * (k < 0 ? 0 : k);
    }

    /**
     * Places a rectangle of aframe i's frame: mirrored by the aframe's own flags, moved by its
     * offset, then mirrored by the caller's flags. Writes x, y into out[0], out[1].
     */
    private void place(int i, int x, int y, int w, int h, int flags, int[] out) {
        // The order matters: the aframe's mirror flips the rectangle inside the frame, the offset
        // moves it, and the caller's mirror then flips it about the sprite's origin. For example,
        // x 2 and w 4 with own flag 1 give -6; with offset 10 that is 4; with caller flag 1 it
        // becomes -8.
        int own = aframes[5 * i + 4];
        if ((own & 1) != 0) x = -x - w;
        if ((own & 2) != 0) y = -y - h;
        x += aframes[5 * i + 2];
        y += aframes[5 * i + 3];
        out[0] = (flags & 1) != 0 ? -x - w : x;
        out[1] = (flags & 2) != 0 ? -y - h : y;
    }

    /** x, y, w, h of placed module m of the aframe, from the sprite's origin. */
    void getModuleRect(int anim, int af, int m, int[] out, int flags) {
        int i = aframe(anim, af);
        // When there is no such aframe or module, out is left as it was.
        if (i < 0 || m < 0 || m >= getModuleCount(aframes[5 * i])) return;
        short[] fm = placed[aframes[5 * i]];
        int w = modules[4 * fm[4 * m] + 2], h = modules[4 * fm[4 * m] + 3];
        place(i, fm[4 * m + 1], fm[4 * m + 2], w, h, flags, out);
        out[2] = w;
        out[3] = h;
    }

    /**
     * x, y, w, h of box k of the aframe's frame, mirrored by the flags, without the aframe's
     * offset (the caller adds it).
     */
    void fillBox(int anim, int af, int k, int[] out, int flags) {
        int i = aframe(anim, af);
        if (i < 0 || k < 0 || k >= boxCount(aframes[5 * i])) return;
        short[] box = boxes[aframes[5 * i]];
        int x = box[4 * k], y = box[4 * k + 1], w = box[4 * k + 2], h = box[4 * k + 3];
        // The two mirrors are combined with XOR, so an aframe mirrored by both the caller and
        // itself is drawn unmirrored.
        flags ^= aframes[5 * i + 4];
        out[0] = (flags & 1) != 0 ? -x - w : x;
        out[1] = (flags & 2) != 0 ? -y - h : y;
        out[2] = w;
        out[3] = h;
    }

    /** Left, top, right, bottom of the aframe's frame drawn at x, y with the flags. */
    void transformBox(int[] box, int anim, int af, int x, int y, int flags) {
        int i = aframe(anim, af);
        // With no aframe the box collapses to the point x, y.
        if (i < 0) {
            box[0] = box[2] = x;
            box[1] = box[3] = y;
            return;
        }
        int f = 4 * aframes[5 * i];
        // place() gives the mirrored left and top. For example, bounds from -4 to 12 with caller
        // flag 1 give -12 to 4. Right and bottom then add the unmirrored width and height.
        place(i, bounds[f], bounds[f + 1], bounds[f + 2], bounds[f + 3], flags, box);
        box[0] += x;
        box[1] += y;
        box[2] = box[0] + bounds[f + 2];
        box[3] = box[1] + bounds[f + 3];
    }

    /**
     * Marker k of the aframe as x, y (w, h 0) from the sprite's origin, with the aframe's offset.
     * Negative flags leave it unmirrored. With out null the shared array comes back.
     */
    int[] getMarker(int anim, int af, int[] out, int k, int flags) {
        if (out == null) out = marker;
        // Cleared first, so a missing aframe or marker gives 0, 0.
        out[0] = out[1] = out[2] = out[3] = 0;
        int i = aframe(anim, af);
        if (i >= 0 && hasMarker(aframes[5 * i], k)) {
            short[] mark = markers[aframes[5 * i]];
            if (k < 0) k = 0;
            // With negative flags only the aframe's own mirror and its offset apply.
            place(i, mark[2 * k], mark[2 * k + 1], 0, 0, flags < 0 ? 0 : flags, out);
        }
        return out;
    }

    // ── Drawing ─────────────────────────────────────────────────────────────

    /** Chooses the palette (the image and the text colour) of later draws; unknown ones give 0. */
    void setPalette(int p) {
        palette = p;
    }

    void setPose(int p) {
        pose = p;
    }

    /** Marks how palette p is to be blended; Game's fade reads it. */
    void setBlend(int p, int mode) {
        if (p >= 0 && p < blendModes.length) {
            blendModes[p] = mode;
        }
    }

    /** Palette p, or 0 for one the sheet does not have. */
    private int paletteIndex(int p) {
        return p >= 0 && p < imageNames.length ? p : 0;
    }

    /** Draws palette p at percent opacity from now on. */
    void setAlpha(int p, int percent) {
        if (p >= 0 && p < alphas.length) {
            alphas[p] = percent;
        }
    }

    private Image image() {
        int p = paletteIndex(palette);
        String name = imageNames[p];
        int alpha = alphas[p];
        // Each opacity below 100 gets its own cache entry, for example "name@50". Every distinct
        // percent builds and keeps another copy of the image.
        String key = alpha < 100 ? name + "@" + alpha : name;
        Image image = (Image) images.get(key);
        if (image == null) {
            try {
                image = Image.createImage(name);
            } catch (IOException e) {
                throw new RuntimeException("no image " + name);
            }
            if (alpha < 100) {
                int w = image.getWidth(), h = image.getHeight();
                int[] argb = new int[w * h];
                image.getRGB(argb, 0, w, 0, 0, w, h);
                for (int i = 0; i < argb.length; i++) {
                    // Only the alpha byte is scaled, and it rounds down. For example, alpha 255 at
                    // 50 percent becomes 127. RGB is kept.
                    argb[i] = ((argb[i] >>> 24) * alpha / 100) << 24 | (argb[i] & 0xFFFFFF);
                }
                image = Image.createRGBImage(argb, w, h, true);
            }
            images.put(key, image);
        }
        return image;
    }

    /** Draws a whole image, such as a choice button, with a Graphics anchor. */
    void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    /** Draws aframe af of the animation at x, y; nothing for an aframe the sheet does not have. */
    void drawFrame(Graphics g, int anim, int af, int x, int y, int flags) {
        drawFrame(g, anim, af, x, y, flags, 100);
    }

    /** The same at scale percent of the size. */
    void drawFrame(Graphics g, int anim, int af, int x, int y, int flags, int scale) {
        int i = aframe(anim, af);
        if (i < 0) return;
        // The offset is scaled and then negated for a mirrored draw. The frame's own modules are
        // mirrored later, in paint.
        int dx = aframes[5 * i + 2] * scale / 100, dy = aframes[5 * i + 3] * scale / 100;
        x += (flags & 1) != 0 ? -dx : dx;
        y += (flags & 2) != 0 ? -dy : dy;
        // XOR, as in fillBox: a mirror from both the caller and the aframe cancels.
        paint(g, aframes[5 * i], x, y, flags ^ aframes[5 * i + 4], scale);
    }

    /** Draws the frame with its origin at x, y, mirrored by the flags, at scale percent. */
    void paint(Graphics g, int frame, int x, int y, int flags, int scale) {
        if (!isFrame(frame) || placed[frame].length == 0) return;
        Image image = image();
        short[] fm = placed[frame];
        for (int k = 0; k < fm.length; k += 4) {
            int m = 4 * fm[k];
            int w = modules[m + 2] * scale / 100, h = modules[m + 3] * scale / 100;
            int dx = fm[k + 1] * scale / 100, dy = fm[k + 2] * scale / 100;
            // Small modules can round to 0 at low scales, for example 3 px at 50 percent gives 1
            // px, 1 px gives 0. Those are skipped.
            if (w <= 0 || h <= 0) continue;
            dx = x + ((flags & 1) != 0 ? -dx - w : dx);
            dy = y + ((flags & 2) != 0 ? -dy - h : dy);
            // A module's own flags combine with the draw's flags. Bit 1 and bit 2 pick the
            // TRANSFORMS entry.
            int mirror = (fm[k + 3] ^ flags) & 3;
            if (scale == 100) {
                g.drawRegion(image, modules[m], modules[m + 1], w, h, TRANSFORMS[mirror], dx, dy, Graphics.TOP | Graphics.LEFT);
            } else {
                drawScaled(g, image, m, w, h, mirror, dx, dy);
            }
        }
    }

    /** Draws module m resized to w by h, nearest pixel, mirrored by the two flag bits. */
    private void drawScaled(Graphics g, Image image, int m, int w, int h, int mirror, int x, int y) {
        // drawRGB is not clipped by every host: the part off the 240x320 screen is cut away.
        int left = Math.max(x, 0), top = Math.max(y, 0);
        int right = Math.min(x + w, 240), bottom = Math.min(y + h, 320);
        // A module wholly off the screen reads no pixels.
        if (right <= left || bottom <= top) {
            return;
        }
        int sw = modules[m + 2], sh = modules[m + 3];
        int[] source = new int[sw * sh];
        image.getRGB(source, 0, sw, modules[m], modules[m + 1], sw, sh);
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            // Nearest pixel rows: at 200 percent each source row is used twice, at 50 percent
            // every other row.
            int v = row * sh / h;
            if ((mirror & 2) != 0) v = sh - 1 - v;
            for (int col = 0; col < w; col++) {
                int u = col * sw / w;
                if ((mirror & 1) != 0) u = sw - 1 - u;
                pixels[row * w + col] = source[v * sw + u];
            }
        }
        // The offset and the clipped width and height start drawRGB at the first on-screen pixel.
        // The scan length stays at the full scaled width w.
        g.drawRGB(pixels, (top - y) * w + left - x, w, left, top, right - left, bottom - top, true);
    }

    // ── Text ────────────────────────────────────────────────────────────────

    private Font font() {
        // Built on first use from the size and style the constructor read.
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
        }
        return font;
    }

    int getLineHeight() {
        return font().getHeight();
    }

    int getLineSpacing() {
        return lineSpacing;
    }

    /** A backslash before a digit: a palette switch, which takes no room. */
    private static boolean isEscape(String s, int i, int end) {
        return s.charAt(i) == '\\' && i + 1 < end && Character.isDigit(s.charAt(i + 1));
    }

    private int textWidth(String s, int start, int end) {
        int width = 0;
        for (int i = start; i < end; i++) {
            if (isEscape(s, i, end)) {
                // Also skips the digit. A backslash with no digit after it is measured as a
                // character.
                i++;
            } else {
                width += font().charWidth(s.charAt(i));
            }
        }
        return width;
    }

    /** Keeps the width of the widest line of s for lastMeasuredWidth. */
    void measure(String s) {
        measuredWidth = 0;
        // Runs while start <= length, so an empty string or a trailing '\n' measures one more
        // empty line, of width 0.
        for (int start = 0; start <= s.length(); ) {
            int end = s.indexOf('\n', start);
            if (end < 0) end = s.length();
            measuredWidth = Math.max(measuredWidth, textWidth(s, start, end));
            start = end + 1;
        }
    }

    static int lastMeasuredWidth() {
        return measuredWidth;
    }

    /**
     * Breaks s into lines no wider than maxWidth, at spaces where it can and inside a word that
     * is wider than a line, and at each '\n'. Returns the line count, then the start, end
     * (exclusive) and width of each line. opt is not read (callers pass 0).
     */
    short[] layout(String s, int maxWidth, int opt) {
        short[] lines = new short[1 + 3 * 4];
        int count = 0;
        int length = s.length();
        int i = 0;
        // An empty string gives 0 lines. Unlike measure, a trailing '\n' adds no empty last line.
        while (i < length) {
            int start = i, width = 0, space = -1, spaceWidth = 0;
            while (i < length && s.charAt(i) != '\n') {
                if (isEscape(s, i, length)) {
                    i += 2;
                    continue;
                }
                char c = s.charAt(i);
                int w = font().charWidth(c);
                // The i > start test keeps at least one character on each line. A character wider
                // than maxWidth still gets a line of its own, and the loop always moves on.
                if (width + w > maxWidth && i > start) break;
                if (c == ' ') {
                    space = i;
                    spaceWidth = width;
                }
                width += w;
                i++;
            }
            int end = i, next = i;
            // The '\n' ends the line and belongs to neither line.
            if (i < length && s.charAt(i) == '\n') {
                next = i + 1;
            } else if (i < length && s.charAt(i) == ' ') {
                next = i + 1;
            } else if (i < length && space > start) {
                end = space;
                width = spaceWidth;
                next = space + 1;
            }
            if (1 + 3 * count + 3 > lines.length) {
                short[] grown = new short[2 * lines.length];
                System.arraycopy(lines, 0, grown, 0, lines.length);
                lines = grown;
            }
            lines[1 + 3 * count] = (short) start;
            lines[2 + 3 * count] = (short) end;
            lines[3 + 3 * count] = (short) width;
            count++;
            i = next;
        }
        // Trimmed to exactly 1 + 3 * count shorts. The count goes in slot 0.
        short[] result = new short[1 + 3 * count];
        System.arraycopy(lines, 0, result, 0, result.length);
        result[0] = (short) count;
        return result;
    }

    /**
     * Draws count lines (-1 for all the rest) of a text laid out by layout, from line first; the
     * anchor places the block of them.
     */
    void drawText(Graphics g, String s, short[] lines, int x, int y, int first, int count, int anchor) {
        // A count of -1, or one past the end, is cut to the lines left from first.
        if (count < 0 || first + count > lines[0]) count = lines[0] - first;
        // A first line that is negative, or not below the line count, draws nothing.
        if (first < 0 || count <= 0) return;
        int step = getLineHeight() + lineSpacing;
        // The height of the block puts spacing only between lines. For example, 3 lines of height
        // 12 with spacing 2 give 3 * 14 - 2 = 40.
        y = top(y, count * step - lineSpacing, anchor);
        // The palette at the first line is the last switch before it.
        int p = palette;
        // Layout keeps no palettes, so the text before the first line is scanned for switches.
        for (int i = 0; i < lines[1 + 3 * first]; i++) {
            if (isEscape(s, i, s.length())) p = s.charAt(++i) - '0';
        }
        for (int k = first; k < first + count; k++) {
            // Each line starts in the palette the previous line ended in.
            p = drawRun(g, s, lines[1 + 3 * k], lines[2 + 3 * k], left(x, lines[3 + 3 * k], anchor), y, p);
            y += step;
        }
    }

    /** Draws s as one line at the anchor. */
    void drawString(Graphics g, String s, int x, int y, int anchor) {
        // A single line: a '\n' in s is drawn as a character, not a break.
        drawRun(g, s, 0, s.length(), left(x, textWidth(s, 0, s.length()), anchor), top(y, getLineHeight(), anchor), palette);
    }

    private static int left(int x, int width, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) return x - width / 2;
        if ((anchor & Graphics.RIGHT) != 0) return x - width;
        return x;
    }

    private static int top(int y, int height, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) return y - height / 2;
        // BASELINE is treated like BOTTOM, the bottom of the line box.
        if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) return y - height;
        return y;
    }

    /** Draws s from start to end at x, y starting in palette p; returns the palette it ends in. */
    private int drawRun(Graphics g, String s, int start, int end, int x, int y, int p) {
        g.setFont(font());
        int run = start;
        // Runs to i == end so the last run before the end is drawn.
        for (int i = start; i <= end; i++) {
            if (i < end && !isEscape(s, i, end)) continue;
            if (i > run) {
                // Only the colour of this run changes; the sheet's palette field is left as it is.
                g.setColor(textColours[paletteIndex(p)]);
                g.drawSubstring(s, run, i - run, x, y, Graphics.TOP | Graphics.LEFT);
                x += textWidth(s, run, i);
            }
            if (i < end) {
                // Character.isDigit also accepts non-ASCII digits. Those give values above 9,
                // which paletteIndex turns into 0.
                p = s.charAt(i + 1) - '0';
                i++;
                run = i + 1;
            }
        }
        return p;
    }
}
