/**
 * Holds five int color values; the first and last entries are equal.
 */
interface PaletteColors {
	int[] colors = {
		11534376,
		7864344,
		11928107,
		8323615,
		11534376
	};
}
