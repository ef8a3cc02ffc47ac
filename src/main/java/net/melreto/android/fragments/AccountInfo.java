/*
 * Shows a dialog with the user name, organization and credits read from the hosting MainActivity
 * when the dialog is built.
 */
package net.melreto.android.fragments;

import android.app.Dialog;
import android.os.Bundle;

import net.melreto.android.MainActivity;
import net.melreto.android.R;

public class AccountInfo extends SimpleDisplay {

	// constructor
	public AccountInfo() {
	}

	// === override super class ===

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The cast requires the dialog to be hosted by MainActivity; any other activity throws
		// ClassCastException.
		MainActivity activity = (MainActivity) getActivity();
		setTitle(R.string.action_account_dialog);
		setContent("user name:  " + activity.getUsername() + "\norganization: "
				+ activity.getOrganizationName() + "\ncredits: "
				+ activity.getCredit());
		return super.onCreateDialog(savedInstanceState);
	}
}
