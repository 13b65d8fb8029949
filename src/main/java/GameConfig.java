/**
 * Interface fields are implicitly static and final; travelDelay counts updates.
 */
interface GameConfig {
	/** Updates a travel door waits, after it starts the travel, before it acts again. */
	int travelDelay = 20;
}
