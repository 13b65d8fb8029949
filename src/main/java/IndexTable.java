/**
 * Holds 38 entries of -1 or values from 9 to 32; 17 and 23 each appear twice.
 */
interface IndexTable {

	int[] scriptSoundIds = {
		-1, 9, 10, -1, -1, -1, -1, -1, 11, 12, 13, -1, 14, 15, 16, 17, 17, 18, -1, 19, 20, -1, 21, 22, 23, 23, 24, 25, 26, 27, 28, 29, 30, 31, -1, 32, -1, -1
	};
}
