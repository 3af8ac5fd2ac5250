package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView fed by its handler activity's list adapter; item clicks go back to the handler.
 */
public class DefinesListView extends DefinesView {

	private DefinesListViewHandler handler = null;

	public DefinesListView(Context ctx) {
	}

	public void SetHandler(DefinesListViewHandler h) {
		handler = h;
	}

	public View BuildView(Context ctx) {
		ListView lv = new ListView(ctx);
		ApplyBackground(lv);
		if (handler != null) {
			lv.setAdapter(((NorbeRaActivity) handler).GetListViewAdapter());
			lv.setOnItemClickListener((parent, view, pos, id) -> handler.DefinesListViewOnItemClick(view, pos));
		}
		return lv;
	}
}
