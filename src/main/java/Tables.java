/**
 * Tables indexed by level. The cooldowns run from 40 steps (200 updates) down to 12 steps (60
 * updates).
 */
interface Tables {
	/** Per squad-mate level (Enemy params[2]): maximum health, then magazine size. */
	int[][] levels = {
		{100, 24}, {150, 24}, {200, 24}, {250, 24}
	};
	/** Per game level (Game.levelIndex): a downed squad-mate's countdown, in steps of 5 updates. */
	int[] cooldowns = {
		40, 36, 32, 28, 24, 20, 16, 12
	};
}
