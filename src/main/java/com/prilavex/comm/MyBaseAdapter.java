/*
 * Base adapter that stubs getItem as null and getItemId as 0, leaving subclasses to supply
 * getCount and getView.
 */
package com.prilavex.comm;

import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
