/*
 * Shows the privacy disclaimer, reading its text from a bundled asset file each time the dialog is
 * created.
 */
package net.melreto.android.fragments;

import android.app.Dialog;
import android.os.Bundle;

public class PrivacyDisclaimer extends SimpleDisplay {

	// constructor
	public PrivacyDisclaimer() {

	}

	// === override super class ===

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setTitle("Privacy Disclaimer");
		setContentFromFile("licenses/privacy_disclaimer.txt",
				getActivity().getBaseContext().getAssets());
		return super.onCreateDialog(savedInstanceState);
	}
}
