interface Capacity {
	/** The full value of the gauge that the green bar over a kind 12 actor shows (params[4]). */
	int maxValue = 100;
}
