package com.evralio.app.optimizer.attributes;

public final class ResourceIds {
	/**
	 * Assigned once in the static initializer; only the reference is final, so the array contents
	 * can still be changed.
	 */
	public static final int[] VIEW_ATTRS;

	static {
		// The other attribute groups are built here but never kept.
		int[] leadAttrs = {2130771972, 2130771973, 2130771974};
		int[] baseAttrs = {2130771969, 2130771970, 2130771971};
		// This is the only array that outlives the initializer, and it holds three ids in this
		// order.
		VIEW_ATTRS = new int[]{2130772009, 2130772010, 2130772011};
		int[] midAttrs = {2130771975, 2130771976, 2130771977};
		int[] wideAttrs = {2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
				2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993};
		int[] shortAttrs = {2130771994, 2130771995, 2130771996, 2130771997};
		int[] tailAttrs = {2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005,
				2130772006, 2130772007, 2130772008};
	}
}
