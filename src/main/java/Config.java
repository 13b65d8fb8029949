/**
 * Phase lengths of the stomper (kind 5 with params[0] set), in updates.
 */
interface Config {
	/** Waiting before it starts to follow the player. */
	int stompIdleTime = 20;
	/** Following the player's x. */
	int stompTrackTime = 40;
	/** Holding still over its mark before it drops. */
	int stompLockTime = 10;
	/** Resting on the ground after the drop. */
	int stompRestTime = 20;
}
