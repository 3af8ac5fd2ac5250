package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A feed of rows on the Now screen: row 0 is the feed's banner, the others its items.
 */
public interface NowFeedInterface {

	enum NowFeedQueryType {
		NowFeedQueryDateTime
	}

	boolean RespondsToQueryType(NowFeedQueryType queryType);

	void setHandler(NowFeedHandler handler);

	int GetNumItems();

	View GetView(NowActivity activity, Context context, int idx, String title);

	void Selected(Activity activity, Context context, int idx, String title);

	void SetSearchTerm(String searchTerm);

	void Resume();
}
