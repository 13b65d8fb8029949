/**
 * The aim of the player's gun on a transport (PlayerSprite.aimAngle), in AngleConstants units.
 * The aim frames are laid out around index 12 (right), four steps either side, so the range runs
 * from 240 (up and left) over 360 to 480 (down and left), past a full turn.
 */
interface AimLimits {
	/** One turn step and one aim frame. */
	int angleStep = Game.toAngle(30);
	int minAngle = Game.toAngle(240);
	int maxAngle = Game.toAngle(480);
}
