/*
 * Shows the help dialog; title and text are both resource IDs, which the base class uses in place
 * of plain strings.
 */
package net.melreto.android.fragments;

import android.app.Dialog;
import android.os.Bundle;

import net.melreto.android.R;

public class HelpText extends SimpleDisplay {

	// constructor
	public HelpText() {

	}

	// === override super class ===

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setTitle(R.string.title_help_dialog);
		setContent(R.string.dialog_help_text);
		return super.onCreateDialog(savedInstanceState);
	}
}
