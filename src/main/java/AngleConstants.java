/**
 * Each field holds Game.toAngle applied to a degree count; the calls run once, when the interface
 * is first initialized, and implementing classes can use the names unqualified.
 */
interface AngleConstants {
	int angle0 = Game.toAngle(0);
	int angle30 = Game.toAngle(30);
	int angle45 = Game.toAngle(45);
	int angle60 = Game.toAngle(60);
	int angle90 = Game.toAngle(90);
	int angle120 = Game.toAngle(120);
	int angle135 = Game.toAngle(135);
	int angle150 = Game.toAngle(150);
	int angle180 = Game.toAngle(180);
	int angle210 = Game.toAngle(210);
	int angle225 = Game.toAngle(225);
	int angle240 = Game.toAngle(240);
	int angle270 = Game.toAngle(270);
	int angle300 = Game.toAngle(300);
	int angle315 = Game.toAngle(315);
	int angle330 = Game.toAngle(330);
	int angle345 = Game.toAngle(345);
	int angle360 = Game.toAngle(360);

	/**
	 * These three degree counts are not multiples of 15, unlike all those above.
	 */
	int angle3 = Game.toAngle(3);

	int angle11 = Game.toAngle(11);

	int angle23 = Game.toAngle(23);

}
