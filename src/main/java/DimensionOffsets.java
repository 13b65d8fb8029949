/**
 * The screen size is read once, when the interface is initialized; later changes are not
 * reflected.
 */
interface DimensionOffsets {

	int widthLess20 = Game.screenWidth() - 20;
	int heightLess60 = Game.screenHeight() - 60;
	int heightLess20 = Game.screenHeight() - 20;
	int widthLess30 = Game.screenWidth() - 30;
}
