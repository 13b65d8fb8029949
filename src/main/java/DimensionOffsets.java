interface DimensionOffsets {

	/**
	 * Computed once from Game dimensions at interface initialization; later dimension changes are
	 * not reflected.
	 */
	int widthLess20 = Game.getDimensionD() - 20;
	int heightLess60 = Game.getDimensionE() - 60;
	int heightLess20 = Game.getDimensionE() - 20;
	int widthLess30 = Game.getDimensionD() - 30;
}
