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
		MainActivity athis = (MainActivity) getActivity();
		setTitle(R.string.action_account_dialog);
		setContent("user name:  " + athis.getUsername() + "\norganization: "
				+ athis.getOrganizationName() + "\ncredits: "
				+ athis.getCredit());
		return super.onCreateDialog(savedInstanceState);
	}
}
