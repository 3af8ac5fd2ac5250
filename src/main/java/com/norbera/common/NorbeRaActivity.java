package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Base of the app's screens. onCreate runs BeforeActivityCreated (false closes the screen), builds
 * the screen's view (a DefinesListView over the screen's rows for list screens), lets SetHandler
 * wrap it when HasHandler, shows it and then runs BuildActivityAfterViewsCreated.
 */
public abstract class NorbeRaActivity extends Activity implements View.OnClickListener, NorbeRaLaunchFactoryHandler {

	/**
	 * The layout's entry for this screen; none of the screens is opened from a layout, so it stays
	 * null.
	 */
	protected NorbeRaElement baseActivity = null;

	private BaseAdapter listViewAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!BeforeActivityCreated(savedInstanceState)) {
			finish();
			return;
		}
		DefinesView view = null;
		if (this instanceof DefinesListViewHandler) {
			DefinesListView listView = new DefinesListView(this);
			listView.SetHandler((DefinesListViewHandler) this);
			view = listView;
		}
		if (HasHandler())
			view = SetHandler(view);
		if (view != null)
			setContentView(view.BuildView(this));
		BuildActivityAfterViewsCreated();
	}

	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}

	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	protected boolean HasHandler() {
		return false;
	}

	protected DefinesView SetHandler(DefinesView view) {
		return view;
	}

	protected NorbeRaElement GetActivity(Context ctx) {
		return baseActivity;
	}

	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter((DefinesListViewHandler) this);
		return listViewAdapter;
	}

	/**
	 * Whether the screen has nothing under it to go back to.
	 */
	public boolean IsRoot() {
		return isTaskRoot();
	}

	/**
	 * "HomeButton" returns to the Now screen.
	 */
	public void onClick(View v) {
		if ("HomeButton".equals(v.getTag())) {
			Intent intent = new Intent(this, NowActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Hook for a screen's own tips; the screens that have none override it empty.
	 */
	public void CallDidYouKnow(Context ctx, int n) {
	}

	/**
	 * Shows a tip once: the key is remembered in the settings.
	 */
	public static void DidYouKnow(Context ctx, String key, String msg) {
		String setting = "urn:norbera:all:didyouknow:" + key + ":val";
		if (ApplicationData.GetSettingString(setting, ctx).equals("")) {
			Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
			ApplicationData.SetSettingString(setting, "shown", ctx);
		}
	}
}
