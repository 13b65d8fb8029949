/**
 * The game's update clock: one update stands for frameTime milliseconds. Script steps run once
 * the elapsed time reaches it, and animation frame durations count in these updates.
 */
interface Clock {
	int frameTime = 50;
}
