/**
 * A point of the world in fixed point (8 fraction bits), used two ways. Level records of kind 102
 * make path nodes, kept in Actor.pathNodes and linked by id: nextId to the node after, prevId to the
 * node before (Actor.relinkPathNodes fills it). A path the path finder builds is a chain of new
 * points linked by next. A field with no value holds -1.
 */
final class Location {
	/**
	 * Fixed point with 8 fraction bits: pixel 3 is stored as 768, and x >> 8 gives the pixel back.
	 */
	int x;
	int y;
	/** The next point of a built path, null at its end. */
	Location next;
	/** The node's id, which Actor.findPathNode looks up. */
	int id = -1;
	/**
	 * -1 means no neighbour that way; prevId holds -1 until Actor.relinkPathNodes fills it.
	 */
	int nextId = -1;
	int prevId = -1;
	/** The node's type, read by the actors that walk the path (for example 13 stops a route). */
	int type;
	/** Movement speed toward the node, fixed point. */
	int speed;
	/** The wait at the node, and what is left of it on the current visit. */
	int waitTime;
	/**
	 * reset() refills it from waitTime at the start of each visit.
	 */
	int remaining;
	/** The facing (0 to 7) an actor takes on arrival, -1 to keep its own. */
	int direction = -1;
	/** The script the squad mate runs at the node, -1 for none: the record's direction slot. */
	int scriptId = -1;
	/** The uid of the actor a vehicle wakes at the node, -1 for none: the same slot. */
	int targetIndex = -1;
	/** The last state an actor passing the node wrote on it. */
	int mode;

	Location() {
	}

	Location(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Starts a visit: the wait counts down from its full length again. */
	void reset() {
		remaining = waitTime;
	}

	/** Unlinks this point and every one after it, so a built path is dropped. */
	void release() {
		Location point = this;
		while (point != null) {
			// The link is saved before it is cleared, or the walk would stop at the first point.
			Location after = point.next;
			point.next = null;
			point = after;
		}
	}
}
