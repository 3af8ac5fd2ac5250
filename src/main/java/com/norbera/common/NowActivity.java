package com.norbera.common;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * The start screen: the user profile starts syncing and one list shows the rows of the alerts feed
 * and of the scheduled-sessions feed, one after the other.
 */
public class NowActivity extends NorbeRaActivity implements NowFeedHandler, DefinesListViewHandler {

	ArrayList<NowFeedInterface> feedList = new ArrayList<NowFeedInterface>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		ApplicationData.GetUserProfile(this);
		feedList.add(new AlertFeed(this, "", this));
		feedList.add(new ScheduleFeed(this, this));
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		for (NowFeedInterface feed : feedList)
			feed.Resume();
	}

	public void NowFeedUpdate(NowFeedInterface feed) {
		GetListViewAdapter().notifyDataSetChanged();
	}

	public int NumDefinesListViewItems() {
		int num = 0;
		for (NowFeedInterface feed : feedList)
			num += feed.GetNumItems();
		return num;
	}

	/**
	 * The feed that holds list position pos; pos[0] becomes the row within that feed.
	 */
	private NowFeedInterface FeedAt(int[] pos) {
		for (NowFeedInterface feed : feedList) {
			if (pos[0] < feed.GetNumItems())
				return feed;
			pos[0] -= feed.GetNumItems();
		}
		return null;
	}

	public View DefinesListViewItemView(View view, int position) {
		int[] pos = { position };
		NowFeedInterface feed = FeedAt(pos);
		return (feed != null) ? feed.GetView(this, this, pos[0], "") : null;
	}

	public void DefinesListViewOnItemClick(View view, int position) {
		int[] pos = { position };
		NowFeedInterface feed = FeedAt(pos);
		if (feed != null)
			feed.Selected(this, this, pos[0], "");
	}
}
