/*
 * Lets a ListView draw rows supplied by a DefinesListViewHandler. The row count and each row view
 * come from the handler, and a row's position serves as both its item and its id.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter that asks a DefinesListViewHandler for its row count and row views.
 */
public class CustomViewAdapter extends BaseAdapter {

	private final DefinesListViewHandler handler;

	public CustomViewAdapter(DefinesListViewHandler h) {
		handler = h;
	}

	public int getCount() {
		return handler.NumDefinesListViewItems();
	}

	public Object getItem(int pos) {
		// The position stands in for the item; the handler maps positions to its own data.
		return pos;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = handler.DefinesListViewItemView(convertView, pos);
		if (v != null)
			return v;
		// getView must not return null, so an empty View is returned instead; with no parent, the
		// handler itself is cast to Context.
		Context ctx = parent != null ? parent.getContext() : (Context) handler;
		return new View(ctx);
	}
}
