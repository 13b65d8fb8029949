/**
 * Tables indexed by weapon type, limit slot or direction. Both frame tables follow the mirroring
 * rule given on flipFrames, so entries 4 to 8 repeat entries 2 down to 10.
 */
interface StatTable {
	/** values[1] is the amount (Actor.costOf) of weapon types 0 and 1. */
	int[] weaponCosts = {10, 20};
	/** limits[2] is the full health behind the health frames of state 25 (params[18]). */
	int[] limits = {100, 100, 100};
	/**
	 * The rider's animation for each of the twelve 30 degree directions (0 right, 3 down, 6 left,
	 * 9 up), for a rider with params[3] set. Directions 4 to 8 (the left side) are drawn mirrored,
	 * so they take the frame of the direction they mirror: 4 as 2, 5 as 1, 6 as 0, 7 as 11, 8 as 10.
	 */
	int[] flipFrames = {
		156, 157, 158, 159, 158, 157, 156, 155, 154, 153, 154, 155
	};
	/** The same for a rider with params[3] zero. */
	int[] normalFrames = {
		149, 150, 151, 152, 151, 150, 149, 148, 147, 146, 147, 148
	};
}
