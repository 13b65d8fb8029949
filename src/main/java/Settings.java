/**
 * Times here are counted in updates, 20 a second: 300 updates make the 15 second alarm.
 */
interface Settings {
	/** Updates the shared alarm (Actor.alarmTimer) lasts once raised: 15 seconds. */
	int alarmDuration = 300;
	/** How fast an actor turns its facing (params[7]) toward its target, in angle units a second. */
	int turnRate = Game.toAngle(180);
}
