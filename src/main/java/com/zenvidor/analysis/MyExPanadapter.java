/*
 * A base for expandable list adapters that supplies fixed answers for group objects, ids and child
 * selection, leaving counts, children and views to subclasses.
 */
package com.zenvidor.analysis;

import android.widget.BaseExpandableListAdapter;

public abstract class MyExPanadapter extends BaseExpandableListAdapter {

	/**
	 * Every group object is null unless a subclass overrides this, so callers must not rely on
	 * getGroup for data.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	/**
	 * Ids are only positions, and they change whenever the data moves, which is why hasStableIds
	 * reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
