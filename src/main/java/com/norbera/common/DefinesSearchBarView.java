/*
 * Builds a one-row search bar and forwards its events to the handler given at construction. Each
 * BuildView call makes a new EditText, and that call's lambdas read the field's current text when
 * they fire. Focus gain, every text change and a search request from either the keyboard action or
 * the optional button go to three separate handler methods.
 */
package com.norbera.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text field with an optional "Search" button. The button and the keyboard's search action
 * report ("search", text); typing and focusing the field are reported too.
 */
public class DefinesSearchBarView extends DefinesView {

	private final DefinesSearchBarViewHandler handler;
	private final boolean showButton;

	public DefinesSearchBarView(Context ctx, DefinesSearchBarViewHandler handler, boolean showButton) {
		this.handler = handler;
		this.showButton = showButton;
	}

	public View BuildView(Context ctx) {
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		final EditText edit = new EditText(ctx);
		edit.setSingleLine(true);
		edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Any editor action on the field, whatever its action id, is reported as a "search" with
		// the current text and consumed by returning true.
		edit.setOnEditorActionListener((v, action, event) -> {
			handler.OnSearchBarButtonClick("search", edit.getText().toString());
			return true;
		});
		// Only gaining focus is reported; losing it is ignored.
		edit.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus)
				handler.OnSearchBarSelect("search");
		});
		edit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			// Runs after every edit and passes the whole text rather than the change, so typing
			// "ab" reports "a" and then "ab".
			public void afterTextChanged(Editable s) {
				handler.OnSearchBarButtonKeyInput(s.toString());
			}
		});
		// Width 0 with weight 1 lets the field take all the width the optional button leaves.
		row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		if (showButton) {
			Button b = new Button(ctx);
			b.setText("Search");
			b.setTag("search");
			b.setOnClickListener(v -> handler.OnSearchBarButtonClick("search", edit.getText().toString()));
			row.addView(b);
		}
		ApplyBackground(row);
		return row;
	}
}
