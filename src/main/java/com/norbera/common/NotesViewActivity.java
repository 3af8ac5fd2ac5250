/*
 * Edits one note: BeforeActivityCreated takes table, type and tid from the intent extras and
 * returns false when tid is absent, BuildActivityAfterViewsCreated shows a title, an editor
 * prefilled by GetNote and a Save button, and onClick writes the text to the user profile and
 * closes the screen. Both reading and saving use index "0" and operation "store", so the editor
 * always shows the last saved note.
 */
package com.norbera.common;

import android.os.Bundle;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Edits the user's note on one item (extras table, type, tid); Save stores it in the user profile.
 */
public class NotesViewActivity extends NorbeRaActivity {

	String table = "";
	String type = "";
	String tid = "";
	EditText noteEdit = null;

	/**
	 * The stored note, or "" when there is none.
	 */
	public static String GetNote(Context ctx, String table, String type, String tid, String idx) {
		UserProfileItem item = ApplicationData.GetUserProfile(ctx).GetItem(table, type, tid, idx);
		// Only an entry whose operation is "store" counts; any other entry, or none, reads as "".
		return (item != null && item.GetOper().equals("store")) ? item.GetVal() : "";
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras == null || extras.getString("tid") == null)
			return false;
		// table and type become null when their extras are absent.
		table = extras.getString("table");
		type = extras.getString("type");
		tid = extras.getString("tid");
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(EPLocal.GetString(145));
		layout.addView(title);
		noteEdit = new EditText(this);
		noteEdit.setText(GetNote(this, table, type, tid, "0"));
		layout.addView(noteEdit);
		Button save = new Button(this);
		save.setText("Save");
		// The tag lets onClick pick out Save; other clicks go to the base class.
		save.setTag("save");
		save.setOnClickListener(this);
		layout.addView(save);
		setContentView(layout);
		return true;
	}

	@Override
	public void onClick(View v) {
		if ("save".equals(v.getTag())) {
			ApplicationData.GetUserProfile(this).Add(table, type, tid, "0", "store", noteEdit.getText().toString());
			finish();
		} else
			super.onClick(v);
	}
}
