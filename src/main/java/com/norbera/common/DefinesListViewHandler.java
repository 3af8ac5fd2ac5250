package com.norbera.common;

import android.view.View;

/**
 * Supplies the rows of a DefinesListView and receives its item clicks.
 */
public interface DefinesListViewHandler {
	int NumDefinesListViewItems();
	View DefinesListViewItemView(View v, int pos);
	void DefinesListViewOnItemClick(View v, int pos);
}
