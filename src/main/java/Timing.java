/**
 * Countdowns of the gun turret (kind 12), in updates.
 */
interface Timing {
	/** Rest after a volley, before it looks for the player again. */
	int restTicks = 40;
	/** Aim time before each shot. */
	int aimTicks = 10;
}
