/*
 * Checks TextRenderer's line breaking against a width the font itself measures, after starting a
 * headless emulator, which loads the game's fonts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

public class TextRendererTest {

    @Test
    public void layoutBreaksATextIntoLinesThatFitTheWidth() throws Exception {
        // The system font needs the emulator's device.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GloftGRFS"});
        // Polls up to 100 times at 50 ms (about 5 s) for the game to set Game.fonts.
        for (int i = 0; i < 100 && Game.fonts == null; i++) {
            Thread.sleep(50);
        }
        TextRenderer font = Game.fonts[3];
        font.measure("aaa aaa");
        // The measured width fits exactly two "aaa" words with the space between, so the layout
        // below breaks after each pair.
        int width = TextRenderer.lastMeasuredWidth();

        // The palette switch \1 takes no room; '\n' always breaks.
        String text = "\\1aaa aaa aaa aaa aaa\nbb";
        // The result holds the line count at index 0, then three shorts per line: start index, end
        // index and pixel width.
        short[] lines = font.layout(text, width, 0);
        String[] expected = {"\\1aaa aaa", "aaa aaa", "aaa", "bb"};
        assertEquals(expected.length, lines[0]);
        for (int k = 0; k < expected.length; k++) {
            // Line k's start and end sit at 1 + 3k and 2 + 3k; for k = 1 that is indices 4 and 5.
            assertEquals(expected[k], text.substring(lines[1 + 3 * k], lines[2 + 3 * k]));
            assertTrue(lines[3 + 3 * k] <= width);
        }
    }
}
