interface DimensionOffsets {

	/**
	 * Computed once from Game dimensions at interface initialization; later dimension changes are
	 * not reflected.
	 */
	int dOffset20 = Game.getDimensionD() - 20;
	int eOffset60 = Game.getDimensionE() - 60;
	int eOffset20 = Game.getDimensionE() - 20;
	int dOffset30 = Game.getDimensionD() - 30;
}
