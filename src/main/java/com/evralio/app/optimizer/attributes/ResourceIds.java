package com.evralio.app.optimizer.attributes;

public final class ResourceIds {
	/**
	 * Assigned once in the static initializer; only the reference is final, so the array contents
	 * can still be changed.
	 */
	public static final int[] VIEW_ATTRS;

	static {
		// Three ids, in this order.
		VIEW_ATTRS = new int[]{2130772009, 2130772010, 2130772011};
	}
}
