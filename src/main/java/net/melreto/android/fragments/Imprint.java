/*
 * Shows the imprint, reading its text from a bundled asset file each time the dialog is created.
 */
package net.melreto.android.fragments;

import android.app.Dialog;
import android.os.Bundle;

public class Imprint extends SimpleDisplay {

	// constructor
	public Imprint() {

	}

	// === override super class ===

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setTitle("Imprint");
		setContentFromFile("licenses/imprint.txt",
				getActivity().getBaseContext().getAssets());
		return super.onCreateDialog(savedInstanceState);
	}

}
